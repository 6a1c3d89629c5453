/*
 * Checks that BandwidthShaperImpl keeps its working configuration when a later one is rejected for
 * overlapping periods. A mock partition home in the LocalHomes cache overlay gives partition 1 the
 * name "p1". The shaper is configured once with a valid string and then with one whose daily
 * periods overlap.
 */
package com.syratec.inf.media;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PartitionLocalHome;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BandwidthShaperImplTest {

    /**
     * The overlay is cleared after each test so the mock home does not reach other tests.
     */
    @AfterEach
    void tearDown() {
        LocalHomes.clearCacheOverlay();
    }

    @Test
    void configurationWithOverlappingPeriodsKeepsTheWorkingOne() throws Exception {
        PartitionLocalHome home = mock(PartitionLocalHome.class);
        PartitionLocal partition = mock(PartitionLocal.class);
        when(home.findById(1L)).thenReturn(partition);
        when(partition.getName()).thenReturn("p1");
        // The home is added under both flag values so a lookup of either kind finds it.
        LocalHomes.addToCacheOverlay(home, true, PartitionLocalHome.class);
        LocalHomes.addToCacheOverlay(home, false, PartitionLocalHome.class);
        BandwidthShaperImpl shaper = new BandwidthShaperImpl(new F9ThreadFactory(null, "shaper-test", null));

        // One daily period, from 9 to 10 at 10000, next to a default of 200000, is valid.
        shaper.configure(1L, "default=200000; Daily*9-10=10000");
        // The periods 9-11 and 10-11 share the hour from 10 to 11, so configure must throw.
        assertThrows(IllegalArgumentException.class,
            () -> shaper.configure(1L, "default=200000; Daily*9-11=10000; Daily*10-11=20000"));

        // The configuration string shown must still be the first one; the message argument prints
        // the full output when the check fails.
        assertTrue(shaper.showConfig().contains("configuration string = 'default=200000; Daily*9-10=10000'"),
            shaper.showConfig());
    }
}
