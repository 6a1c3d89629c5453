package com.syratec.cc.campaign.impl.rc.interfaces;

import java.util.Set;

//-------------------------------------------------------------------------------
/** RestrictionFactory */
public interface RestrictionFactory {

    /** constructAllRestriction */
    public Set<? extends Restriction> constructAllRestriction();
}
