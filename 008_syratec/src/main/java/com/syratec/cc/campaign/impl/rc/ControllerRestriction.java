/*
 * The three controller restriction constants; ALL holds each of them as one set, ready to pass to
 * addAll or removeAll.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;

import java.util.EnumSet;
import java.util.Set;

enum ControllerRestriction implements Restriction {

    START,
    STOP,
    FORCE_TO_STOP;

    static final Set<? extends Restriction> ALL = EnumSet.allOf(ControllerRestriction.class);

}
