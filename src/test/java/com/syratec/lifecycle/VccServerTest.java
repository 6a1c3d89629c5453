/*
 * Starts a VccServer over the services of a test package and waits for the service Top to reach
 * STARTED. It checks the start order StartLog recorded, the lifecycle MBean's status text and an
 * MBean registered by a service. Finally it checks that stop leaves the services STOPPED and the
 * lifecycle MBean unregistered.
 */
package com.syratec.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.testsvc.StartLog;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class VccServerTest {

	@Test
	void startBringsUpTheServicesInOrderAndServesTheLifecycleThroughJmx() throws Exception {
		// StartLog is static, so it is cleared first to keep earlier events out of the order
		// check.
		StartLog.clear();
		VccServer server = VccServer.start("com.syratec.service.testsvc");
		MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
		try {
			VccServiceManager services = server.getServiceManager();
			// Polls up to 100 times at 100 ms, about ten seconds, for Top to report STARTED.
			for (int i = 0; i < 100 && services.getStatus("Top") != VccServiceStatus.STARTED; i++) {
				Thread.sleep(100);
			}
			// Base starts before Middle and Middle before Top; only the first three events are
			// compared.
			assertEquals(Arrays.asList("start Base", "start Middle", "start Top"), StartLog.events().subList(0, 3));

			String status = (String) jmx.invoke(new ObjectName(VccLifecycle.OBJECT_NAME), "showServiceManagerStatus",
					new Object[0], new String[0]);
			assertTrue(status.contains("Top: STARTED"), status);
			assertEquals("Hello JMX", jmx.invoke(new ObjectName("five9.test:service=Base"), "greet",
					new Object[] {"JMX"}, new String[] {String.class.getName()}));
		} finally {
			server.stop();
		}
		assertEquals(VccServiceStatus.STOPPED, server.getServiceManager().getStatus("Base"));
		assertTrue(!jmx.isRegistered(new ObjectName(VccLifecycle.OBJECT_NAME)));
	}
}
