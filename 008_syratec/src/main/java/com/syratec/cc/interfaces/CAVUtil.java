/*
 * Gets the CAVLocalHome for a partition by having EntityHomeObject build a home object backed by
 * CAVLocalHomeImpl.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.CAVLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class CAVUtil {
    public static CAVLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(CAVLocalHomeImpl.class, CAVLocalHome.class, partitionId);
    }
}
