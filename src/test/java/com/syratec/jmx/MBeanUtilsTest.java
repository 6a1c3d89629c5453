/*
 * Starts an HTTP JMX remoting service through VccServiceManager on a free local port and registers
 * an annotated MBean with DynamicMBeanAPI. It calls the MBean through MBeanUtils, both by a direct
 * invoke and through a typed interface proxy. The ports go in through system properties, which are
 * set before the service starts and cleared afterwards along with the MBean and the services.
 */
package com.syratec.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.jmx.dynamic.DynamicMBeanAPI;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.VccServiceManager;

import java.net.ServerSocket;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class MBeanUtilsTest {

	public interface GreeterMBean {
		String greet(String who);
	}

	@MBean(objectName = "five9.test:service=Greeter")
	public static class Greeter {
		@MBeanOperation(description = "Greets", impactType = MBeanOperation.ImpactType.INFO)
		public String greet(@MBeanParameter(name = "who") String who) {
			if (who.isEmpty()) {
				throw new IllegalArgumentException("nobody to greet");
			}
			return "Hello " + who;
		}
	}

	@Test
	void operationsOfAServerAreReachableThroughItsJmxOverHttpService() throws Exception {
		int port;
		// Binding port 0 takes a free port from the system; the socket is closed again so the
		// service can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty(MBeanUtils.PORT_PROPERTY, String.valueOf(port));
		System.setProperty("com.syratec.jmx.remoting.http.server.httpsPort", "0");
		VccServiceManager services = new VccServiceManager("com.syratec.jmx.remoting.http.server");
		services.open();
		ObjectName name = DynamicMBeanAPI.get().registerMBean(new Greeter(), null);
		try {
			services.startService("JmxRemoteHttp", null);

			assertEquals("Hello HTTP", MBeanUtils.invoke("localhost", name.toString(), "greet",
					new Object[] {"HTTP"}, new String[] {String.class.getName()}));
			GreeterMBean greeter = MBeanUtils.getInterface("localhost", name.toString(), GreeterMBean.class, 10);
			assertEquals("Hello proxy", greeter.greet("proxy"));
			// An exception thrown inside the MBean reaches the proxy caller with the same type and
			// message.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> greeter.greet(""));
			assertEquals("nobody to greet", e.getMessage());
		} finally {
			// Cleanup runs even when an assertion fails, so the MBean, the running services and
			// the port properties do not leak into later tests.
			DynamicMBeanAPI.get().unregisterMBean(name);
			services.stopServices();
			services.close();
			System.clearProperty(MBeanUtils.PORT_PROPERTY);
			System.clearProperty("com.syratec.jmx.remoting.http.server.httpsPort");
		}
	}
}
