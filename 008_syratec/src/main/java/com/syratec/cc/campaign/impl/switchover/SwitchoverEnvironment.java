/*
 * Defines the context that every switchover component in the domain shares, giving access to
 * identifiers, logger, thread factories, state and helpers, together with the fixed retry and
 * timeout values they use.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.cc.interfaces.CampaignSwitchoverControllers;
import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationHelper;

import java.util.concurrent.ThreadFactory;

import org.jboss.logging.Logger;

interface SwitchoverEnvironment {
	
	int RESEND_NOTIFICATIONS_INTERVAL = 1000;
	int RESEND_RETRY_COUNT = 3;
	int MAX_RESEND_NOTIFICATIONS_INTERVAL = 4000;
	int TIMEOUT_FOR_COMPLETE_REQUESTS = 60;
	
	int THREAD_POOL_CORE_SIZE = 5;
	
	/**
	 * 10 * 60 * 1000 = 600000 ms; the flush timeout below is 60000 ms. Both are passed with
	 * TimeUnit.MILLISECONDS.
	 */
	long TIMEOUT_FOR_START_MAINTENANCE_CAMPAIGN_CONTROLLER = 10 * 60 * 1000;
	long TIMEOUT_FOR_FLUSHING_ALL_ACTIVE_RECORDS = 60 * 1000;

	long WAIT_FOR_REPLICATION_TO_MILLIS = 10 * 60 * 1000;
	
	Logger getLogger();
	
	long getDomainId();
	
	long getPartitionId();
	
	CcsEnvironment getCcsEnvironment();
	
	CampaignSwitchoverControllers getCampaignSwitchoverControllers();
	
	ThreadFactory getNewThreadFactory(String controllerName);
	
	InterHostCommunicationsIdGenerator getInterHostCommunicationsIdGenerator();
	
	SwitchoverStateImpl getSwitchoverState();
	
	RestrictionControllersHelper getRestrictionControllersHelper();
	
	DbReplicationHelper getDbReplicationHelper();
	
}
