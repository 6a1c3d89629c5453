package com.syratec.nice;

import java.util.EnumSet;

/**
 * The NICE features of a user or user profile: the agent features take a licence each, the role
 * features (administrator, supervisor, report user) take none. They are stored as bit flags: the
 * feature of ordinal n is bit n.
 */
public enum NiceFeature {
    /**
     * Flags use the ordinal as the bit, so constants must keep their order and new ones go at the
     * end.
     */
    NICE_AGENT(NiceLicense.USER),
    SCREEN_RECORDED_NICE_AGENT(NiceLicense.SCREEN_RECORDED_AGENT),
    NICE_AGENT_SCHEDULED_BY_IEX(NiceLicense.IEX_SCHEDULED_AGENT),
    ADMINISTRATOR(null),
    SUPERVISOR(null),
    REPORT_USER(null);

    private final NiceLicense license;

    NiceFeature(NiceLicense license) {
        this.license = license;
    }

    public boolean needsLicense() {
        return license != null;
    }

    public NiceLicense getLicense() {
        return license;
    }

    public static EnumSet<NiceFeature> flags2features(long flags) {
        EnumSet<NiceFeature> features = EnumSet.noneOf(NiceFeature.class);
        for (NiceFeature f : values()) {
            // Bits with no constant are ignored.
            if ((flags & (1L << f.ordinal())) != 0) {
                features.add(f);
            }
        }
        return features;
    }

    public static long features2flags(EnumSet<NiceFeature> features) {
        // E.g. NICE_AGENT and SUPERVISOR are bits 0 and 4, giving 17. Null gives 0.
        long flags = 0;
        if (features != null) {
            for (NiceFeature f : features) {
                flags |= 1L << f.ordinal();
            }
        }
        return flags;
    }
}
