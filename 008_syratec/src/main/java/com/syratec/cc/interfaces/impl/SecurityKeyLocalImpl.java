/*
 * Reads a security key's description, identity name, identity type, key and pass phrase, and can
 * write all of them except the identity name. Each call is forwarded to the entity from
 * getEntity().
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SecurityKeyLocal;
import com.syratec.datamodel.entities.customer.SecurityKey;
import com.syratec.datamodel.impl.EntityLocalObject;

public class SecurityKeyLocalImpl extends EntityLocalObject<SecurityKey, SecurityKeyLocal, Long> implements SecurityKeyLocal
{
  public String getDescription()
  {
    return getEntity().getDescription();
  }

  public String getIdentityName()
  {
    return getEntity().getIdentityName();
  }

  public SecurityKey.IdentityType getIdentityType()
  {
    return getEntity().getIdentityType();
  }

  public String getKey()
  {
    return getEntity().getKey();
  }

  public String getPassPhrase()
  {
    return getEntity().getPassPhrase();
  }

  public void setDescription(String description)
  {
    getEntity().setDescription(description);
  }

  public void setIdentityType(SecurityKey.IdentityType identityType)
  {
    getEntity().setIdentityType(identityType);
  }

  public void setKey(String key)
  {
    getEntity().setKey(key);
  }

  public void setPassPhrase(String passPhrase)
  {
    getEntity().setPassPhrase(passPhrase);
  }
}
