/*
 * Returns the ANI group home for one partition, asking EntityHomeObject for an AniGroupLocalHome
 * backed by AniGroupLocalHomeImpl.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.AniGroupLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class AniGroupUtil {

    public static AniGroupLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(AniGroupLocalHomeImpl.class, AniGroupLocalHome.class, partitionId);
    }
}
