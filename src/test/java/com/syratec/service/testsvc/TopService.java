/*
 * The top of the chain, depending on Middle and Base. It gets a logger and its own service name
 * injected, logs its start and stop, and records the start events it observes.
 */
package com.syratec.service.testsvc;

import com.syratec.service.VccServiceEvents;
import com.syratec.service.annotations.VccService;
import com.syratec.service.annotations.VccServiceName;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.event.Observes;
import javax.enterprise.event.Reception;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = "Top", dependsOn = {"Middle", "Base"})
public class TopService {

	@Inject
	private Logger log;

	@Inject
	@VccServiceName
	private String serviceName;

	@PostConstruct
	void start() {
		log.info("Top starting");
		StartLog.add("start " + serviceName);
	}

	@PreDestroy
	void stop() {
		StartLog.add("stop Top");
	}

	// IF_EXISTS delivers an event only when an instance already exists, so Top sees its own start
	// and not the earlier ones.
	private void onServiceStarted(@Observes(notifyObserver = Reception.IF_EXISTS) VccServiceEvents.OnStart event) {
		StartLog.add("Top saw " + event.getServiceName() + " start");
	}
}
