/*
 * Extends the InfFlags constants with FROZEN, bit 0x10.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.InfFlags;

public interface AcctFlags extends InfFlags {
	static final int FROZEN = 0x10;
}
