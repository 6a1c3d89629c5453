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
		VccServer server = start(args.length > 0 ? args : new String[] {"com.syratec"});
		CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop();
			stopped.countDown();
		}, "VccServer.shutdown"));
		stopped.await();
	}
}
