package com.syratec.lifecycle;

import com.syratec.service.VccServiceManager;

import java.util.concurrent.CountDownLatch;

/**
 * The server's start: finds the VCC services of the build, creates the VccLifecycle with what it
 * injects and starts it (it starts the services, each after those it depends on); stops it at
 * shutdown.
 * <p>
 * {@code java -cp target/classes:$(cat cp.txt) com.syratec.lifecycle.VccServer [PACKAGE...]}
 * (the packages to find the services in, by default com.syratec).
 */
public class VccServer {

	private final VccServiceManager serviceManager;
	private final VccLifecycle lifecycle;

	private VccServer(VccServiceManager serviceManager, VccLifecycle lifecycle) {
		this.serviceManager = serviceManager;
		this.lifecycle = lifecycle;
	}

	/** Starts the services found in the packages. */
	public static VccServer start(String... packages) throws Exception {
		VccServiceManager serviceManager = new VccServiceManager(packages);
		// The container is opened before the lifecycle is created, and stop() reverses the order:
		// the lifecycle stops, then the container closes.
		serviceManager.open(VccLifecycle.class);
		VccLifecycle lifecycle = serviceManager.createBean(VccLifecycle.class);
		lifecycle.start();
		return new VccServer(serviceManager, lifecycle);
	}

	public VccServiceManager getServiceManager() {
		return serviceManager;
	}

	/** Stops the services and the container. */
	public void stop() {
		lifecycle.stop();
		serviceManager.close();
	}

	public static void main(String[] args) throws Exception {
		// Must be set before java.util.logging first loads its LogManager. A value given on the
		// command line is kept.
		if (System.getProperty("java.util.logging.manager") == null) {
			System.setProperty("java.util.logging.manager", ServerLogManager.class.getName());
		}
		if (System.getProperty("org.jboss.logging.provider") == null) {
			System.setProperty("org.jboss.logging.provider", "jdk"); // else log4j, which has no configuration here
		}
		VccServer server = start(args.length > 0 ? args : new String[] {"com.syratec"});
		// main returns only after the shutdown hook has stopped the server.
		CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop();
			stopped.countDown();
			// Comes last, so the log handlers stay open while the services log their stopping.
			ServerLogManager.stopped();
		}, "VccServer.shutdown"));
		stopped.await();
	}

	/**
	 * The JDK closes the log handlers in a shutdown hook of its own (LogManager$Cleaner), which runs
	 * beside the one that stops the services: this log manager keeps them until those have stopped.
	 */
	public static final class ServerLogManager extends java.util.logging.LogManager {
		private volatile boolean stopping;
		private volatile boolean stopped;

		@Override
		public void reset() {
			// Recognizes the JDK cleaner thread by its class name. Any other reset, and any reset
			// after stopped(), goes through.
			if (!stopped && Thread.currentThread().getClass().getName().endsWith("LogManager$Cleaner")) {
				stopping = true; // closed by stopped()
				return;
			}
			super.reset();
		}

		static void stopped() {
			java.util.logging.LogManager manager = java.util.logging.LogManager.getLogManager();
			if (manager instanceof ServerLogManager) {
				((ServerLogManager) manager).stopped = true;
				if (((ServerLogManager) manager).stopping) {
					// Runs the reset the cleaner skipped, only if the cleaner came first; a
					// cleaner coming later finds stopped true and resets itself.
					manager.reset();
				}
			}
		}
	}
}
