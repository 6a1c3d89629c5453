/*
 * Tests two paths of FTCommonInterface. In the first, a host home is put into the static
 * LocalHomes cache overlay and the host-name property is set, so init finds a host with no roles.
 * Shutdown must then stop the executor that was passed to init. In the second, a buffers mock for
 * domain 7 is put into the private domains map, and afterTranscriptSubmitted must return false.
 */
package com.syratec.inf.fileTransfer.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.core.taskBuffers.FTDomainBuffers;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.PropUtil;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FTCommonInterfaceTest {

	@AfterEach
	void cleanUp() {
		// The overlay is static, so it is cleared after each test to keep one test's host home
		// away from the others.
		LocalHomes.clearCacheOverlay();
	}

	@Test
	void aHostWithoutFileTransferRolesShutsDown() throws Exception {
		HostLocalHome hostHome = mock(HostLocalHome.class);
		when(hostHome.findByName("ft-host")).thenReturn(mock(HostLocal.class)); // no roles
		LocalHomes.addToCacheOverlay(hostHome, false, HostLocalHome.class);
		// setProperty returns the earlier value, so the finally block can put it back.
		String old = System.setProperty(PropUtil.THIS_HOST_NAME_PROPERTY, "ft-host");
		// Passed to init; the test then checks that this same executor was shut down.
		ExecutorService appliers = Executors.newSingleThreadExecutor();
		try {
			FTCommonInterface ci = new FTCommonInterface();
			ci.init(appliers);

			ci.shutdown();

			assertTrue(appliers.isShutdown());
		} finally {
			appliers.shutdownNow();
			// Restores the property, or clears it if it was not set before.
			if (old == null) System.clearProperty(PropUtil.THIS_HOST_NAME_PROPERTY); else System.setProperty(PropUtil.THIS_HOST_NAME_PROPERTY, old);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void aTranscriptForADomainWithoutMandateIsNotTakenByThisHost() throws Exception {
		FTCommonInterface ci = new FTCommonInterface();
		Field field = FTCommonInterface.class.getDeclaredField("domains"); // filled when a task arrives for the domain
		field.setAccessible(true);
		((Map<Long, FTDomainBuffers>) field.get(ci)).put(7L, mock(FTDomainBuffers.class));

		// The domain has buffers but no mandate for this host, and the call must return false.
		assertFalse(ci.afterTranscriptSubmitted(7L, "interaction-1"));
	}
}
