package com.syratec.cc.ui.common.selectaddress;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

/** A speed dial number the agent may choose. */
public interface SpeedDialItem extends NamedIdObject<Long>, Serializable {

    String getDescription();

    /**
     * Kept as text, so leading zeros and a plus sign stay.
     */
    String getNumber();
}
