package com.syratec.cc.ui.common.selectaddress;

import java.io.Serializable;

/** A user the agent may choose. */
public interface UserItem extends com.syratec.cc.ui.common.UserItem, Serializable {

    String getFullName();

    String getExtension();

    String getEMail();

    /**
     * Whether a transfer may be offered to this user.
     */
    boolean canReceiveTransfer();
}
