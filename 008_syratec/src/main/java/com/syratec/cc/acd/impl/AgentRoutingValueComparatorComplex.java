/*
 * Chains several agent comparators into one. The first comparator decides each pair, and later
 * ones are consulted only to break its ties, so the order of the arguments sets the priority of
 * the criteria.
 */
package com.syratec.cc.acd.impl;

import java.util.Comparator;

public class AgentRoutingValueComparatorComplex implements Comparator<AgentRoutingValue> {

    private final Comparator<AgentRoutingValue>[] comparators;

    /**
     * The varargs array is stored as passed. With no comparators at all, every pair compares
     * equal.
     */
    public AgentRoutingValueComparatorComplex(Comparator<AgentRoutingValue>... comparators) {
        this.comparators = comparators;
    }

    @Override
    public int compare(AgentRoutingValue lhs, AgentRoutingValue rhs) {
        for (Comparator<AgentRoutingValue> comparator : comparators) {
            final int diff = comparator.compare(lhs, rhs);
            if (0 != diff) {
                return diff;
            }
        }
        return 0;
    }

    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass"})
	@Override
    public boolean equals(Object to) {
        return false;
    }


    @Override
    public int hashCode() {
        int result = AgentRoutingValueComparatorComplex.class.hashCode();
        for (Comparator<AgentRoutingValue> comparator : comparators) {
            result = 31 * result + comparator.hashCode();
        }
        return result;
    }
}
