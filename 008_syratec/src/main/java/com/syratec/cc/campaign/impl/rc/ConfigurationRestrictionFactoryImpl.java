/*
 * Maps each configuration restriction request to its ConfigurationRestriction constant. Because
 * the values are enum constants, repeated calls return the identical objects, so they work
 * directly as map keys in a controller.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.ConfigurationRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;

import java.util.Set;

class ConfigurationRestrictionFactoryImpl implements ConfigurationRestrictionFactory {

    private static final ConfigurationRestrictionFactory configurationRestrictionFactory = new ConfigurationRestrictionFactoryImpl();

    public static ConfigurationRestrictionFactory get() {
        return configurationRestrictionFactory;
    }

    @Override
    public Set<? extends Restriction> constructAllRestriction() {
        // Returns the enum's ALL set itself, built once with EnumSet.allOf, so every caller
        // receives the same instance.
        return ConfigurationRestriction.ALL;
    }

    @Override
    public Restriction constructCreateRestriction() {
        return ConfigurationRestriction.CREATE;
    }

    @Override
    public Restriction constructRemoveRestriction() {
        return ConfigurationRestriction.REMOVE;
    }

    @Override
    public Restriction constructUpdateRestriction() {
        return ConfigurationRestriction.UPDATE;
    }
}
