package com.syratec.ws.management.limits;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainWSLimitLocal;
import com.syratec.inf.interfaces.DomainWSLimitLocalHome;
import com.syratec.ws.exceptions.ServiceUnavailableException;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * The API limits of each domain, as the database keeps them: the domain's own value of each limit,
 * else the global one, else the limit's default.
 */
public class DomainLimitsModel {

    /**
     * A domain never loaded or set has all its limits at their defaults.
     */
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
        // Lasts until the next load of the domain, which replaces its whole map.
        domainLimits.computeIfAbsent(domainId, id -> new EnumMap<>(NamedLimits.class)).put(limit, value);
    }

    /**
     * Loads the domain's limits from the database (a stored value outside the limit's bounds keeps
     * the default) and answers whether the domain's web-service access is on.
     */
    public boolean load(long domainId) throws ServiceUnavailableException {
        DomainWSLimitLocalHome home = LocalHomes.getDomainWSLimitHome(false);
        Map<NamedLimits, Integer> limits = new EnumMap<>(NamedLimits.class);
        try {
            for (NamedLimits limit : NamedLimits.values()) {
                DomainWSLimitLocal stored = find(home, domainId, limit.getName());
                // An out-of-bounds domain value does not fall back to the global one: the limit
                // keeps its default.
                if (stored != null && limit.isValidValue(stored.getValue())) {
                    limits.put(limit, stored.getValue());
                }
            }
        } catch (FinderException e) {
            throw new ServiceUnavailableException("Web-service limits of domain " + domainId + " cannot be read", e);
        }
        // Swapped in only after every limit was read, so a read failure leaves the previous limits
        // in place.
        domainLimits.put(domainId, limits);
        // The limits are stored even when the domain's access turns out to be off.
        return home.isWsAccessAllowed(domainId);
    }

    private static DomainWSLimitLocal find(DomainWSLimitLocalHome home, long domainId, String name) throws FinderException {
        // The domain's row first, the global row only when that is missing, null when neither
        // exists. Other finder failures propagate.
        try {
            return home.find(domainId, name);
        } catch (ObjectNotFoundException e) {
            try {
                return home.findGlobalLimit(name);
            } catch (ObjectNotFoundException none) {
                return null;
            }
        }
    }
}
