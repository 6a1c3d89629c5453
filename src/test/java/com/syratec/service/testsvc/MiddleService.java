/*
 * The middle link of the chain: it depends on Base, gets the Base instance injected, and logs its
 * start and stop.
 */
package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

@VccService(name = "Middle", dependsOn = "Base")
public class MiddleService {

	@Inject
	private BaseService base;

	@PostConstruct
	void start() {
		StartLog.add("start Middle");
	}

	@PreDestroy
	void stop() {
		StartLog.add("stop Middle");
	}

	/**
	 * Lets the test compare the injected instance with the one the manager holds.
	 */
	public BaseService getBase() {
		return base;
	}
}
