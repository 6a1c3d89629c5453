/*
 * Per-field settings: whether Unicode is allowed and which phone number format applies.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.interfaces.PhoneUtils;

public interface TypeSettings {
	boolean isUnicodeAllowed();

	PhoneUtils.NumberFormat getNumberFormat();
}
