/*
 * Gets the CAVGroupLocalHome for a partition by having EntityHomeObject build a home object backed
 * by CAVGroupLocalHomeImpl.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.CAVGroupLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class CAVGroupUtil {
    public static CAVGroupLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(CAVGroupLocalHomeImpl.class, CAVGroupLocalHome.class, partitionId);
    }
}
