/*
 * Home for SecurityKeyLocal entities with two create forms. One takes a domain id, key, pass
 * phrase and identity type; the other takes a single Long id. A primary-key finder throws
 * FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.datamodel.entities.customer.SecurityKey;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public abstract interface SecurityKeyLocalHome
    extends EntityHome<Long>
{
    public abstract SecurityKeyLocal create(Long domainId, String key,
        String passPhrase, SecurityKey.IdentityType identityType)
        throws CreateException;

    public abstract SecurityKeyLocal create(Long identiyValueId)
        throws CreateException;

    public abstract SecurityKeyLocal findByPrimaryKey(Long id)
        throws FinderException;
}
