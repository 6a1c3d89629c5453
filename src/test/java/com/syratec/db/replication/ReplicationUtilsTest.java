/*
 * Checks getCustToCustRepWaitress when the DSInfo's third argument is null. The local data center
 * must then be worked out from the host named in a system property and passed to the waitress
 * factory. Host lookup is served by a mocked home placed in the LocalHomes cache overlay, and the
 * factory is swapped in through setRepWaitressFact. Both are static state, so they are reset after
 * each test.
 */
package com.syratec.db.replication;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.DSInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.PropUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReplicationUtilsTest {

    private static final String HOST_PROP = PropUtil.THIS_HOST_NAME_PROPERTY;

    @AfterEach
    void cleanUp() {
        LocalHomes.clearCacheOverlay();
        // Resetting the factory keeps the mock from leaking into other tests.
        ReplicationUtils.resetRepWaitressFact();
    }

    @Test
    void crossDataSourceWithUnsetLocalDataCenterResolvesItAndReturnsTheWaitress() throws Exception {
        HostLocalHome hostHome = mock(HostLocalHome.class);
        HostLocal host = mock(HostLocal.class, RETURNS_DEEP_STUBS);
        // Deep stubs let the chain from host to provider to data center to id return 2 without a
        // separate mock for each step.
        when(host.getProvider().getDataCenter().getId()).thenReturn(2L);
        when(hostHome.findByName("repl-host")).thenReturn(host);
        LocalHomes.addToCacheOverlay(hostHome, false, HostLocalHome.class);

        RepWaitressFact factory = mock(RepWaitressFact.class);
        ReplicationWaitress waitress = mock(ReplicationWaitress.class);
        // The waitress is returned only when the first argument reports data center id 2 and the
        // other two arguments are null. Any other call gets null, so assertSame passes only if the
        // data center was resolved to 2.
        when(factory.getStrightCrossCust2CustReplWaitress(argThat(i -> i != null && Long.valueOf(2L).equals(i.getThisDcId())),
                isNull(), isNull())).thenReturn(waitress);
        ReplicationUtils.setRepWaitressFact(factory);

        // The host property is set to repl-host; the finally block restores the old value, or
        // clears the property if there was none.
        String old = System.setProperty(HOST_PROP, "repl-host");
        try {
            DSInfo dsInfo = new DSInfo("custDS", "custAltDS", null, 2L);
            assertSame(waitress, ReplicationUtils.getCustToCustRepWaitress(dsInfo));
        } finally {
            if (old == null) System.clearProperty(HOST_PROP); else System.setProperty(HOST_PROP, old);
        }
    }
}
