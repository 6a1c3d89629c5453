/*
 * Returns the SsoIdentityProviderLocalHome for a partition, produced by EntityHomeObject from
 * SsoIdentityProviderLocalHomeImpl. The private constructor keeps the class from being
 * instantiated.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.SsoIdentityProviderLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public final class SsoIdentityProviderUtil
{
    private SsoIdentityProviderUtil() {}

    public static SsoIdentityProviderLocalHome getLocalHome(Long partitionId)
    {
        return EntityHomeObject.createHomeObject(SsoIdentityProviderLocalHomeImpl.class, SsoIdentityProviderLocalHome.class, partitionId);
    }
}
