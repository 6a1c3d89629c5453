package com.syratec.ws.management.limits;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API limits of each domain: the default of each limit unless the domain has its own value.
 */
public class DomainLimitsModel {

    private final Map<Long, Map<NamedLimits, Integer>> domainLimits = new ConcurrentHashMap<>();

    public int getLimit(long domainId, NamedLimits limit) {
        Map<NamedLimits, Integer> limits = domainLimits.get(domainId);
        Integer value = limits == null ? null : limits.get(limit);
        return value == null ? limit.getDefaultValue() : value;
    }

    /** Sets the domain's own value of the limit; a value outside the limit's bounds is refused. */
    public void setLimit(long domainId, NamedLimits limit, int value) {
        if (!limit.isValidValue(value)) {
            throw new IllegalArgumentException("Invalid value " + value + " of " + limit.getName());
        }
        domainLimits.computeIfAbsent(domainId, id -> new EnumMap<>(NamedLimits.class)).put(limit, value);
    }
}
