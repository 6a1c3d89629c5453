/*
 * Returns the agent group home for one partition, asking EntityHomeObject for an
 * AgentGroupLocalHome backed by AgentGroupLocalHomeImpl.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.AgentGroupLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class AgentGroupUtil {

    public static AgentGroupLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(AgentGroupLocalHomeImpl.class, AgentGroupLocalHome.class, partitionId);
    }
}
