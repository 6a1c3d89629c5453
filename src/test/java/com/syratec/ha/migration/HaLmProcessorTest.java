/*
 * Tests how HaLmProcessor handles a maintenance init request for domain 7. The processor helper
 * wires a mocked HaContext to a real single-thread executor, a daemon timer and a mocked
 * MGRController, and makes utils return one primary HaManagerServiceMBean for any host. In the
 * first test, an existing switchover manager must make MM_INITIALIZE fail without starting a
 * manager or telling the primary. In the second test, a rejection by the primary must leave the
 * host no longer acting as the maintenance host.
 */
package com.syratec.ha.migration;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.ha.HaContext;
import com.syratec.ha.HaManagerServiceMBean;
import com.syratec.ha.MGRController;
import com.syratec.inf.maintenance.SwitchoverManager;

import java.util.Optional;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HaLmProcessorTest {

	private static final long DOMAIN = 7L;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Timer timer = new Timer(true);
	private final HaContext haContext = mock(HaContext.class);
	private final HaLmUtils utils = mock(HaLmUtils.class);
	private final MGRController controller = mock(MGRController.class);
	private final HaManagerServiceMBean primary = mock(HaManagerServiceMBean.class);
	private final HaLmRequest request = mock(HaLmRequest.class);

	/**
	 * Called at the start of each test, so stubs a test adds afterwards override the defaults set
	 * here.
	 */
	private HaLmProcessor processor() {
		when(haContext.getExecutor()).thenReturn(executor);
		when(haContext.getTimer()).thenReturn(timer);
		when(haContext.getMgrController()).thenReturn(controller);
		when(utils.getHaManagerServiceMBeanOnHost(any())).thenReturn(primary);
		when(utils.getRequestFactory()).thenReturn(mock(HaLmRequestFactory.class));
		// The default is that the domain has no switchover manager yet.
		when(controller.getMgrSwitchoverManagerIfExists(DOMAIN)).thenReturn(Optional.empty());
		return new HaLmProcessor(DOMAIN, haContext, utils);
	}

	/**
	 * Cancels the timer and stops the executor so no thread outlives the test.
	 */
	@AfterEach
	void stop() {
		timer.cancel();
		executor.shutdownNow();
	}

	@Test
	void maintenanceInitIsRejectedWhenASwitchoverManagerAlreadyExists() {
		HaLmProcessor processor = processor();
		// Replaces the default so that a manager already exists for the domain.
		when(controller.getMgrSwitchoverManagerIfExists(DOMAIN)).thenReturn(Optional.of(mock(SwitchoverManager.class)));

		assertThrows(HaLmException.class, () -> processor.onRemoteEvent(HaLmProcessor.Event.MM_INITIALIZE, request));

		// After the rejection, no new switchover manager may be started and no PRIM_INITIALIZE may
		// be sent to the primary.
		verify(controller, never()).startMaintenanceSwitchoverManager(anyLong(), anyString(), any());
		verify(primary, never()).remoteLmEvent(eq(DOMAIN), eq(HaLmProcessor.Event.PRIM_INITIALIZE), any());
	}

	@Test
	void hostIsNoLongerTheMaintenanceHostAfterThePrimaryRejectsInit() {
		HaLmProcessor processor = processor();
		// The primary refuses PRIM_INITIALIZE with INVALID_STATE, and the processor must pass this
		// failure on to its caller.
		doThrow(new HaLmException("rejected", DomainMigrationRejectCause.INVALID_STATE))
				.when(primary).remoteLmEvent(eq(DOMAIN), eq(HaLmProcessor.Event.PRIM_INITIALIZE), any());
		assertThrows(HaLmException.class, () -> processor.onRemoteEvent(HaLmProcessor.Event.MM_INITIALIZE, request));

		// An MM-host event is now forwarded to the remote host instead of being run here as MM host.
		processor.onMmHostEvent(DOMAIN, HaLmProcessor.Event.CANCEL, null);

		// Only a CANCEL forwarded to the primary's MBean shows that the processor has dropped its
		// maintenance host role.
		verify(primary).remoteLmEvent(eq(DOMAIN), eq(HaLmProcessor.Event.CANCEL), any());
	}
}
