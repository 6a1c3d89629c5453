/*
 * Creates security key records in two ways and returns each as a SecurityKeyLocalImpl bound to
 * this home's partition. In both cases the id is read only after the entity is persisted.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SecurityKeyLocal;
import com.syratec.cc.interfaces.SecurityKeyLocalHome;
import com.syratec.datamodel.entities.customer.SecurityKey;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import javax.ejb.CreateException;

public class SecurityKeyLocalHomeImpl extends EntityHomeObject<SecurityKey, SecurityKeyLocal, SecurityKeyLocalImpl, Long> implements SecurityKeyLocalHome
{
	private SecurityKeyLocal createLocalObject(Long primaryKey)
	{
    return EntityLocalObject.createLocalObject(SecurityKeyLocalImpl.class, getPartitionId(), primaryKey);
  }

  /**
   * Passes a fixed text as the first constructor argument, followed by the pass phrase,
   * description, identity type and secret id.
   */
  public SecurityKeyLocal create(Long keySecretId, String passPhrase, String description, SecurityKey.IdentityType identityType)
                         throws CreateException
	{
    SecurityKey entity = new SecurityKey("key encrypted", passPhrase, description, identityType, keySecretId);
		getCurrentSession().persist(entity);
    return createLocalObject(entity.getId());
	}

	/**
	 * Only the secret id is supplied, so every other field is left to the single-argument
	 * constructor.
	 */
	public SecurityKeyLocal create(Long keySecretId) throws CreateException
	{
		SecurityKey entity = new SecurityKey(keySecretId);
		getCurrentSession().persist(entity);
		return createLocalObject(entity.getId());
	}

}
