package com.syratec.cc.acd;

import org.jetbrains.annotations.NotNull;

/**
 * Reflects agent availability for the purpose of call routing and simply used to order agents
 * according to preferences dependent on policies of specific routing algorithms.
 */
public enum AcdAgentAvailability {
    /**
     * Declaration order is the preference order: lower ordinals are better, so READY ranks best
     * and DOES_NOT_EXIST ranks worst. Reordering these constants changes routing preference.
     */
    READY, BUSY, ON_BREAK, LOGGED_OUT, DOES_NOT_EXIST;

    /**
     * Returns the more preferred value by ordinal. When both are equal, rhs is returned, which is
     * the same constant.
     */
    public static AcdAgentAvailability bestOf(@NotNull AcdAgentAvailability lhs, @NotNull AcdAgentAvailability rhs) {
        return (lhs.ordinal() < rhs.ordinal()) ? lhs : rhs;
    }

    public boolean isBetterThen(@NotNull AcdAgentAvailability other) {
        return ordinal() < other.ordinal();
    }

    public boolean isWorseThen(@NotNull AcdAgentAvailability other) {
        return ordinal() > other.ordinal();
    }
}
