package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

/**
 * Local entity view of a single CAV, read and written as a whole full value.
 */
public interface CAVLocal extends EntityLocal<Long> {

    /**
     * Gets the full CAV Value of this CAV.
     *
     * @return the full value of CAV
     */
    public CAVFullValue getCAVFullValue();

    /**
     * Sets the full CAV Value of this CAV.
     *
     * @param value the full value of CAV
     */
    public void setCAVFullValue(CAVFullValue value);
}
