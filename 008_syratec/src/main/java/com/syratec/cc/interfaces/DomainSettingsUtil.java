/*
 * Builds a DomainSettingsLocalHome for a partition by having EntityHomeObject create a home object
 * backed by DomainSettingsLocalHomeImpl.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.DomainSettingsLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class DomainSettingsUtil {
    public static DomainSettingsLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(DomainSettingsLocalHomeImpl.class,
                DomainSettingsLocalHome.class,
                partitionId);
    }
}
