/*
 * Local handle for one SSO identity provider; getId returns the primary key the handle holds, not
 * a field read from the entity.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SsoIdentityProviderLocal;
import com.syratec.datamodel.entities.customer.SsoIdentityProvider;
import com.syratec.datamodel.impl.EntityLocalObject;

public class SsoIdentityProviderLocalImpl extends EntityLocalObject<SsoIdentityProvider, SsoIdentityProviderLocal, Long>
    implements SsoIdentityProviderLocal {

    public Long getId() {
        return getPrimaryKey();
    }
}
