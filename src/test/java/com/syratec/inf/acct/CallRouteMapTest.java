/*
 * Checks how CallRouteMap turns prioritized routing rules into a comma-separated list of carrier
 * groups for a call. A RoutingConfiguration holds four rules, the PSTN groups available on
 * telephony host 10, one SIP group and a mapping from key 5 to host 10; a stub reader returns it
 * and sync loads it. The assertions cover prefix matching, the stop at a final rule, a key without
 * host and a map with nothing loaded.
 */
package com.syratec.inf.acct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syratec.inf.acct.interfaces.CarrierGroupValue;
import com.syratec.inf.acct.interfaces.RoutingPriorityValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CallRouteMapTest {

    /**
     * Builds a rule whose carrier group reuses the rule id and carries the given name; the
     * priority is narrowed to a byte.
     */
    private static RoutingPriorityValue rule(long id, int priority, String destination, boolean isFinal, String group) {
        RoutingPriorityValue value = new RoutingPriorityValue(id, (byte) priority, null, destination, isFinal);
        value.setCarrierGroup(new CarrierGroupValue(id, group));
        return value;
    }

    @Test
    void routeTakesAvailableGroupsByPriorityUntilFinalRule() {
        RoutingConfiguration cfg = new RoutingConfiguration();
        // Ordered by priority the rules are intl (0, prefix 011), domestic (1, prefix #), sip (2,
        // final) and late (3).
        cfg.setRoutingPriorities(Arrays.asList(
            rule(1, 3, null, false, "late"),
            rule(2, 1, "#", false, "domestic"),
            rule(3, 2, null, true, "sip"),
            rule(4, 0, "011", false, "intl")));
        Map<Long, Set<String>> pstn = new HashMap<>();
        // storeValue adds each group name to the set kept for host 10, so all three PSTN groups
        // are available there.
        CallRouteMap.storeValue(10L, "domestic", pstn);
        CallRouteMap.storeValue(10L, "intl", pstn);
        CallRouteMap.storeValue(10L, "late", pstn);
        cfg.setPstnChannelCfg(pstn);
        cfg.setSipCfg(new HashSet<>(Collections.singletonList("sip")));
        cfg.setTelephonyHostByPartition(Collections.singletonMap(5L, 10L));

        CallRouteMap map = new CallRouteMap(new RoutingConfigurationReader() {
            @Override
            public RoutingConfiguration getRoutingConfiguration() {
                return cfg;
            }

            @Override
            public void sync() {
            }
        });
        // Nothing is loaded until sync asks the reader for its configuration.
        map.sync();

        // the final rule (priority 2) ends the list before "late"
        assertEquals("domestic,sip", map.getRoute(5L, 1L, 1L, null, "14155550100"));
        // The number starting with 011 gets intl instead of domestic; sip follows in both cases.
        assertEquals("intl,sip", map.getRoute(5L, 1L, 1L, null, "01144207123456"));
        // a tenant without telephony host only gets the SIP group
        assertEquals("sip", map.getRoute(6L, 1L, 1L, null, "14155550100"));
        // not loaded yet: no dynamic route
        assertNull(new CallRouteMap(null).getRoute(5L, 1L, 1L, null, "14155550100"));
    }
}
