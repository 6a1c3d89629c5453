/*
 * Checks that the notifier's data centers follow each reported set of global groups.
 */
package com.syratec.dccom.impl.jgroups;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.concurrent.F9ThreadFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class DCComNotifierTest {

    @Test
    void dataCentersFollowTheReportedGlobalGroups() {
        // The thread factory is built with null for its first and third arguments.
        DCComNotifier notifier = new DCComNotifier(new F9ThreadFactory(null, "dccom-test", null));

        notifier.viewGlobalGroups(new HashSet<>(Arrays.asList("dcA", "dcB")));
        assertEquals(new HashSet<>(Arrays.asList("dcA", "dcB")), notifier.getDataCenters());

        // The second view replaces the first rather than merging with it, so dcA is gone.
        notifier.viewGlobalGroups(Collections.singleton("dcB"));
        assertEquals(Collections.singleton("dcB"), notifier.getDataCenters());
    }
}
