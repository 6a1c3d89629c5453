/*
 * Tests AppServerUtils against a temporary deployment directory that a background thread watches
 * the way a marker-file deployment scanner does. The tests check what deploying and undeploying
 * leave on disk: the generated datasource descriptor and its text, the copied archive, and the
 * marker files. They also check the exceptions raised when a deployment fails, when the archive is
 * missing, when the name leaves the directory, or when no scanner answers in time. Each test that
 * needs answers calls startScanner before it acts, and stop interrupts that thread and clears the
 * security-domain system property so later tests start clean.
 */
package com.syratec.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppServerUtilsTest {

	@TempDir
	Path dir;

	private Thread scanner;

	/** Plays the deployment scanner: answers .dodeploy markers, failing archives named "bad*". */
	private void startScanner() {
		// The loop lists the directory about every 20 ms until interrupted, and any exception ends
		// the thread silently.
		scanner = new Thread(() -> {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					try (java.util.stream.Stream<Path> entries = Files.list(dir)) {
						for (Path p : (Iterable<Path>) entries::iterator) {
							String fileName = p.getFileName().toString();
							if (fileName.endsWith(".dodeploy")) {
								// For example, "cust1-ds.xml.dodeploy" yields the deployment name
								// "cust1-ds.xml".
								String deployment = fileName.substring(0, fileName.length() - ".dodeploy".length());
								Files.delete(p);
								// The marker holds "boom" so that a test can check that the
								// failure text reaches the exception message.
								Files.write(dir.resolve(deployment + (deployment.startsWith("bad") ? ".failed" : ".deployed")),
										"boom".getBytes(StandardCharsets.UTF_8));
							}
						}
					}
					Thread.sleep(20);
				}
			} catch (Exception ignored) {
			}
		});
		// A daemon thread cannot keep the JVM alive if a test ends without reaching stop.
		scanner.setDaemon(true);
		scanner.start();
	}

	@AfterEach
	void stop() {
		if (scanner != null)
			scanner.interrupt();
		// The property is set by a single test, but it is process-wide, so clearing it here keeps
		// it from leaking into the next test.
		System.clearProperty(AppServerUtils.DS_SECURITY_DOMAIN_PROPERTY);
	}

	@Test
	void deploysDatasourceDescriptorAndUndeploysIt() throws Exception {
		startScanner();
		System.setProperty(AppServerUtils.DS_SECURITY_DOMAIN_PROPERTY, "customer-db");
		// The arguments are the deployments directory, no separate applications directory, and a
		// wait limit of 5000; the last test uses 300 where nothing answers.
		AppServerUtils server = new AppServerUtils(dir, null, 5000);
		DataSourceInfo ds = new DataSourceInfo("cust1", "jdbc:mysql://db1/x?a=1&b=2",
				Collections.singletonMap("loadBalanceStrategy", "s"));

		server.deployCustomerDatasources(Collections.singletonList(ds), null);

		String xml = new String(Files.readAllBytes(dir.resolve("cust1-ds.xml")), StandardCharsets.UTF_8);
		assertTrue(xml.contains("jndi-name=\"java:/cust1\""));
		// The ampersand in the JDBC URL must appear escaped as &amp; for the descriptor to stay
		// valid XML.
		assertTrue(xml.contains("<connection-url>jdbc:mysql://db1/x?a=1&amp;b=2</connection-url>"));
		assertTrue(xml.contains("<connection-property name=\"loadBalanceStrategy\">s</connection-property>"));
		// The security domain is taken from the system property set above.
		assertTrue(xml.contains("<security-domain>customer-db</security-domain>"));
		// Deployed datasources are listed one per line as "name = deployed".
		assertEquals("cust1 = deployed\n", server.showDeployedDatasources());

		// the scanner answers the removed .deployed marker with .undeployed
		Files.write(dir.resolve("cust1-ds.xml.undeployed"), new byte[0]);
		// The descriptor is removed only after the .undeployed marker is seen, and the listing
		// then becomes empty.
		server.undeployDatasources(Collections.singletonList("cust1"), null);
		assertFalse(Files.exists(dir.resolve("cust1-ds.xml")));
		assertEquals("", server.showDeployedDatasources());
	}

	@Test
	void failedOrMissingDeploymentThrows() throws Exception {
		startScanner();
		AppServerUtils server = new AppServerUtils(dir, null, 5000);
		Files.write(dir.resolve("bad.war"), new byte[] {1});
		// The scanner fails archives whose names start with "bad", so the exception must carry the
		// .failed marker's text.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> server.deployApplication("bad.war"));
		assertTrue(e.getMessage().contains("boom"));

		assertThrows(java.io.IOException.class, () -> server.deployApplication("absent.war"));
		// A name that climbs out of the deployments directory is refused with
		// IllegalArgumentException, not an I/O error.
		assertThrows(IllegalArgumentException.class, () -> server.deployApplication("../x.war"));
	}

	@Test
	void copiesArchiveFromAppsDirAndTimesOutWithoutScanner() throws Exception {
		Path apps = Files.createDirectory(dir.resolve("apps"));
		Path deployments = Files.createDirectory(dir.resolve("deployments"));
		Files.write(apps.resolve("app.war"), new byte[] {1, 2});
		// Here the archive lives in a separate applications directory and no scanner runs.
		AppServerUtils server = new AppServerUtils(deployments, apps, 300);
		// With nobody to answer the .dodeploy marker, the 300 wait limit runs out and ends in
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> server.deployApplication("app.war"));
		// The archive has already been copied and the marker written before the wait gives up, so
		// both files remain.
		assertTrue(Files.exists(deployments.resolve("app.war")));
		assertTrue(Files.exists(deployments.resolve("app.war.dodeploy")));
	}
}
