/*
 * Tests that HaBatchMMListener retries its lookup of coordinator hosts after the lookup fails
 * once. LocalHomes and MaintenanceUtils are mocked statically inside the try block. The group home
 * maps core host 4 to group 9. The host home throws FinderException on the first coordinator query
 * and returns the host coord1 on the next. The first getGroupId call absorbs the failure, and the
 * next calls must then show group 9 and coord1.
 */
package com.syratec.ha.batchprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.ha.migration.HaLmUtils;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;

import java.util.Collections;

import javax.ejb.FinderException;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class HaBatchMMListenerTest {

    /** A failed lookup of the coordinator hosts is retried, so later events reach them. */
    @Test
    void failedHostLookupIsRetried() throws Exception {
        try (MockedStatic<LocalHomes> homes = mockStatic(LocalHomes.class);
             MockedStatic<MaintenanceUtils> maintenance = mockStatic(MaintenanceUtils.class)) {
            MaintenanceGroupLocalHome groupHome = mock(MaintenanceGroupLocalHome.class);
            HostLocalHome hostHome = mock(HostLocalHome.class);
            homes.when(() -> LocalHomes.getMaintenanceGroupHome(false)).thenReturn(groupHome);
            homes.when(() -> LocalHomes.getHostHome(false)).thenReturn(hostHome);
            // Stubs the static maintenance manager lookup with a plain mock.
            maintenance.when(() -> MaintenanceUtils.getMaintenanceManager()).thenReturn(mock(SwitchoverManager.class));
            BatchService srv = mock(BatchService.class);
            // utils is a field, which Mockito cannot stub, so it is assigned directly on the
            // mocked service.
            srv.utils = mock(HaLmUtils.class);
            when(srv.utils.getThisDomainHostId()).thenReturn(4L);
            MaintenanceGroupLocal group = mock(MaintenanceGroupLocal.class);
            when(group.getId()).thenReturn(9L);
            // Group 9 is found through core host 4, the id that utils returns for this domain
            // host.
            when(groupHome.findByCoreHost(4L)).thenReturn(group);
            HostLocal coordinator = mock(HostLocal.class);
            when(coordinator.getName()).thenReturn("coord1");
            // Consecutive stubbing: the first call throws and every later call returns the single
            // coordinator.
            when(hostHome.findByRoleId(HostRole.VCC_COORDINATOR.getDbPK()))
                    .thenThrow(new FinderException("database not reachable"))
                    .thenReturn(Collections.singletonList(coordinator));
            HaBatchMMListener listener = new HaBatchMMListener(srv);

            // This call runs into the FinderException, and its result is ignored.
            listener.getGroupId();

            // The second call must succeed, so the failed lookup was not kept as a final state.
            assertEquals(Long.valueOf(9L), listener.getGroupId());
            // Hosts are expected as a set of host names, here just coord1.
            assertEquals(Collections.singleton("coord1"), listener.getHosts());
        }
    }
}
