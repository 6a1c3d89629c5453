package com.syratec.cc.conf.interfaces;

import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.util.FlagsUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Which IVR channels the account's extents allow: the SoCoCare text channels (chat, email), the
 * visual IVR channel and sentiment feedback. Extents flag bits: 41 chat, 42 email, 44 visual IVR,
 * 45 sentiment feedback.
 */
public final class IVRChannelConfig {

    static final int SCC_CHAT_FLAG = 41;
    static final int SCC_EMAIL_FLAG = 42;
    static final int VISUAL_CHANNEL_FLAG = 44;
    static final int SENTIMENT_FEEDBACK_FLAG = 45;

    private final Supplier<Long> extentsFlags;
    private final Supplier<Set<TenantFeature>> tenantFeatures;

    private IVRChannelConfig(Supplier<Long> extentsFlags, Supplier<Set<TenantFeature>> tenantFeatures) {
        this.extentsFlags = extentsFlags;
        this.tenantFeatures = tenantFeatures;
    }

    /**
     * A configuration of fixed flags and features.
     */
    public static IVRChannelConfig create(long extentsFlags, Set<TenantFeature> tenantFeatures) {
        // EnumSet.copyOf fails on an empty collection that is not an EnumSet, so null and empty
        // are turned into the empty set first. The copy keeps later changes to the caller's set
        // out.
        Set<TenantFeature> features = tenantFeatures == null || tenantFeatures.isEmpty()
                ? Collections.emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(tenantFeatures));
        // The lambdas return fixed values, so every check gives the same answer.
        return new IVRChannelConfig(() -> extentsFlags, () -> features);
    }

    /**
     * A configuration that reads the flags and features each time.
     */
    public static IVRChannelConfig createDynamic(Supplier<Long> extentsFlags,
                                                 Supplier<Set<TenantFeature>> tenantFeatures) {
        // The suppliers are called on every check and nothing is cached, so answers follow their
        // current values.
        return new IVRChannelConfig(extentsFlags, tenantFeatures);
    }

    public long getExtentsFlags() {
        // A null from the supplier throws NullPointerException when it is unboxed.
        return extentsFlags.get();
    }

    public Set<TenantFeature> getTenantFeatures() {
        return tenantFeatures.get();
    }

    public boolean isSccChatAllowed() {
        return FlagsUtil.isSet(getExtentsFlags(), SCC_CHAT_FLAG);
    }

    public boolean isSccEmailAllowed() {
        return FlagsUtil.isSet(getExtentsFlags(), SCC_EMAIL_FLAG);
    }

    /**
     * @return whether chat or email may be taken through the IVR
     */
    public boolean isAnyTextChannelEnabled() {
        // Under a dynamic config this reads the flags up to twice.
        return isSccChatAllowed() || isSccEmailAllowed();
    }

    public boolean isVisualChannelEnabled() {
        return FlagsUtil.isSet(getExtentsFlags(), VISUAL_CHANNEL_FLAG);
    }

    public boolean isSentimentFeedbackAllowed() {
        return FlagsUtil.isSet(getExtentsFlags(), SENTIMENT_FEEDBACK_FLAG);
    }

    @Override
    public String toString() {
        return "IVRChannelConfig{extentsFlags=" + getExtentsFlags() + ", tenantFeatures=" + getTenantFeatures() + "}";
    }
}
