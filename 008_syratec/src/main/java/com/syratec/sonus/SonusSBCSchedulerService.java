/*
 * Runs a full synchronization through the injected service on a schedule. The annotation fires the
 * job every four hours from the given start time. Each run first sleeps a random part of the
 * service's start delay, so the actual start falls anywhere up to that delay.
 */
package com.syratec.sonus;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * SonusSBCScheduler of services Scheduler of periodic sync with Sonus SBC
 */
@VccService(name = SonusSBCSchedulerService.SERVICE_NAME, roles = "web-sat", dependsOn = "Sonus")
@MBean(objectName = "five9:service=SonusSBCScheduler", description = "Scheduler to run periodic syncronization with Sonus SBC.")
public class SonusSBCSchedulerService {
	
	public static final String SERVICE_NAME = "SonusSBCScheduler";
	public static final String OBJECT_NAME = "five9:service=SonusSBCScheduler";
	private static final Logger log = Logger.getLogger(SonusSBCSchedulerService.class);

	@Inject
	private SonusSBCService sonusSBCService;

	/**
	 * Runs syncAll every 4 hours, after a random start delay
	 * @return result of syncAll
	 */
	@VccSchedule(startDate = "2015-01-01 23:00:00", period=4, unit=TimeUnit.HOURS)
	public boolean sonusSBCSyncAllScheduler(){
		try {
			// Math.random() lies in [0,1), so the pause runs from zero to just under startDelayMs.
			// For example, a delay of 600000 ms and a draw of 0.25 gives a 150000 ms sleep.
			Thread.sleep((long)(Math.random()*sonusSBCService.startDelayMs));
		} catch (InterruptedException e) {
			// An interrupt is only logged, and the sync still runs.
			log.error("InterruptedException in sonusSBCSyncAllScheduler()", e);
		}
		// The boolean from syncAll becomes the job's result.
		return sonusSBCService.syncAll();
	}
}
