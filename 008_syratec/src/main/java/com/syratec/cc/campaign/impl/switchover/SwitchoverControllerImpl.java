/*
 * Runs one domain's part of a host switchover. The constructor builds the shared
 * SwitchoverStateImpl and SwitchoverEnvironment, then four notification components and a proxy
 * adapter that all read from them. It registers itself as a switchover listener with the
 * maintenance manager and reacts to each phase callback. Depending on the phase it adds or removes
 * restrictions, notifies campaign controllers while holding the campaign lock, and switches
 * components on or off by host role. onSwitchoverCompleted swaps the primary flag recorded in the
 * state, and the campaign-listener callbacks act only while this host is non-primary and a
 * switchover has started.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.cc.interfaces.CampaignControllerListener;
import com.syratec.cc.campaign.impl.cc.interfaces.CampaignSwitchoverControllers;
import com.syratec.cc.campaign.impl.cc.interfaces.RestrictionsControllers;
import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationHelper;
import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;
import com.syratec.cc.di.Releasable;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.resources.ResourceType;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

class SwitchoverControllerImpl extends SwitchoverListenerHelper implements SwitchoverController, 
CampaignControllerListener {
	
	private static final String LOGGER_NAME_PREFIX = "campaign.impl.SwitchoverController";
    /**
     * Created with LOGGER_NAME_PREFIX qualified by the domain id, so log lines from each domain
     * can be told apart.
     */
    private final Logger log;
    
	private final SwitchoverEnvironment environment;
	
	/**
	 * Only shut down, in onSwitchoverStartedOnPrimaryHost; this class never restarts it.
	 */
	private final com.syratec.cc.workflow.impl.switchover.interfaces.AbstractController dependentController;
	
	private final SwitchoverStateImpl switchoverState;
	
	/**
	 * p2MHandler and m2PProxy are started only on the maintenance host, while m2PHandler and
	 * p2MProxy are started only on the primary; every init resets all four to shut down.
	 */
	private final AbstractController p2MHandler;
	private final P2MNotificationsProxy p2MProxy;
	
	private final M2PNotificationsHandler m2PHandler;
	private final M2PNotificationsProxy m2PProxy;
	
	/**
	 * Wraps p2MProxy and is what getP2MProxy hands out.
	 */
	private final P2MProxyAdapder p2MProxyAdapder;
	
	private final DbReplicationHelper dbReplicationHelper;
	
	/**
	 * The order of construction matters: the state is created before the environment that holds
	 * it, and p2MProxy is created before m2PHandler and the adapter that take it.
	 */
	SwitchoverControllerImpl (
			long partitionId,
			long domainId, 
			CampaignSwitchoverControllers campaignSwitchoverControllers,
			RestrictionsControllers restrictionsControllers,
			com.syratec.cc.workflow.impl.switchover.interfaces.AbstractController dependentController,
			CcsEnvironment ccsEnvironment, 
			F9ThreadFactory threadFactory,
			DBInfo dbInfo,
			DSInfo dsInfo) {
		
		super ("CampaignSwitchoverController." + domainId);
		log = Logger.getLogger(LOGGER_NAME_PREFIX, String.valueOf(domainId));
		
		switchoverState = new SwitchoverStateImpl();
		
		this.dependentController = dependentController;

		dbReplicationHelper = DbReplicationHelperFactory.getDbReplicationHelper(log, dsInfo, dbInfo, domainId);
		
		environment = new SwitchoverEnvironmentImpl(
				partitionId,
				domainId,
				campaignSwitchoverControllers,
				ccsEnvironment,
				threadFactory,
				switchoverState,
				restrictionsControllers,
				log,
				dbReplicationHelper);

		p2MHandler = new P2MNotificationsHandler(environment);
		p2MProxy = new P2MNotificationsProxy(environment);
		m2PHandler = new M2PNotificationsHandler(environment,p2MProxy);
		m2PProxy = new M2PNotificationsProxy(environment);
		p2MProxyAdapder = new P2MProxyAdapder(environment, p2MProxy);
		
		// Registers before init(true), so the instance starts as primary with a cleared state and
		// all four components shut down.
		campaignSwitchoverControllers.addCampaignControllerListener(this);
		init(true);
	}
	
	@Override
	public P2MProxy getP2MProxy() {
		return p2MProxyAdapder;
	}

	@Override
	public SwitchoverState getSwitchoverState() {
		return switchoverState;
	}
	
	@Override
	public void init(){
		log.info("Add switchover listener to MaintenanceManager");
		if (environment.getCcsEnvironment().getMaintenanceManager().addSwitchoverListener(this)){
			init(false);
			onSwitchoverStartedOnMaintenanceHost();
		}else{
			init(true);
		}
	}

	@Override
	public void shutdown() {
		log.info("Unsubscribe from MM manager");

		dbReplicationHelper.shutdown();
		
		try{
			environment.getCcsEnvironment().getMaintenanceManager().removeSwitchoverListener(this);
		}catch (Throwable th) {
			log.error("Can't unsubscribe from MM manager" + th);
		}
		shutdownAllControllers();
	}

	/**
	 * Resets every flag. setAllDialedRecordStatesTransferred(false) releases any thread waiting on
	 * the old latch and installs a new one with a count of 1. The flush latch is set to null until
	 * something calls initAllRecordsFlushedOnPrimary.
	 */
	private void init(boolean isPrimary){
		if (isPrimary){
			log.info("Initialize as primary host");
		}else{
			log.info("Initialize as maintenance host");
		}
		
		switchoverState.setPrimary(isPrimary);
		switchoverState.setStarted(false);
		switchoverState.setMaintenanceCampaignControllerStarted(false);
		switchoverState.setAllDialedRecordStatesTransferred(false);
		switchoverState.resetAllRecordsFlushedOnPrimary();
		
		shutdownAllControllers();
	}
	
	private void shutdownAllControllers(){
		p2MHandler.shutdown();
		p2MProxy.shutdown();
		m2PHandler.shutdown();
		m2PProxy.shutdown();
	}
	
	@Override
	public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementTime, int switchoverMaxDurationMin) {
		log.info("Process onPrepareSwitchover, isPrimaryHost=" + ctx.isPrimaryHost());
		if (ctx.isPrimaryHost())
			environment.getRestrictionControllersHelper().addAllDialingControllerRestrictions();
		return true;
	}

	@Override
	public void onSwitchoverCanceled(SwitchoverContext ctx) {
		log.info("Process onSwitchoverCanceled, isPrimaryHost=" + ctx.isPrimaryHost());
		if (ctx.isPrimaryHost()){
			environment.getRestrictionControllersHelper().removeAllRestrictions();
		}
	}
	
	@Override
	public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp) {
		log.info("Process onReadyToSwitchover, isPrimaryHost=" + ctx.isPrimaryHost());
		if (ctx.isPrimaryHost()) {
			// The domain resource added here stays held until onSwitchoverStarted releases it
			// after the campaigns have been notified.
			rsp.add(ResourceType.DOMAIN, environment.getDomainId());
			environment.getRestrictionControllersHelper().addAllConfigurationRestrictions();
			environment.getRestrictionControllersHelper().addAllControllerRestrictions();
		}
	}
	
	@Override
	public void onSwitchoverStarted(SwitchoverContext ctx) {
		log.info("Process onSwitchoverStarted, isPrimaryHost=" + ctx.isPrimaryHost());
		if (ctx.isPrimaryHost()){
			onSwitchoverStartedOnPrimaryHost();
			
			// The lock is released in finally. A Throwable from one campaign is caught inside the
			// loop, so the remaining campaigns are still notified.
			Releasable lock = environment.getCampaignSwitchoverControllers().getLock();
			try {
				Collection<CampaignSwithoverController> runningCampaigns = 
						environment.getCampaignSwitchoverControllers().getRunningCampaignSwitchoverControllers();
				for (CampaignSwithoverController campaign: runningCampaigns){
					try{
						campaign.getM2PHandler().onSwitchoverStarted();
					}catch (Throwable th) {
						log.error("Can't notify campaign " + campaign.getCampaignId(), th);
					}
				}
			}finally{
				lock.release();
			}
			
			// Released only after every running campaign has been told the switchover started.
			environment.getCcsEnvironment().getMaintenanceManager().
				releaseResource(ResourceType.DOMAIN, environment.getDomainId());
		}
		
	}

	@Override
	public void onSwitchoverPreCompleted(SwitchoverContext ctx) {
		
		// Stays false if the domain lookup throws FinderException, which skips the primary
		// completion work.
		boolean domainEnabled = false;
		
		try {
			domainEnabled = LocalHomes.getDomainHome(false).findById(environment.getDomainId()).isEnabled();
		} catch (FinderException e) {
			log.error("Unable to find doain by id " + environment.getDomainId());
		}
		
		log.info("Process onSwitchoverPreCompleted, isPrimaryHost=" + ctx.isPrimaryHost() + ", domainEnabled=" + domainEnabled);
		if (ctx.isPrimaryHost() && domainEnabled) {
			onSwitchoverCompletedOnPrimaryHost();
		}
	}
	
	@Override
	public void onSwitchoverCompleted(SwitchoverContext ctx) {
		log.info("Process onSwitchoverCompleted, isPrimaryHost=" + ctx.isPrimaryHost());
		
		// The roles flip: a host that reports primary reinitializes as non-primary, and the
		// maintenance host becomes primary.
		init(!ctx.isPrimaryHost());
		
		if (!ctx.isPrimaryHost())
			onSwitchoverCompletedOnMaintenanceHost();
		
		if (ctx.isPrimaryHost()){
			log.info("Unsubscribe from MM manager");
			environment.getCcsEnvironment().getMaintenanceManager().removeSwitchoverListener(this);
		}
	}
	
	private void onSwitchoverStartedOnPrimaryHost() {
		log.info("Process onSwitchoverStartedOnPrimaryHost");
		// The primary stops the dependent controller, p2MHandler and m2PProxy, then starts
		// m2PHandler and p2MProxy before marking the switchover started.
		dependentController.shutdown();
		p2MHandler.shutdown();
		m2PProxy.shutdown();
		m2PHandler.init();
		p2MProxy.init();
		switchoverState.setStarted(true);
		switchoverState.setCompletedOnPrimary(false);
	}
	
	private void onSwitchoverCompletedOnPrimaryHost() {
		log.info("Process onSwitchoverCompletedOnPrimaryHost");
		
		try{
			// Waits up to 600000 ms (10 minutes) on the latch that init created. A timeout or
			// error is only logged, and the campaigns are notified anyway.
			boolean completed = environment.getSwitchoverState().
					waitForAllDialedRecordStatesTransferred(SwitchoverEnvironment.TIMEOUT_FOR_START_MAINTENANCE_CAMPAIGN_CONTROLLER, 
							TimeUnit.MILLISECONDS); 
			if (!completed){
				log.warn("Timeout expired for starting maintenance campaign controller");
			}else{
				if (log.isDebugEnabled())
					log.debug("Maintenance campaign controller started successfully");
			}
		}catch (Exception e) {
			log.error("Error when wait starting maintenance campaign controller", e);
		}
		
		Releasable lock = environment.getCampaignSwitchoverControllers().getLock();
		try {
			Set<CampaignSwithoverController> activeCampaigns = null;
			// Covers every created campaign, not just the running ones used in
			// onSwitchoverStarted.
			activeCampaigns = environment.getCampaignSwitchoverControllers().getAllCreatedCampaignSwithoverControllers();
			for (CampaignSwithoverController campaign: activeCampaigns){
				try{
					log.info("Force to stop campaign " + campaign.getCampaignId());
					campaign.getM2PHandler().onSwitchoverCompleted();
				}catch (Throwable th) {
					log.error("Can't notify campaign " + campaign.getCampaignId(), th);
				}
			}
		}finally{
			lock.release();
		}

		try{
			// Waits up to 60000 ms. If initAllRecordsFlushedOnPrimary has not installed a latch
			// since the last init, the wait throws IllegalStateException, which the catch below
			// logs.
			boolean completed = environment.getSwitchoverState().waitForAllRecordsFlushedOnPrimary(
					environment.TIMEOUT_FOR_FLUSHING_ALL_ACTIVE_RECORDS, TimeUnit.MILLISECONDS);
			if (!completed){
				log.warn("Timeout expired for flushing records");
			}else{
				if (log.isDebugEnabled())
					log.debug("All active records were written into db");
			}

		}catch (Exception e) {
			log.error("Error when wait flushing active records", e);
		}
		
		// Set even when either wait timed out or failed.
		switchoverState.setCompletedOnPrimary(true);
		
	}
	
	/**
	 * This mirrors the primary start: it stops p2MProxy and m2PHandler, then starts p2MHandler and
	 * m2PProxy.
	 */
	private void onSwitchoverStartedOnMaintenanceHost() {
		log.info("Process onSwitchoverStartedOnMaintenanceHost");
		p2MProxy.shutdown();
		m2PHandler.shutdown();
		p2MHandler.init();
		m2PProxy.init();
		switchoverState.setStarted(true);
	}
	
	private void onSwitchoverCompletedOnMaintenanceHost() {
		log.info("Process onSwitchoverCompletedOnMaintenanceHost");
		
		Releasable lock = environment.getCampaignSwitchoverControllers().getLock();
		try {
			Set<CampaignSwithoverController> allCampaigns = 
					environment.getCampaignSwitchoverControllers().getAllCreatedCampaignSwithoverControllers();
			for (CampaignSwithoverController campaign: allCampaigns){
				try{
					log.info("Notify campaign " + campaign.getCampaignId() + " about switchover completed");
					campaign.getP2MHandler().onSwitchoverCompleted();
				}catch(Throwable th) {
					log.error("Can't notify campaign " + campaign.getCampaignId(), th);
				}
			}
		}finally{
			lock.release();
		}
		
		try{
			// A true result from the helper is logged as a forced start of the dialing controller.
			if (environment.getRestrictionControllersHelper().removeAllDialingControllerRestrictions())
				log.warn("Start dialing controller forcedly");
		}catch(Throwable th) {
			log.error("Can't notify restriction controller about onSwitchoverCompletedOnMaintenanceHost", th);
		}	

	}

	@Override
	public String toString() {
		return "CampaignSwitchoverController." + environment.getDomainId();
	}
	@Override
	public void onForceToStoppedCampaign(long campaignId) {
		log.info("Process onForceToStoppedCampaign");
		// Acts only on a non-primary host with a switchover started; the same guard applies to
		// onBeforeStart and onStarted.
		if (!switchoverState.isPrimary() && switchoverState.isStarted()){
			log.info("handle onForceToStoppedCampaign for campaign " + campaignId);
			m2PProxy.onForceToStopCampaign(campaignId);
		}
	}
	@Override
	public void onBeforeStart() {
		log.info("Process onBeforeStart");
		if (!switchoverState.isPrimary() && switchoverState.isStarted()){
			log.info("handle onBeforeStart");
			environment.getRestrictionControllersHelper().addAllDialingControllerRestrictions();
		}
	}
	
	@Override
	public void onStarted() {
		log.info("Process onStarted");
		if (!switchoverState.isPrimary() && switchoverState.isStarted()){
			log.info("handle onStarted");
	    	m2PProxy.onCampaignControllerStarted();
		}
	}


}
