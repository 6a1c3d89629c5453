/*
 * A single dialing restriction constant; ALL is therefore a one-element set.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;

import java.util.EnumSet;
import java.util.Set;

enum DialingControllerRestriction implements Restriction {

    EXECUTE;

    static final Set<? extends Restriction> ALL = EnumSet.allOf(DialingControllerRestriction.class);

}
