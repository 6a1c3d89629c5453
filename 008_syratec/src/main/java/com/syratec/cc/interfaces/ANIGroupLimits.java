package com.syratec.cc.interfaces;

/**
 * Size limits of ANI groups.
 */
public final class ANIGroupLimits {

    /** Most area codes (ANIs) in one group. */
    public static final int LIMIT_AREA_CODES_BY_GROUP = 1000;

    /** Most ANI groups in one domain. */
    public static final int LIMIT_GROUPS_BY_DOMAIN = 100;

    /**
     * Holds constants only, so it is never instantiated.
     */
    private ANIGroupLimits() {
    }
}
