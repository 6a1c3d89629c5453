/*
 * Declares the internal operations a switchover manager offers its states and helpers: sending and
 * scheduling events, connecting to peer hosts, reaching listeners and resources, and a shared
 * notify executor.
 */
package com.syratec.inf.maintenance;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;

public interface SwitchoverManagerInternal {
	String getVersion();

	DistributedServicesInternal getDisrtibutedServicesMgr();

	void initRemotingServices();

	Collection<SwitchoverListener> getSwitchoverListeners();

	SwitchoverResourcesManager getResourcesMgr();

	void stopNetworkServices();

	void sendEvent(SwitchoverManagerEvent event, Object param);

	/**
	 * The delay is in milliseconds, and the returned future is what cancelEvent takes to call the
	 * event off.
	 */
	ScheduledFuture<?> scheduleEvent(SwitchoverManagerEvent event, long msec, Object param);

	void cancelEvent(ScheduledFuture<?> future);

	BiHostPeer connectToHost(String host);

	String getLocator();

	Long getDomainId();

	ExecutorService getNotifyExecutor();

	String setThreadName(String name);

	long getTimeOfNextEvent();
}
