/*
 * Adapts a configuration manager to the NumberFormatGetter interface, passing both number-format
 * lookups straight through to it with no caching or conversion.
 */
package com.syratec.ivr.common;

import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.interfaces.PhoneUtils;

/**
 * Adapter for number format getter in {@link com.syratec.cc.conf.CCConfigurationManager}
 */
public class NumberFormatGetterImpl implements NumberFormatGetter {
    /**
     * Set once by the constructor; a null manager fails on the first lookup.
     */
    private CCConfigurationManager configManager;

    public NumberFormatGetterImpl(CCConfigurationManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public PhoneUtils.NumberFormat getNumberFormatByShortCountryName(String shortCountryName) {
        return configManager.getNumberFormatByShortCountryName(shortCountryName);
    }

    @Override
    public PhoneUtils.NumberFormat getNumberFormat() {
        return configManager.getNumberFormat();
    }
}
