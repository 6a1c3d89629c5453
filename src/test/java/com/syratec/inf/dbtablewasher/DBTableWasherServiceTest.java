/*
 * Tests DBTableWasherService through reflection, since the members it checks are private. A helper
 * builds the service with its log field filled, and another reads any private field. One test puts
 * a mocked ready controller into the mgrs list and calls getAndPrepareTask with false. It expects
 * null and no prepareToExecute call. The other test starts the service, destroys it and checks
 * that its executor was shut down.
 */
package com.syratec.inf.dbtablewasher;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class DBTableWasherServiceTest {

	/**
	 * The service is made with new, so nothing injects its logger; the field is set by reflection
	 * so the code under test does not find log null.
	 */
	private static DBTableWasherService service() throws Exception {
		DBTableWasherService service = new DBTableWasherService();
		Field log = DBTableWasherService.class.getDeclaredField("log");
		log.setAccessible(true);
		log.set(service, Logger.getLogger(DBTableWasherService.class));
		return service;
	}

	/**
	 * Reads a private field by name from the service; callers cast the result to what they expect,
	 * such as the mgrs list or the threadPool executor.
	 */
	private static Object field(DBTableWasherService service, String name) throws Exception {
		Field f = DBTableWasherService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(service);
	}

	@Test
	@SuppressWarnings("unchecked")
	void outsideTheWindowAReadyAutomaticTaskIsNotPicked() throws Exception {
		DBTableWasherService service = service();
		DBTableWasherController automatic = mock(DBTableWasherController.class);
		when(automatic.isReady()).thenReturn(true);
		when(automatic.getDomainId()).thenReturn(7L);
		((List<DBTableWasherController>) field(service, "mgrs")).add(automatic);

		Method pick = DBTableWasherService.class.getDeclaredMethod("getAndPrepareTask", boolean.class);
		pick.setAccessible(true);

		// With the flag false, the ready task must be neither returned nor prepared.
		assertNull(pick.invoke(service, false));
		verify(automatic, never()).prepareToExecute();
	}

	@Test
	void destroyingTheServiceStopsItsExecutor() throws Exception {
		DBTableWasherService service = service();
		service.initializeService();
		// Read after initializeService, so the test holds the same executor that destroyService
		// must stop.
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) field(service, "threadPool");
		try {
			Method destroy = DBTableWasherService.class.getDeclaredMethod("destroyService");
			destroy.setAccessible(true);
			destroy.invoke(service);

			assertTrue(pool.isShutdown());
		} finally {
			// shutdownNow runs even when the reflective call or the assertion fails, so no pool
			// thread outlives the test.
			pool.shutdownNow();
		}
	}
}
