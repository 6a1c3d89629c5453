/*
 * Home object for DispositionCCF entities. Its one helper wraps a primary key in a
 * DispositionCCFLocalImpl tied to the home's partition.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DispositionCCFLocal;
import com.syratec.cc.interfaces.DispositionCCFLocalHome;
import com.syratec.datamodel.entities.customer.DispositionCCF;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class DispositionCCFLocalHomeImpl extends EntityHomeObject<DispositionCCF, DispositionCCFLocal, DispositionCCFLocalImpl, Long>
    implements DispositionCCFLocalHome
{

    private DispositionCCFLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(DispositionCCFLocalImpl.class, getPartitionId(), primaryKey);
    }

}
