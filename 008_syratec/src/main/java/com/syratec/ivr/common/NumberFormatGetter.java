package com.syratec.ivr.common;

import com.syratec.cc.interfaces.PhoneUtils;

/**
 * Gives the number formats of the domain's configuration to IVR functions.
 */
public interface NumberFormatGetter {

    PhoneUtils.NumberFormat getNumberFormatByShortCountryName(String shortCountryName);

    /**
     * The format of the domain's configuration when no country is named.
     */
    PhoneUtils.NumberFormat getNumberFormat();
}
