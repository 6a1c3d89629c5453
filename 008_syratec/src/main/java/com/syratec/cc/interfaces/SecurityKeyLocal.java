/*
 * Local entity view, keyed by Long, of a stored security key. The key string, pass phrase,
 * description and identity type can be read and written, while the identity name has only a
 * getter.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.datamodel.entities.customer.SecurityKey;

public interface SecurityKeyLocal
    extends EntityLocal<Long>
{
    public abstract String getKey();

    public abstract void setKey(String key);

    public abstract String getPassPhrase();

    public abstract void setPassPhrase(String passPhrase);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract SecurityKey.IdentityType getIdentityType();

    public abstract void setIdentityType(SecurityKey.IdentityType identityType);

    public abstract String getIdentityName();
}
