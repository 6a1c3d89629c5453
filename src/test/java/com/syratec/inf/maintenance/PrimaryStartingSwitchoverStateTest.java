/*
 * Drives PrimaryStartingSwitchoverState with a mocked context whose getBusyResources throws
 * MaintenanceException, then sends a primary switchover request. It verifies that the state
 * disconnects from the peer and that the notifier receives the cancelled and host-disconnected
 * callbacks, each with null.
 */
package com.syratec.inf.maintenance;

import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;

class PrimaryStartingSwitchoverStateTest {

	/** A switchover that fails before migration disconnects the peer and tells listeners it was cancelled. */
	@Test
	void failureBeforeMigrationDisconnectsAndNotifies() {
		PrimarySwitchoverContext ctx = mock(PrimarySwitchoverContext.class);
		UniversalListener notifier = mock(UniversalListener.class);
		when(ctx.getNotifier()).thenReturn(notifier);
		// The maintenance host and the distributed services manager are non-null mocks, so the
		// only failure the state meets is the one thrown by getBusyResources.
		when(ctx.getMaintenanceHost()).thenReturn(mock(MaintenanceHostPeer.class));
		when(ctx.getDisrtibutedServicesMgr()).thenReturn(mock(DistributedServicesInternal.class));
		doThrow(new MaintenanceException("busy")).when(ctx).getBusyResources();
		PrimaryStartingSwitchoverState state = new PrimaryStartingSwitchoverState(ctx, new SwitchoverParams(0, 10, null));

		state.onEvent(SwitchoverManagerEvent.SWITCHOVER_PRIMARY_REQ, null);

		verify(ctx).disconnectFromPeer();
		verify(notifier).onSwitchoverCanceled(null);
		verify(notifier).onMaintenanceHostDisonnected(null);
	}
}
