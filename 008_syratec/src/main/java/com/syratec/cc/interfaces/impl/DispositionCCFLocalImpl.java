/*
 * Exposes a DispositionCCF entity only as a full value object. Reads copy from the entity, and
 * writes go through the entity with the current Hibernate session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.DispositionCCFLocal;
import com.syratec.datamodel.entities.customer.DispositionCCF;
import com.syratec.datamodel.impl.EntityLocalObject;

public class DispositionCCFLocalImpl extends EntityLocalObject<DispositionCCF, DispositionCCFLocal, Long>
    implements DispositionCCFLocal
{

    @Override
    public DispositionCCFFullValue getDispositionCCFFullValue() {
        return getEntity().getDispositionCCFFullValue();
    }

    @Override
    public void setDispositionCCFFullValue(DispositionCCFFullValue value) {
        // The current session is passed in, as the other value setters in this package do.
        getEntity().setDispositionCCFFullValue(getCurrentSession(), value);
    }

}
