package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

/**
 * Entity bean local interface
 */
public interface DispositionCCFLocal 
    extends EntityLocal<Long>
{
    /**
     * Set the value object.
     */
    public void setDispositionCCFFullValue(DispositionCCFFullValue dispositionCCFFull);

    /**
     * Get the value object.
     */
    public DispositionCCFFullValue getDispositionCCFFullValue();
}
