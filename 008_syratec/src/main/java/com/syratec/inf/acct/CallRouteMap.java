package com.syratec.inf.acct;

import com.syratec.inf.acct.interfaces.RoutingPriorityValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Dynamic call routing: the routing priority rules, loaded from the database, choose the carrier
 * groups an outbound call is routed through.
 * <p>
 * A rule applies to a call when each of its criteria is unset or matches: tenant, location of the
 * bill rate, dial plan, telephony host of the tenant, calling number prefix (source) and called
 * number prefix (destination). The prefix "#" (stored as "+1") matches every number that is not
 * international ("011..."). The applying rules are taken in priority order (lowest value first)
 * and contribute their carrier group if that group has channels: PSTN channels on the tenant's
 * telephony host, or a SIP provider group. A final rule ends the list.
 */
public class CallRouteMap {

    private static final Logger log = Logger.getLogger(CallRouteMap.class);

    /** Prefix standing for any domestic (not international) number. */
    static final String DOMESTIC_PREFIX = "#";
    /**
     * A domestic prefix rule rejects any number starting with this.
     */
    static final String INTERNATIONAL_PREFIX = "011";
    /** Separator of the groups in a route list, as the channel allocation splits it. */
    static final String GROUP_SEPARATOR = ",";

    private final RoutingConfigurationReader reader;

    /**
     * sync replaces each field with a new collection and never changes one in place, so readers
     * can iterate their snapshot without locking.
     */
    private volatile List<RoutingPriorityValue> rules = Collections.emptyList();
    private volatile Map<Long, Set<String>> pstnGroupsByHost = Collections.emptyMap();
    private volatile Set<String> sipGroups = Collections.emptySet();
    private volatile Map<Long, Long> telephonyHostByPartition = Collections.emptyMap();
    /**
     * False until the first successful sync.
     */
    private volatile boolean valid;

    public CallRouteMap() {
        this(new DBRoutingConfigurationReader());
    }

    CallRouteMap(RoutingConfigurationReader reader) {
        this.reader = reader;
    }

    /**
     * Adds the value to the set of the key, creating the set on first use.
     */
    public static void storeValue(long key, String value, Map<Long, Set<String>> map) {
        // Duplicate values for a key collapse into one.
        Set<String> values = map.get(key);
        if (values == null) {
            values = new HashSet<>();
            map.put(key, values);
        }
        values.add(value);
    }

    public boolean isValid() {
        return valid;
    }

    /** Marks the map as stale, so the next access through the rate finder reloads it. */
    public void invalidate() {
        valid = false;
    }

    /**
     * Reloads the rules and channel groups. On failure the previous rules stay in use but the map
     * is marked invalid.
     *
     * @return true on success
     */
    public synchronized boolean sync() {
        try {
            // The reader reloads before its configuration is read.
            reader.sync();
            RoutingConfiguration cfg = reader.getRoutingConfiguration();
            List<RoutingPriorityValue> sorted = new ArrayList<>();
            if (cfg.getRoutingPriorities() != null) {
                sorted.addAll(cfg.getRoutingPriorities());
            }
            // List.sort is stable, so rules of equal priority keep the reader's order.
            sorted.sort(Comparator.comparingInt(RoutingPriorityValue::getPriority));
            rules = Collections.unmodifiableList(sorted);
            // Copies keep later changes in the reader's configuration from reaching the routes.
            pstnGroupsByHost = cfg.getPstnChannelCfg() == null ? Collections.emptyMap()
                    : new HashMap<>(cfg.getPstnChannelCfg());
            sipGroups = cfg.getSipCfg() == null ? Collections.emptySet() : new HashSet<>(cfg.getSipCfg());
            telephonyHostByPartition = cfg.getTelephonyHostByPartition() == null ? Collections.emptyMap()
                    : new HashMap<>(cfg.getTelephonyHostByPartition());
            valid = true;
            log.info("Call routes loaded: " + sorted.size() + " routing priorities");
            return true;
        } catch (Exception e) {
            log.error("Cannot load call routing configuration", e);
            // The previous rules and groups stay in place; only the flag tells the rate finder to
            // try again.
            valid = false;
            return false;
        }
    }

    /**
     * @return the carrier groups for the call, separated by commas, or null if no rule gives an
     *         available group
     */
    public String getRoute(long partitionId, long locationId, Long dialPlanId, String callingNumber,
                           String calledNumber) {
        // A partition with no telephony host gets no PSTN groups, only SIP ones, and matches no
        // rule that names a host.
        Long hostId = telephonyHostByPartition.get(partitionId);
        Set<String> hostGroups = hostId == null ? null : pstnGroupsByHost.get(hostId);
        // Read once so the whole loop checks against the same SIP set.
        Set<String> sip = sipGroups;
        // Keeps priority order and lists a group given by several rules once: rules giving A, B, A
        // yield "A,B".
        Set<String> route = new LinkedHashSet<>();
        for (RoutingPriorityValue rule : rules) {
            if (!matches(rule, partitionId, locationId, dialPlanId, hostId, callingNumber, calledNumber)) {
                continue;
            }
            String group = rule.getCarrierGroup() == null ? null : rule.getCarrierGroup().getName();
            // A group without channels is skipped, yet its rule still counts for the final flag
            // below.
            if (group != null && ((hostGroups != null && hostGroups.contains(group)) || sip.contains(group))) {
                route.add(group);
            }
            // A final rule ends the list even when its own group was not available.
            if (rule.getIsFinal()) {
                break;
            }
        }
        // With no usable group the call has no route, and null is returned.
        return route.isEmpty() ? null : String.join(GROUP_SEPARATOR, route);
    }

    static boolean matches(RoutingPriorityValue rule, long partitionId, long locationId, Long dialPlanId,
                           Long hostId, String callingNumber, String calledNumber) {
        // Each criterion is checked only when set; a null dial plan or host matches only a rule
        // whose id is null too.
        if (rule.getPartition() != null && !Objects.equals(rule.getPartition().getId(), partitionId)) {
            return false;
        }
        if (rule.getLocation() != null && !Objects.equals(rule.getLocation().getId(), locationId)) {
            return false;
        }
        if (rule.getDialPlan() != null && !Objects.equals(rule.getDialPlan().getId(), dialPlanId)) {
            return false;
        }
        if (rule.getHost() != null && !Objects.equals(rule.getHost().getId(), hostId)) {
            return false;
        }
        return matchesPrefix(rule.getSource(), callingNumber) && matchesPrefix(rule.getDestination(), calledNumber);
    }

    static boolean matchesPrefix(String prefix, String number) {
        // A rule without a prefix matches any number, even a missing one.
        if (prefix == null) {
            return true;
        }
        // A missing number fails every rule that sets a prefix.
        if (number == null) {
            return false;
        }
        if (DOMESTIC_PREFIX.equals(prefix)) {
            // For example "4412345" matches "#" while "01144..." does not.
            return !number.startsWith(INTERNATIONAL_PREFIX);
        }
        return number.startsWith(prefix);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CallRouteMap valid=").append(valid).append('\n');
        Collection<RoutingPriorityValue> r = rules;
        for (RoutingPriorityValue rule : r) {
            sb.append(rule).append('\n');
        }
        sb.append("PSTN groups by host: ").append(pstnGroupsByHost).append('\n');
        sb.append("SIP groups: ").append(sipGroups).append('\n');
        sb.append("Telephony host by tenant: ").append(telephonyHostByPartition).append('\n');
        return sb.toString();
    }
}
