/*
 * Forwards M2PNotifications calls to a remote service proxy created in init under the id that
 * getProxyId(false) yields. Each call is queued on a single-thread ExecutorImpl and returns at
 * once, so retries and remote failures never reach the caller. init and shutdown are idempotent
 * under the object lock. Calls must follow init, because the executor is created there.
 */
package com.syratec.cc.campaign.impl.switchover;

import org.jboss.logging.Logger;

class M2PNotificationsProxy implements M2PNotifications, AbstractController {

	private final Logger log;

	private final SwitchoverEnvironment environment;

	private volatile M2PNotifications interHostCommunicationProxy;

	private volatile boolean initialized;

	private Executor executor;

	M2PNotificationsProxy(SwitchoverEnvironment environment) {
		this.log = Logger.getLogger(environment.getLogger().getName(), "M2pProxy");
		this.environment = environment;
	}

	@Override
	public void init() {
		synchronized (this) {
			if (!initialized) {
				interHostCommunicationProxy = environment.getCcsEnvironment().getMaintenanceManager()
						.createRemoteServiceProxy(environment.getInterHostCommunicationsIdGenerator().getProxyId(false), M2PNotifications.class);
				// A timeout of 1000 ms with a limit of 3 gives up to four attempts per
				// notification, roughly four seconds of retrying at most.
				executor = new ExecutorImpl(1000, 3, environment.getNewThreadFactory("M2pProxy"), 1, log);
				log.info("Register proxy for sending notification from maintenance host " + environment.getDomainId());
				initialized = true;
			}
		}
	}

	@Override
	public void shutdown() {
		synchronized (this) {
			if (initialized) {
				if (log.isDebugEnabled())
					log.debug("Going to shutdownNow() executor");

				// Interrupts the running task, whose sleep then ends its retry loop, and drops the
				// queued ones.
				executor.shutdownNow();

				// Any task still running afterwards sees null and throws IllegalStateException,
				// which disables retransmission in ExecutorImpl.
				interHostCommunicationProxy = null;
				log.info("Unregister proxy for sending notification from maintenance host " + environment.getDomainId());
				initialized = false;
			}
		}
	}

	@Override
	public void onCampaignControllerStarted() {
		if (log.isDebugEnabled())
			log.debug("Notify primary host about onCampaignControllerStarted ");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The volatile field is read once, so the null check and the call use the same
				// reference.
				M2PNotifications interHostCommunicationProxy = M2PNotificationsProxy.this.interHostCommunicationProxy;
				if (interHostCommunicationProxy != null) {
					interHostCommunicationProxy.onCampaignControllerStarted();
					if (log.isDebugEnabled())
						log.debug("Primary host notified about onCampaignControllerStarted ");
				} else {
					String msg = "Can't send onCampaignControllerStarted. Illegal state of SO.";
					log.warn(msg);
					throw new IllegalStateException(msg);
				}
			}
		});
	}

	@Override
	public void onForceToStopCampaign(final long campaignId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				M2PNotifications interHostCommunicationProxy = M2PNotificationsProxy.this.interHostCommunicationProxy;
				if (interHostCommunicationProxy != null) {
					interHostCommunicationProxy.onForceToStopCampaign(campaignId);
					if (log.isDebugEnabled())
						log.debug("Notify primary host about force to stop campaign " + campaignId);
				} else {
					String msg = "Can't send onForceToStopCampaign. Illegal state of SO.";
					log.warn(msg);
					throw new IllegalStateException(msg);
				}
			}
		});
	}

}
