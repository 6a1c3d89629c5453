package com.syratec.cc.spi;
import com.syratec.cc.Version;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.chat.CCChatSessionsManager;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interaction.InteractionFeature;
import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.batchprocessing.BatchService;
import com.syratec.ha.batchprocessing.HaNotificationMsg;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.domain.DomainHostServiceMBean;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.DurationChecker;
import com.syratec.util.PerfUtils;
import com.syratec.util.Uptime;
import com.google.common.collect.Maps;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.jboss.logging.Logger;

/**
 * Deployed once per customer domain. initializeService moves the domain through DEPLOYING to
 * either DEPLOYED or FAILED, and JMX operations may run before startup finishes.
 */
@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {

	private final String version = Version.VERSION_ID;
	
	@Inject
	private DomainHostService domainHostService;
	@Inject
	private DCComProvider dccomProvider;
	@Inject
	private BatchService batchService;

	private Logger log = null;
	
	private DomainLocal domainLocal = null;
	private PartitionLocal partLocal = null;
	private ExtentsLocal extentsLocal = null;
	
	private volatile String partitionName = "Unknown";
	private volatile String domainName = "Unknown";
	
	private volatile CCUserSessionManager sessionManager = null;
	private volatile CCChatSessionsManager chatManager = null;


	private volatile CallManagerImpl callManager = null;

	private volatile boolean disableLogins = true;
	
	private Uptime uptime = null;
	
	private volatile SwitchoverManager mmanager;
	private int jmxInvocationTimeout = 90;

	
	private long partitionId;
	
	private Long domainId;
	
	private DomainSettingsLocal domainSettingsLocal;

	
	private final AtomicInteger thirdPartyTransfers = new AtomicInteger(0);

	
	private volatile CCACDManager acdManager;

	
	private volatile CCCampaignController cpgController = null;

	
	private SurveyController surveyCtrl;
	

	private final DomainStateHolder domainStateHolder;

	private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();

	
	@MBeanOperation(description = "Displays results of bill rate lookup.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String validateNumber(
			@MBeanParameter(name = "dnis", description = "Called number") String dnis) {
		return PhoneUtils.dumpNumberValidationResults(dnis);
	}

	@MBeanOperation(description = "Writes message to log file.", impactType = MBeanOperation.ImpactType.ACTION)
	public void logMessage(
			@MBeanParameter(name = "message", description = "Text to write") String message,
			@MBeanParameter(name = "messageLevel", description = "Log record severity level: FATAL, ERROR, WARN, INFO, DEBUG (default).") String messageLevel) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to logMessage");
		}
		// Level.toLevel falls back to DEBUG for null or unrecognized names. Levels without a case
		// below, such as TRACE, ALL or OFF, write nothing.
		switch(Level.toLevel(messageLevel).toInt()) {
			case Priority.DEBUG_INT:
				log.debug(message);
				break;
			case Priority.INFO_INT:
				log.info(message);
				break;
			case Priority.WARN_INT:
				log.warn(message);
				break;
			case Priority.ERROR_INT:
				log.error(message);
				break;
			case Priority.FATAL_INT:
				log.fatal(message);
				break;
			default:
				break;
		}
	}

	
	
	/**
	 * The volatile field is copied once, so the null check and the call use the same manager.
	 * Before startup this returns an empty map.
	 */
	public Map<UserSessionType, Integer> getActiveSessionsSummary() {
		CCUserSessionManager mgr = sessionManager;
		return  (mgr != null) ? mgr.getActiveSessionsSummary() : Collections.emptyMap();
	}
	
	@MBeanOperation(description = "Show summary about active user sessions.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveSessionsSummary() {
		// Every session type is listed, with 0 when it has no sessions. For example, 2 agents and
		// no admins give {"Agent": 2,"DomainAdmin": 0,...,"total": 2}.
		Map<UserSessionType, Integer> map = getActiveSessionsSummary();
		StringBuilder out = new StringBuilder();
		out.append('{');
		int total = 0;
		for (UserSessionType type : UserSessionType.values()) {
			int num = map.getOrDefault(type, 0);
			out.append('"').append(type.getTitle()).append("\": ").append(num).append(',');
			total += num;
		}
		out.append("\"total\": ").append(total).append('}');
		return out.toString();
	}
	
	@MBeanOperation(description = "Lists all active user sessions.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveSessions() {
		CCUserSessionManager mgr = sessionManager;
		if (mgr != null) {
			// The buffer is presized at 128 characters per session. For example, 10 sessions start
			// at a capacity of 1280.
			StringBuilder buf = new StringBuilder(128 * mgr.totalSessions());
			mgr.showActiveSessions(buf);
			log.debug("showActiveSession buf capacity: " + buf.capacity());
			return buf.toString();
		} else {
			return "No active sessions";
		}
	}
	
	/**
	 * This overload appends to the caller's buffer instead of returning a new string.
	 */
	public void showActiveSessions(StringBuilder buf) {
		CCUserSessionManager mgr = sessionManager;
		if (mgr != null) {
			mgr.showActiveSessions(buf);
		} else {
			buf.append("No active sessions");
		}
	}

	@MBeanOperation(description = "Lists all currently processed calls in this customer domain.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveCalls() {
		return (callManager != null) ? callManager.showActiveCalls(0) : "not started";
	}

	@MBeanOperation(description = "Show survey status of CDR Sessions", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showSurveyStatus() {
		return (surveyCtrl != null) ? surveyCtrl.toString() : "not started";
	}

	
	@MBeanOperation(description = "Lists all currently processed calls associated with the specified campaign.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveCalls(@MBeanParameter(name = "campaignId", description = "Lists all currently processed calls associated with the specified campaign.") final long campaignId) {
		return callManager.showActiveCalls(campaignId);
	}

	@MBeanOperation(description = "Show non dispositioned cdr sessions", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showNonDispositionedCDRSessions() {
		return (callManager != null) ? callManager.showNonDispositionedCDRSessions() : "not started";
	}

	@MBeanOperation(description = "Show information about outbound and inbound lines",
			impactType = MBeanOperation.ImpactType.INFO)
	public String showResourceCounters() {
		// "not started" is returned only when both the call manager and the interaction managers
		// are missing. With only one present, the output has just that part.
		if (callManager == null && interactionSessionManagers == null) {
			return "not started";
		}
		StringBuilder resourceCounters = new StringBuilder();
		if (callManager != null) {
			callManager.printResourceCounters(resourceCounters);
			resourceCounters.append(System.lineSeparator());
		}

		// Each interaction manager's counters are followed by a line separator, in the map's
		// iteration order.
		interactionSessionManagers.values().stream().forEach(manager -> {
			manager.printResourceCounters(resourceCounters);
			resourceCounters.append(System.lineSeparator());
		});
		return resourceCounters.toString();
	}

	@MBeanOperation(description = "Drop avtive call by call session Id", 
			impactType = MBeanOperation.ImpactType.ACTION)
	public String dropActiveCall(@MBeanParameter(name = "callSessionId", description = "Call session id") String callSessionId) {
		return callManager.dropActiveCall(callSessionId);
	}

	@MBeanOperation(description = "For each agent prints up-time, ready flag, current agent call and station.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showUserStatus() {
		return (sessionManager != null) ? sessionManager.showUserStatus() : "";
	}

	public DomainLocal getDomainLocal() {
		return domainLocal;
	}

	public PartitionLocal getPartitionLocal() {
		return partLocal;
	}

	public ExtentsLocal getExtentsLocal() {
		return extentsLocal;
	}



	public long getPartitionId() {
		return partitionId;
	}
	
	public DomainSettingsLocal getDomainSettingsLocal(){
		return domainSettingsLocal;
	}

	/**
	 * This is a one-line diagnostic summary. Components that are not started print "null", except
	 * chat sessions, which print 0.
	 */
	private StringBuilder paramString() {
		StringBuilder buf = new StringBuilder(1024);
		buf.append("MBean object name: ").append(getObjectName());
		buf.append(", ").append(version).append('.').append("09122021-dh01_nn-13.0.6");
		buf.append(", up=").append( (uptime == null)? "-": uptime.getUptime());
		buf.append(", userSessions=").append((sessionManager != null)? sessionManager.totalSessions(): "null");
		buf.append(", activeCalls=").append((callManager != null)? callManager.getActiveCallsNumber(): "null");
		buf.append(", thirdPartyTransfers=").append(thirdPartyTransfers.get());
		buf.append(", activeCampaigns=").append((cpgController != null)? cpgController.getRunningCampaignsNum(): "null");
		buf.append(", chatSessions=").append((chatManager != null)? chatManager.totalSessions(): 0);
		return buf;
	}

	@MBeanAttribute
	public int getActiveCallsNumber() {
		if (callManager == null) {
			return 0;
		}
		return callManager.getActiveCallsNumber();
	}


	@MBeanAttribute
	public int getCallSessionsNumber() {
		int result = 0;
		if(callManager != null ) {
			result += callManager.getNonPreviewCallSessionsNumber();
			log.debug("Non-preview calls: " + result);
		}
		if(acdManager != null){
			result += acdManager.getPreviewsNumber();
		}

		log.debug("Total calls: " + result);
		return result;
	}

	
	@MBeanOperation(description = "Logs out all users matched the parameters. Sends broadcast notification. Lists logged out users and thir sessions." , 
			impactType = MBeanOperation.ImpactType.ACTION_INFO)
	public void logoutUser(
			@MBeanParameter(name = "userNameToLogout", description = "User name to logout a concrete user; \"*\" or empty to logout all matching the session type") String userNameToLogout,
			@MBeanParameter(name = "sessionType", description = "Type of user session (a user can have several sessions of different type):  Agent, DomainAdmin, DomainSupervisor; \"*\" or empty matches all types.") String  sessionType) throws ForceLogoutException {

		// Per the parameter descriptions, "*" or an empty value matches all users or all session
		// types.
		sessionManager.forcibleLogout(userNameToLogout, sessionType, -6L, 3);
	}

	@MBeanOperation( impactType = MBeanOperation.ImpactType.INFO)
	public String showAutomationRules() {
		// Any failure is returned as the result text instead of being thrown to the JMX client.
		try {
			return this.getWorkflowManager().showRules();
		} catch (Exception e) {
			return e.toString();
		}
	}

	@MBeanOperation( impactType = MBeanOperation.ImpactType.INFO)
	public void syncAutomationRules() {
		this.getWorkflowManager().sync();
	}


	/**
	 * Startup failures never reach the container. Any exception is caught and only recorded as
	 * DomainState.FAILED, so callers must check the domain state to learn the outcome.
	 */
	@PostConstruct
	public void initializeService() throws Exception {
		// This is set before any work so observers can tell a deployment in progress from one that
		// has not started.
		domainStateHolder.stateUpdated(DomainState.DEPLOYING);
		try {
			// When domainLocal is null, the partition, extents and names are not loaded here.
			// domainId and the names keep their initial values for the rest of startup.
			if(domainLocal!=null){
				Transaction tx = TransactionUtils.beginJoinableTransaction();
				try {
					//
					// Select extents bean
					//
					partLocal = domainLocal.getPartition();
					// If the domain has no partition, this throws inside the transaction. The
					// finally block still ends it, and the outer catch marks the domain FAILED.
					if(partLocal==null){
						throw new NullPointerException("Domain is not assigned to any partition.");
					}
					extentsLocal = partLocal.getAccount().getExtents();
					domainId = domainLocal.getId();
					domainName = domainLocal.getName();
					partitionName = partLocal.getName();
					// Commit only after every field is read, so a failed lookup never commits a
					// partial read.
					tx.commit();
				}
				finally {
					tx.end();
				}
			}

			// Uptime starts here, after the domain lookup, so paramString shows "-" until this
			// point.
			uptime = new Uptime(System.currentTimeMillis());
			uptime.showZero(true);

			// domainId may be null here, which gives the tag "DeployDomain_null".
			PerfUtils.startTop("DeployDomain_" + domainId);
			try {
				postStart();
			}
			finally {
				PerfUtils.stopTop();
			}
			domainStateHolder.stateUpdated(DomainState.DEPLOYED);
		}
		catch (Exception e){
			domainStateHolder.stateUpdated(DomainState.FAILED);
		}
	}

	/**
	 * The order matters. Variables are set before data loads, and messaging starts before logins
	 * are enabled. The DCCom listener is added only if every step succeeds.
	 */
	private void postStart() throws Exception {

		DurationChecker checker = new DurationChecker();

		try {
			log.debug("Attempting to start service");

			PerfUtils.start("initVars");
			try {
				initVars();
			} finally {
				PerfUtils.stop();
			}
			log.info(checker.format("[timecheck] initVars completed. %d ms from service start"));

			PerfUtils.start("loadInitialData");
			try {
				loadInitialData();
			} finally {
				PerfUtils.stop();
			}
			log.info(checker.format("[timecheck] loadInitialData completed. %d ms from service start"));

            PerfUtils.startSimple("initMessaging");
			initMessaging();
			// Logins stay disabled until messaging subscribers exist. A login accepted earlier
			// could miss campaign or stats messages.
			disableLogins = false;

			checkNiceCTI();
			checkVerintCTI();
			checkCalabrioCTI();
			checkSoCoCareTriggers();
			checkSolrTriggers();

			// Resuming SUM updates is best effort on both hosts. A failure on either host is
			// logged and does not stop deployment.
			try {
				domainHostService.setSuspendSUMUpdateForDomain(domainId, false);
			}
			catch (Exception e) {
				log.warn("Could not call setSuspendSUMUpdateForDomain(" + domainId + ", false) on primary host", e);
			}
			invoceOnPeerDomainHostService(dh -> dh.setSuspendSUMUpdateForDomain(domainId, false));

			checkSonusSBC();
            PerfUtils.startSimple("replicateFileNases");
			replicateFileNases();
		} catch (Exception e) {
			log.error("Error while starting CallCenterService", e);
			batchService.sendErrorMessage(new HaNotificationMsg(domainId, "unable to deploy domain. error=" + e.getMessage()));
			throw e;
		}
		// The listener is registered last, so DCCom messages are only delivered to a fully started
		// service.
		dccomProvider.addListener(this);
		log.info(checker.format("CallCenterService started. %d ms"));
	}


	/**
	 * Runs the action on the peer host's DomainHost MBean only when the switchover manager is
	 * initiated and this host is the maintenance host. Otherwise it does nothing. Errors are
	 * logged, not thrown.
	 */
	private void invoceOnPeerDomainHostService(Consumer<DomainHostServiceMBean> dhConsumer) {
		try {
			if (mmanager.isInitiated() && mmanager.getCtx().isMaintenanceHost()) {
				// The remote call is bounded by jmxInvocationTimeout, which defaults to 90.
				DomainHostServiceMBean domainHostService = (DomainHostServiceMBean) MBeanUtils.getInterface(mmanager.getCtx().getPeer(), "five9.inf:service=DomainHost", DomainHostServiceMBean.class, jmxInvocationTimeout);
				dhConsumer.accept(domainHostService);
			}
		}
		catch (Exception e) {
			log.warn("Could not call DomainHostServiceMBean(" + domainId + ") on maintenance host", e);
		}
	}


	/**
	 * Creates the campaign controller subscribers before the stats manager subscribers.
	 */
	private void initMessaging() {
		log.debug("Attempting initMessaging");

        getCampaignController().createSubscribers();
        getStatsManager().createSubscribers();
	}

}
