/*
 * Static factory for the disposition home. It asks EntityHomeObject to build the implementation
 * class behind the home interface, bound to the given partition id.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.PDDispositionLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class PDDispositionUtil
{
    public static PDDispositionLocalHome getLocalHome( Long partitionId )
    {
        return EntityHomeObject.createHomeObject( 
                PDDispositionLocalHomeImpl.class, 
                PDDispositionLocalHome.class, 
                partitionId );
    } // getLocalHome
}
