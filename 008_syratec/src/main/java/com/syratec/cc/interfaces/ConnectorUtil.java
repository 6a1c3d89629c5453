/*
 * Gets a ConnectorLocalHome for one partition through EntityHomeObject, backed by the
 * ConnectorLocalHomeImpl class.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.ConnectorLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class ConnectorUtil {

    public static ConnectorLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(ConnectorLocalHomeImpl.class, ConnectorLocalHome.class, partitionId);
    }

}
