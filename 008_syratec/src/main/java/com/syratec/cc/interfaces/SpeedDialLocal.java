/*
 * Local entity view, keyed by Long, of a speed-dial entry. Code and number can be set one by one,
 * description and domain id are only read, and the whole SpeedDialValue can be read or replaced.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public abstract interface SpeedDialLocal
    extends EntityLocal<Long>
{
    public abstract Long getId();

    public abstract String getCode();

    public abstract void setCode(String code);

    public abstract String getNumber();

    public abstract void setNumber(String number);

    public abstract String getDescription();

    public abstract Long getDomainId();

    public abstract SpeedDialValue getSpeedDialValue();

    public abstract void setSpeedDialValue(SpeedDialValue speedDialValue);
}
