/*
 * Tests a service manager that scans the test service package, starts services in dependency
 * order, injects them into one another and tracks each one's status. Each test first clears the
 * shared start log, then opens a new manager over com.syratec.service.testsvc; afterwards the
 * manager is stopped and closed. Start order, stop order and observed events are read back from
 * the start log.
 */
package com.syratec.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.service.testsvc.MiddleService;
import com.syratec.service.testsvc.StartLog;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VccServiceManagerTest {

	private VccServiceManager manager;

	@BeforeEach
	void open() throws Exception {
		// The log is static, so events from an earlier test would otherwise remain.
		StartLog.clear();
		manager = new VccServiceManager("com.syratec.service.testsvc");
		manager.open();
	}

	@AfterEach
	void close() {
		// Services are stopped before the manager is closed.
		manager.stopServices();
		manager.close();
	}

	@Test
	void startsEachServiceAfterItsDependenciesAndStopsInReverse() {
		manager.startServices();

		// Base and Middle start before Top exists, so Top logs only its own start event.
		assertEquals(Arrays.asList("start Base", "start Middle", "start Top", "Top saw Top start"), StartLog.events());
		// The Base instance injected into Middle is the same one the manager returns.
		assertSame(manager.getService("Base"), ((MiddleService) manager.getService("Middle")).getBase());
		manager.stopServices();
		// Indexes 4 to 6 hold the stop events that follow the four start events, in reverse of the
		// start order.
		assertEquals(Arrays.asList("stop Top", "stop Middle", "stop Base"), StartLog.events().subList(4, 7));
		// A normal stop gives STOPPED, not FAIL_STOPPED.
		assertEquals(VccServiceStatus.STOPPED, manager.getStatus("Base"));
	}

	@Test
	void cyclesAndWhatTheBuildLacksFailOnlyTheServicesThatNeedThem() {
		manager.startServices();

		assertEquals(VccServiceStatus.FAIL_STOPPED, manager.getStatus("Unservable"));
		assertEquals(VccServiceStatus.FAIL_STOPPED, manager.getStatus("CycleOne"));
		assertEquals(VccServiceStatus.FAIL_STOPPED, manager.getStatus("CycleTwo"));
		assertEquals(VccServiceStatus.FAIL_STOPPED, manager.getStatus("NeedsUnbuilt"));
		// Top still starts, so the failures stay limited to the services that need the failed
		// ones.
		assertEquals(VccServiceStatus.STARTED, manager.getStatus("Top"));
		// Starting one member of the cycle by hand throws, and the message gives the cycle's path.
		VccServiceException e = assertThrows(VccServiceException.class, () -> manager.startService("CycleOne", null));
		assertTrue(e.getMessage().contains("cyclic dependency CycleOne -> CycleTwo -> CycleOne"), e.getMessage());
		StringBuilder status = new StringBuilder();
		manager.dumpStatus(status);
		// The status dump explains why NeedsUnbuilt failed.
		assertTrue(status.toString().contains("depends on NotInBuild: VCC service \"NotInBuild\" is not in this build"), status.toString());
		assertTrue(status.toString().contains("nothing in the build serves java.util.concurrent.Callable"), status.toString());
	}

	@Test
	void servicesOfARoleStartOnlyOnHostsOfThatRole() {
		manager.startServices();

		// startServices leaves it stopped, so the roles it used did not include sum.
		assertEquals(VccServiceStatus.STOPPED, manager.getStatus("SumOnly"));
		assertEquals(Arrays.asList("SumOnly"), new ArrayList<>(manager.getServicesForRole("sum")));
		// With only "core" the start is refused and the status does not change.
		assertThrows(VccServiceException.class, () -> manager.startService("SumOnly", new HashSet<>(Arrays.asList("core"))));
		assertEquals(VccServiceStatus.STOPPED, manager.getStatus("SumOnly"));

		manager.startService("SumOnly", new HashSet<>(Arrays.asList("core", "sum")));
		assertEquals(VccServiceStatus.STARTED, manager.getStatus("SumOnly"));
	}

	@Test
	void aServiceThatInjectsAnotherStartsItFirstThoughItDoesNotDependOnIt() {
		// InjectsMiddle has no start method of its own, so only Base and Middle are logged.
		manager.startService("InjectsMiddle", null);

		assertEquals(VccServiceStatus.STARTED, manager.getStatus("InjectsMiddle"));
		assertEquals(VccServiceStatus.STARTED, manager.getStatus("Middle"));
		// Middle starts because it is injected, and Base starts because Middle depends on it.
		assertEquals(Arrays.asList("start Base", "start Middle"), StartLog.events());
	}

	@Test
	void aNamedWithoutValueInjectsTheClassNamedLikeTheField() {
		manager.startService("NamedDefault", null);

		assertEquals(VccServiceStatus.STARTED, manager.getStatus("NamedDefault"));
	}
}
