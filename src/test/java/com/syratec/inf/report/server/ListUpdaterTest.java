/*
 * Checks how ListUpdater sends CRM ids in batches to the scheduled update manager as realtime list
 * updates. Discovery is mocked to rank a single active manager, which answers two keys. The
 * updater receives 10002 ids with the clean-before-update flag set and then endWriting. Only the
 * first batch may use CLEAN_THEN_ADD, so the list is emptied once and the rest goes out as a plain
 * ADD.
 */
package com.syratec.inf.report.server;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.scheduler.sum.CommunicationUtils;
import com.syratec.scheduler.sum.ListUpdateOperation;
import com.syratec.scheduler.sum.ScheduledUpdateManagerServiceMBean;
import com.syratec.util.Pair;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class ListUpdaterTest {

	@Test
	void onlyTheFirstBatchCleansTheList() throws Exception {
		ScheduledUpdateManagerServiceMBean sum = mock(ScheduledUpdateManagerServiceMBean.class);
		// Two sends are expected, and each gets its own key back.
		when(sum.executeRealtimeListUpdate(anyLong(), anyLong(), any(), any(), any())).thenReturn("k1", "k2");
		HostDiscoveryService discovery = mock(HostDiscoveryService.class);
		// One ranked manager, so every batch must reach this mock.
		when(discovery.getSumMBeansRankedForDomain(any())).thenReturn(List.of(Pair.make("sum1", sum)));
		CustomerInfo customer = mock(CustomerInfo.class);
		when(customer.getPartitionId()).thenReturn(3L);

		try (MockedStatic<ServiceUtil> su = mockStatic(ServiceUtil.class);
				MockedStatic<CommunicationUtils> cu = mockStatic(CommunicationUtils.class)) {
			su.when(ServiceUtil::getDiscoveryService).thenReturn(discovery);
			// sumIsActive answers true, so the manager counts as available for each send.
			cu.when(() -> CommunicationUtils.sumIsActive(any(), any(), anyLong())).thenReturn(true);

			ListUpdater updater = new ListUpdater(mock(ReportContext.class), customer,
					new ListUpdateParameters(ListUpdateParameters.ListUpdateAction.ADD_CRM, 17L, "list", true), 0);
			for (long crm = 1; crm <= 10002; crm++) { // the first batch goes out after 10001 ids
				updater.onRowData(new Object[] {crm});
			}
			// endWriting sends whatever is left in the buffer, which makes the second call.
			updater.endWriting();
		}

		// The customer's partition id 3 and list id 17 are passed through to both calls.
		verify(sum, times(1)).executeRealtimeListUpdate(eq(3L), eq(17L), eq(ListUpdateOperation.CLEAN_THEN_ADD), any(), any());
		verify(sum, times(1)).executeRealtimeListUpdate(eq(3L), eq(17L), eq(ListUpdateOperation.ADD), any(), any());
	}
}
