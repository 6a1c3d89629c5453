/*
 * Hands out the SecurityKeyLocalHome for a partition by asking EntityHomeObject to put
 * SecurityKeyLocalHomeImpl behind that interface.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.SecurityKeyLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class SecurityKeyUtil
{
    public static SecurityKeyLocalHome getLocalHome(Long partitionId)
    {
        return EntityHomeObject.createHomeObject(SecurityKeyLocalHomeImpl.class, SecurityKeyLocalHome.class, partitionId);
    }
}
