/*
 * Returns the SpeedDialLocalHome for a partition, built by EntityHomeObject around
 * SpeedDialLocalHomeImpl.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.SpeedDialLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class SpeedDialUtil
{
    public static SpeedDialLocalHome getLocalHome(Long partitionId)
    {
        return EntityHomeObject.createHomeObject(SpeedDialLocalHomeImpl.class, SpeedDialLocalHome.class, partitionId);
    }
}
