package com.syratec.cc.ui.common.selectaddress;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

/** A campaign the agent may choose. */
public interface CampaignItem extends NamedIdObject<Long>, Serializable {

    String getExtension();

    /**
     * Flags packed into one long; test one as (getFlags() & mask) != 0.
     */
    long getFlags();

    int getState();
}
