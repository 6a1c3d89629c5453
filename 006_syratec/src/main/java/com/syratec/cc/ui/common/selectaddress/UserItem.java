package com.syratec.cc.ui.common.selectaddress;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

/** A user the agent may choose. */
public interface UserItem extends NamedIdObject<Long>, Serializable {

    String getFullName();

    String getExtension();

    String getEMail();

    boolean isActive();

    boolean hasAgentRole();

    boolean canReceiveTransfer();
}
