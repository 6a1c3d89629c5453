/*
 * Holds the objects that the switchover controller passes in and returns the same instances to
 * every component. The id generator and the restriction helper are each created once in the
 * constructor. The switchoverState returned here is the same object the controller mutates, so
 * flags and latches the controller sets are what the handlers read.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.cc.interfaces.CampaignSwitchoverControllers;
import com.syratec.cc.campaign.impl.cc.interfaces.RestrictionsControllers;
import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationHelper;
import com.syratec.concurrent.F9ThreadFactory;

import java.util.concurrent.ThreadFactory;

import org.jboss.logging.Logger;

public class SwitchoverEnvironmentImpl implements SwitchoverEnvironment{
	
	private final Logger log;
	private final CcsEnvironment ccsEnvironment;
	private final long domainId;
	private final long partitionId;
	private final F9ThreadFactory threadFactory;
	private final InterHostCommunicationsIdGenerator interHostCommunicationsIdGenerator;
	private final CampaignSwitchoverControllers campaignSwitchoverControllers;
	private final SwitchoverStateImpl switchoverState;
	private final RestrictionControllersHelper restrictionControllersHelper;
	private final DbReplicationHelper dbReplicationHelper;

	/**
	 * Only the controller in this package constructs it. The logger and replication helper are the
	 * controller's own, so logs from all components share its domain-qualified name.
	 */
	SwitchoverEnvironmentImpl(
			long partitionId,
			long domainId,
			CampaignSwitchoverControllers campaignSwitchoverControllers,
			CcsEnvironment ccsEnvironment,
			F9ThreadFactory threadFactory,
			SwitchoverStateImpl switchoverState, 
			RestrictionsControllers restrictionsControllers,
			Logger log,
			DbReplicationHelper dbReplicationHelper) {
		this.partitionId = partitionId;
		this.domainId = domainId;
		this.campaignSwitchoverControllers = campaignSwitchoverControllers;
		this.ccsEnvironment = ccsEnvironment;
		this.threadFactory = threadFactory;
		this.log = log;
		// Built from the domain id, so every component asking for it within a domain gets one
		// shared generator.
		interHostCommunicationsIdGenerator = new InterHostCommunicationsIdGeneratorImpl(domainId);
		this.switchoverState = switchoverState; 
		// Wraps the raw restrictions controllers once; the controller's prepare, ready, cancel and
		// complete steps all go through this same helper.
		restrictionControllersHelper = new RestrictionControllersHelperImpl(restrictionsControllers);
		this.dbReplicationHelper = dbReplicationHelper;
	}
	
	@Override
	public CcsEnvironment getCcsEnvironment() {
		return ccsEnvironment;
	}

	@Override
	public long getDomainId() {
		return domainId;
	}

	@Override
	public InterHostCommunicationsIdGenerator getInterHostCommunicationsIdGenerator() {
		return interHostCommunicationsIdGenerator;
	}

	@Override
	public Logger getLogger() {
		return log;
	}

	@Override
	public long getPartitionId() {
		return partitionId;
	}

	@Override
	public ThreadFactory getNewThreadFactory(String name) {
		return threadFactory.newThreadFactory(name);
	}

	@Override
	public CampaignSwitchoverControllers getCampaignSwitchoverControllers() {
		return campaignSwitchoverControllers;
	}

	@Override
	public SwitchoverStateImpl getSwitchoverState() {
		return switchoverState;
	}

	@Override
	public RestrictionControllersHelper getRestrictionControllersHelper() {
		return restrictionControllersHelper;
	}

	@Override
	public DbReplicationHelper getDbReplicationHelper() {
		return dbReplicationHelper;
	}
}
