/*
 * Turns a VccConfig into a property-name-to-string function of the kind Property.readValue reads,
 * asking for each name with null as the fallback.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.inf.interfaces.VccConfig;

import java.util.function.Function;

public class VccConfigPropertiesSource implements Function<String, String> {
    private final VccConfig vccConfig;

    VccConfigPropertiesSource(VccConfig vccConfig) {
        this.vccConfig = vccConfig;
    }

    @Override
    public String apply(String propertyName) {
        return vccConfig.getStringProperty(propertyName, null);
    }
}
