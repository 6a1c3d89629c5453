/*
 * Declares a per-domain service unit: start, stop and database sync, HA operations and data center
 * notifications, schedule, force-complete, cancel and complete-by-failover requests answered with
 * MgrReplyType, and a debug dump.
 */
package com.syratec.ha;

import com.syratec.ha.interfaces.HAOperationReadValue;

interface MgrServiceInstance {
	void start(HaDomainConfig config);
	void stop();

	void syncWithDB(HaDomainConfig config);
	
	String getServiceUnitName();
	Long getDomainId();

	void haOperation(HAOperationReadValue operation, HaDomainConfig config);

	MgrReplyType mgrSchedule(MgrRequestValue request, HaParticipation haParticipation);
	MgrReplyType mgrForceComplete();
	MgrReplyType mgrCancel(MgrRequestValue request);
	MgrReplyType mgrCompleteByFailover();
	
	void dataCenterNotification(SuSiHaStateMsg message);
	
	String dumpDebug();
}
