/*
 * Flag set backed by a boolean array, 256 false entries by default; has() passes the lookup to
 * FlagsUtil.isSet.
 */
package com.syratec.cc.ui.model;

import com.syratec.util.FlagsUtil;

import java.util.Arrays;

public class AgentFlags {
	
	public AgentFlags() {
		this(new boolean[256]);
	}
	
	public boolean has(int flag) {
		return FlagsUtil.isSet(value, flag);
	}
	
	private final boolean[] value;

	public AgentFlags(boolean[] value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "AgentFlags(value=" + Arrays.toString(this.value) + ")";
	}
}
