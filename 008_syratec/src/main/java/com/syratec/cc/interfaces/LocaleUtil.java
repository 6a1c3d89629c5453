/*
 * Static factory that builds a partition's LocaleLocalHome from LocaleLocalHomeImpl through
 * EntityHomeObject; the private constructor blocks instances.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.LocaleLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class LocaleUtil {

    public static LocaleLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(LocaleLocalHomeImpl.class, LocaleLocalHome.class, partitionId);
    }

    private LocaleUtil() {
    }

}
