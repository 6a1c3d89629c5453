package com.syratec.cc.conf.dr;

import com.syratec.util.StateProvince;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

public class DialingRuleRestrictionResult {
    /**
     * Shared result for the no-restriction case: no rule and availableTime -1, so doesRestrict()
     * is false.
     */
    private static final DialingRuleRestrictionResult NO_RESTRICTION = new DialingRuleRestrictionResult(null, -1);
    /**
     * Values for a rule with state ANY; a single empty string rather than an empty list.
     */
    private static final Collection<String> anyStateValues = ImmutableList.of("");

    /**
     * Any dialing rule that causes restriction.
     */
    @Nullable
    private final DialingRuleInfo rule;
    /**
     * Time when phone number for call can be retried. Can restrict the answer.
     */
    private final long availableTime;

    DialingRuleRestrictionResult(DialingRule rule, long availableTime) {
        this.rule = createFrom(rule);
        this.availableTime = availableTime;
    }

    /**
     * Returns the {@link DialingRuleInfo} if any dialing rule causes restriction.
     * <code>null</code> if no restriction.
     */
    public DialingRuleInfo getDialingRuleInfo() {
        return rule;
    }

    public long getAvailableTime() {
        return availableTime;
    }

    public boolean doesRestrict() {
        return doesRestrict(getAvailableTime());
    }

    public static DialingRuleRestrictionResult noRestriction() {
        return NO_RESTRICTION;
    }

    /**
     * Only a strictly positive time restricts; 0 and negative values such as -1 mean the number
     * can be dialed.
     */
    public static boolean doesRestrict(long time) {
        return time > 0;
    }

    @Data
    public static final class DialingRuleInfo {
        private final long id;
        private final String name;
        /**
         * All possible values for its restriction in uppercase notation.
         */
        private final Collection<String> values;
    }

    /**
     * Builds the immutable rule info; returns null for a null rule so getDialingRuleInfo() signals
     * no restriction.
     */
    private final static DialingRuleInfo createFrom(DialingRule dr) {
        if (Objects.isNull(dr)) {
            // no restriction case
            return null;
        }
        if (dr.getState() == StateProvince.ANY) {
            // rule doesn't have specific state
            return new DialingRuleInfo(dr.getId(), dr.getName(), anyStateValues);
        }
        Collection<String> values;
        // convert values to UPPER
        if (dr.getValues().isEmpty()) {
            // immutable collection
            values = Collections.emptyList();
        } else {
            // immutable, ordered, null-free collection
            ImmutableList.Builder<String> builder = ImmutableList.builder();
            for (String value : dr.getValues()) {
                // Locale.ENGLISH keeps upper-casing independent of the default locale, so "i"
                // becomes "I" everywhere.
                builder.add(value.toUpperCase(Locale.ENGLISH));
            }
            values = builder.build();
        }
        return new DialingRuleInfo(dr.getId(), dr.getName(), values);
    }
}
