/*
 * Three configuration restriction constants, with ALL holding every one of them as a set ready for
 * addAll or removeAll.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;

import java.util.EnumSet;
import java.util.Set;

enum ConfigurationRestriction implements Restriction {
    CREATE,
    REMOVE,
    UPDATE;

    static final Set<? extends Restriction> ALL = EnumSet.allOf(ConfigurationRestriction.class);

}
