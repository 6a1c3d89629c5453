/*
 * Local entity view of an SSO identity provider that exposes only its Long id.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface SsoIdentityProviderLocal extends EntityLocal<Long>
{
    Long getId();
}
