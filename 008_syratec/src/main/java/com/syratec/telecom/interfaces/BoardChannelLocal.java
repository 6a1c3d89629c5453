/*
 * Interface for a board channel's id and channel number, with a settable register group.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.RegisterGroupLocal;

public interface BoardChannelLocal {
	public Long getId();
	public int getChanId();
	public RegisterGroupLocal getRegisterGroup();
	public void setRegisterGroup(RegisterGroupLocal registerGroup);

}
