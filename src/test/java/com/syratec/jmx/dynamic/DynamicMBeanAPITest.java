/*
 * Registers an annotated Counter with DynamicMBeanAPI on the platform MBean server before each
 * test, removes it after, and drives it only through the MBeanServer interface. Fields become
 * attributes under their field names, and a getter becomes an attribute named after its property
 * with a capital letter. An operation carries its parameter names, descriptions and impact.
 * Read-only attributes and exceptions from operations come back as standard JMX errors.
 */
package com.syratec.jmx.dynamic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DynamicMBeanAPITest {

	@MBean(objectName = "five9.test:service=Counter", description = "Counts")
	public static class Counter {
		/**
		 * Exposed as the writable attribute step; add multiplies by it.
		 */
		@MBeanFieldAttribute(description = "Step of add")
		private int step = 1;

		/**
		 * Readable only; a write fails with AttributeNotFoundException.
		 */
		@MBeanFieldAttribute(writable = false)
		private String label = "counter";

		private int value;

		/**
		 * Exposed as the attribute Value, named from the getter.
		 */
		@MBeanAttribute(description = "Current value")
		public int getValue() {
			return value;
		}

		/**
		 * Rejects a negative count before touching value; otherwise adds step times the count and
		 * returns the new total.
		 */
		@MBeanOperation(description = "Adds step times", impactType = MBeanOperation.ImpactType.ACTION)
		public int add(@MBeanParameter(name = "times", description = "How often") int times) {
			if (times < 0) {
				throw new IllegalArgumentException("negative");
			}
			value += step * times;
			return value;
		}
	}

	private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
	private ObjectName name;

	@BeforeEach
	void register() throws Exception {
		// The object name comes from the MBean annotation, as the first test checks.
		name = DynamicMBeanAPI.get().registerMBean(new Counter(), null);
	}

	@AfterEach
	void unregister() throws Exception {
		DynamicMBeanAPI.get().unregisterMBean(name);
	}

	@Test
	void operationsAndAttributesAreReachableThroughJmx() throws Exception {
		assertEquals(new ObjectName("five9.test:service=Counter"), name);
		// With step 5, add(2) raises value from 0 to 5*2 = 10, returned by the call and then read
		// back as the Value attribute.
		server.setAttribute(name, new Attribute("step", 5));
		assertEquals(10, server.invoke(name, "add", new Object[] {2}, new String[] {"int"}));
		assertEquals(10, server.getAttribute(name, "Value"));
		assertEquals("counter", server.getAttribute(name, "label"));

		// Index 0 is add, the only method Counter marks as an operation.
		MBeanOperationInfo add = server.getMBeanInfo(name).getOperations()[0];
		assertEquals("times", add.getSignature()[0].getName());
		assertEquals("How often", add.getSignature()[0].getDescription());
		assertEquals(MBeanOperationInfo.ACTION, add.getImpact());
	}

	@Test
	void readOnlyAttributesAndFailingOperationsAreReportedAsJmxErrors() {
		// Writing a read-only attribute is reported as attribute not found.
		assertThrows(AttributeNotFoundException.class, () -> server.setAttribute(name, new Attribute("label", "x")));
		// The IllegalArgumentException from add reaches the caller wrapped in
		// RuntimeMBeanException.
		RuntimeMBeanException e = assertThrows(RuntimeMBeanException.class,
				() -> server.invoke(name, "add", new Object[] {-1}, new String[] {"int"}));
		assertTrue(e.getCause() instanceof IllegalArgumentException);
	}
}
