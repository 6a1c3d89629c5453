package com.syratec.cc.spi;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.cm.monitoring.RandomMonitorManager;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.UserTopic;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.utils.ChatMessageSender;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.dataservices.publisher.AgentStatePublisherService;
import com.syratec.dataservices.publisher.IVccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.dataservices.publisher.VccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.VccDataservicesPublisher;
import com.syratec.dataservices.vccconfig.ConfigEventsPublisherService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.event.envelope.Five9Event;
import com.syratec.gast.GracefulModeManager;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.interfaces.HAStatusLocalHome;
import com.syratec.inf.DomainUserSessionImpl;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterPropertiesUtils;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.google.protobuf.Message;
import java.security.AccessControlException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

/**
 * Service bean that collects the service methods for Call Center functionality.
 */
@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {

	private Logger log = null;

	private DomainLocal domainLocal = null;
	private String jmsHost = null;
	private F9ThreadFactory threadFactory = null;
	private PartitionLocal partLocal = null;

	private volatile CCUserSessionManager sessionManager = null;
	private volatile CallManagerImpl callManager = null;
	private ChatMessageSender chatMessageSender = null;
	private Long domainId;
	private Long providerId;
	private volatile CallLog callLog = null;
	private volatile CCObjectLock objectLock = null;
	private volatile ConfigEventsPublisherService configEventsPublisherService;
	private volatile CCObjectsCacheManager objectsManager;
	private final UserMessenger userMessenger;
	private MonitorManager monitorManager = null;
	private RandomMonitorManager randomMonitorManager = null;
	private volatile CCACDManager acdManager;
	private volatile AgentStatePublisherService agentStatePublisherService;
	private String holdMusic = null;
	private GracefulModeManager gracefulModeManager = null;

	
	@MBeanOperation(description = "Sends broadcast chat message to all users", impactType = ImpactType.ACTION)
	public String sendBroadcastMsg(@MBeanParameter(name = "msg", description = "Message text") String msg) {
		return sendBroadcastMsg(msg, null);
	}
	
	@MBeanOperation(description = "Sends broadcast chat message to specified users", impactType = ImpactType.ACTION)
	public String sendBroadcastMsg(@MBeanParameter(name = "msg", description = "Message text") String msg,
			@MBeanParameter(name = "to", description = "Addressee name") String to) {
		// Only an unknown addressee is reported back as text. Any other exception reaches the JMX
		// caller.
		try {
			chatMessageSender.sendBroadcastMessage(getPublishingService(), msg, to);
		} catch (UserFindingException e) {
			return "Wrong username \"" + e.getUserName() + "\".";
		}
		return "Sent broadcast msg \"" + msg + "\"";
	}
	
	
	@MBeanOperation(description = "Sends broadcast chat message to all users", impactType = ImpactType.ACTION)
	public void sendBroadcastMsgAPI(@MBeanParameter(name = "msg", description = "Message text") String msg) throws UserFindingException {
		chatMessageSender.sendBroadcastMessage(getPublishingService(), msg, null);
	}

	
	@MBeanOperation(description = "Drops all user sessions for this customer domain. Lists dropped sessions.", impactType = ImpactType.ACTION_INFO)
	public String resetUserSessions() {
		return sessionManager.resetUserSessions();
	}	
		
	
    /**
    * Set log level on VCC client side (VCC Agent, VCC Admin, VCC Supervisor) for logged in users.
    */ 
    @MBeanOperation(description = "Set log level on VCC client side (VCC Agent, VCC Admin, VCC Supervisor) for logged in users.", impactType = ImpactType.ACTION)
    public String setLogLevelForUser(@MBeanParameter(name = "level", description = "Level (OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL)") String level,
                                   @MBeanParameter(name = "className", description = "Class name to apply level for. Can be empty, in this case logging level is applied to root logger.") String className,
                                   @MBeanParameter(name = "userName", description = "User login to apply level for. Can be empty, in this case all connected users of domain are affected.") String userName) {

        // A user can be connected under any of these session types, so the request is sent to each
        // selector instead of looking up which sessions actually exist.
        List<String> SESSION_TYPES =Arrays.asList("Agent", "DomainAdmin", "DomainSupervisor");
        final String RESULT_MSG="request to set log level has been sent to client: level = [%1$s]; className = [%2$s]; userName = [%3$s]";

        // Blank or whitespace-only values count as absent. A blank user name targets every
        // connected user, and a blank class name targets the root logger.
        userName = StrUtils.nullTrimStr(userName);
        className = StrUtils.nullTrimStr(className);

        if (userName == null) {
            userMessenger.setLoggerLevel(className, level);
        } else {
            // The name is checked against the cached users first, so a mistyped login gives a
            // message back instead of a request that reaches no one.
            IdObject<Long> user = objectsManager.getCache().getUsers().findByName(userName);//check userName on existing
            if (user == null) { //user not found by name
                return "there is no user named [" + userName + "]";
            }

            for (String sessionType : SESSION_TYPES) {
                userMessenger.setLoggerLevel(UserTopic.createSelectorId(userName, sessionType), className, level);
            }
        }

        // For the all-users case, userName is null here and is formatted as "null".
        String msg = String.format(RESULT_MSG, level,className,userName);
        log.info(msg);

        return msg;

    }

    /**
    * Send JMS message UserTopic.MSG_STATION_DISCONNECTED to VCC Agent/Supervisor logged in with specified username.
    */
    @MBeanOperation(description = "Send JMS message UserTopic.MSG_STATION_DISCONNECTED to VCC Agent/Supervisor logged in with specified username.", impactType = ImpactType.ACTION)
    public String sendStationDisconnected(@MBeanParameter(name = "username", description = "User login to send message to.") String username) {
        // Blank input is rejected here, unlike setLogLevelForUser, so this can never broadcast to
        // all users.
        String login = StrUtils.nullTrimStr(username);
        if (login == null) {
            return "Please specify non-blank username.";
        } 
        if (objectsManager.getCache().getUsers().findByName(login) == null) {
            return "There is no user named '" + login + "'.";
        }
        // Only the agent and supervisor session types are notified; admin sessions are not.
        for (String sessionType : Arrays.asList("Agent", "DomainSupervisor")) { 
                userMessenger.stationDisconnected(UserTopic.createSelectorId(login, sessionType));
        }
        
        String msg = String.format("JMS message UserTopic.MSG_STATION_DISCONNECTED has been sent to the client: username = '%1$s'.", login);
        log.info(msg);
        
        return msg;
    }
	
	private HAStatusLocal haStatusBean = null;

	/**
	 * The HA status bean is created lazily on first use and then reused. There is no
	 * synchronization, so concurrent first calls may each create one.
	 */
	public HAStatusLocal getHAStatusBean() throws ObjectNotFoundException, CreateException {
		if (null == haStatusBean) {
			HAStatusLocalHome haStatusLH = LocalHomes.getHAStatusHome();
			if (null == haStatusLH) {
				throw new ObjectNotFoundException("Could not obtain HAStatusLocalHome object.");
			}
			haStatusBean = haStatusLH.create();
			if (null == haStatusBean) {
				throw new CreateException("Could not create HAStatusLocal object.");
			}
		}
		return haStatusBean;
	}
	
	public void requestMaintenanceState(final DomainUserSessionImpl userSession) {
		getUserSessionManager().sendMaintenanceState(userSession);
	}

	
	public void requestBdcState(final DomainUserSessionImpl userSession) {
		try {
			boolean isBackup = false;

			// check backup state for domain and host
			DomainLocal domainBean = getDomainLocal();
			if (domainBean.isBdcConfigured()) {
				DomainHostLocal domainHostBean = EJBUtils.getThisHost(false).getDomainHost();
				isBackup = getHAStatusBean().isHostBackupForDomain(domainBean, domainHostBean);
			}

			// check backup state for user
			UserLocal userBean = LocalHomes.getUserMainHome(false).findByPrimaryKey(userSession.getUserId()).getUser();
			if (userBean == null) {
				return;
			}

			// Only the three roles listed below are accepted. Any other session type throws, and
			// the catch below turns that into a logged error.
			final String roleName = userSession.getSessionType_NR();
			final int loginFlag;
			if (roleName.equals("Agent")) {
				loginFlag = 6;
			} else if (roleName.equals("DomainAdmin")) {
				loginFlag = 7;
			} else if (roleName.equals("DomainSupervisor")) {
				loginFlag = 8;
			} else {
				throw new IllegalArgumentException("Unexpected user role " + roleName);
			}
			// Each role keeps its own backup flag (index 6, 7 or 8), so one user logged in under
			// different roles is tracked separately per role.
			boolean isUserLastLoginBackup = userBean.getBackUpFlag(loginFlag);
			
			// The user is notified and the stored flag is rewritten only when the host's backup
			// state differs from the one recorded at this role's last login, so repeated calls
			// with an unchanged state send nothing.
			if (isBackup && !isUserLastLoginBackup || !isBackup && isUserLastLoginBackup) {
				// notify if state changed
				final String to = UserTopic.createSelectorId(userSession.getUsername(), roleName);
				if (isBackup) {
					userMessenger.switchedToBackupDomainHost(to, "");
				} else {
					userMessenger.switchedToPrimaryDomainHost(to, "");
				}
				// update user bean with new backup flag
				userBean.setBackUpFlag(loginFlag, isBackup);
			}
		} catch (Exception ex) {
			log.error("Cannot notify user about switching to/from backup domain host", ex);
		}
	}


	/**
	 * Maps a logout sub-reason to the disposition passed when ending the agent's calls: -3 gives
	 * -1, 3 and 4 give -39, and every other value gives -12.
	 */
	private static long callDispositionByLogoutSubReason(int subReasonID) {
		switch (subReasonID) {
		case -3:
			return -1L;
		case 3:
		case 4:
			return -39L;
		default:
			return -12L;
		}
	}

	public void onEndAgentSession(CCSessionId sessionID, UserSessionImpl session,
			long reasonID, long subReasonID) {
		// nothing to end if the agent session is being replaced
		if (session.isBeingReplaced())
			return;

		// The cast is exact only while the sub-reason fits in an int; larger values wrap before
		// the switch, so they can land on any case, most likely the -12 default.
		long disposition = callDispositionByLogoutSubReason((int) subReasonID);


		// A failure here is logged without its exception and does not stop the remaining calls
		// from being ended.
		try {
			gracefulModeManager.removeAgent(session.getUserId().toString());
		} catch (Exception e) {
			log.error("Error removing agent from GracefulModeManager");
		}

		// end any calls still left on the agent
		try {
			// The active calls are captured before the ACD manager hears of the logout, so the set
			// passed to the call manager reflects the calls as they were when the session ended.
			Set<Call> callsForEnding = callManager.getActiveCalls(sessionID);
			acdManager.onAgentLoggedOut(session.getUserId(), reasonID, disposition);
			callManager.onAgentLoggedOut(sessionID, callsForEnding, disposition);
		} catch (Exception e) {
			log.error("Error while ending any zombie calls for session "
					+ session + ", id: " + sessionID, e);
		}
	}

	@Override
	public void onEndSupervisorSession(UserSessionImpl session) {
		// stop monitoring for supervisor
		monitorManager.stopMonitoringBySupervisor(session.getUserId());

        randomMonitorManager.onSupervisorLogout(session.getUserId());
        // for some reason supervisor may still own object locks, remove them.
		dropObjectLocksForUser(session.getRoledUserId());
	}

	@Override
	public void onEndAdminSession(UserSessionImpl session) {
		// for some reason admin may still own object locks, remove them.
		dropObjectLocksForUser(session.getRoledUserId());
	}

	public void onStartSession(RoledId userId) {
		if (log.isDebugEnabled())
			log.debug("Session is started, user: " + userId);
		
		// for some reason this user may still own object locks, remove them.
		dropObjectLocksForUser(userId);
	}

	/**
	 * Lock cleanup runs on session start and on supervisor or admin logout. Failures are only
	 * logged, so cleanup never blocks a login or logout.
	 */
	private void dropObjectLocksForUser(RoledId userId) {
		try {
			objectLock.removeAllObjectLocksForUser(userId);
		} catch (Exception e) {
			// only logged
			log.error("Error while removing all object locks for user " + userId, e);
		}
	}

	public void notifyUserLogout(String sessionId) {
		getPublishingService().publishMessage(
				new SupervisorInfoMessage(0,
						1, sessionId));
	}
	
	public void checkForValidSession(CCSessionId sessionID) {
		// Throws the unchecked AccessControlException, so callers do not have to declare it.
		if (!sessionManager.containsSession(sessionID)) {
			throw new AccessControlException(sessionID
					+ " is not a valid SessionID");
		}
	}

	public String getJmsHost() {
		return jmsHost;
	}
	/**
	 * Notify the supervisors about chat started
	 * @param csv info about chat and recepients
	 */
	public void notifyChatCreated(ChatSessionValue csv) {
		getPublishingService().publishMessage(
				new SupervisorInfoMessage(1,
						0, csv));
	}
	
	/**
	 * Notify the supervisors about chat destroyed
	 * @param chatId id of the destroyed chat
	 */
	public void notifyChatDestroyed(String chatId) {
		getPublishingService().publishMessage(
				new SupervisorInfoMessage(1,
						1, chatId));
	}

	/**
	 * Reloads the CDR data services publisher configuration.
	 */
	public void reloadCDRDataServicesPublisher() {
		// Both current publishers are read before anything changes, so each branch below compares
		// against the state at entry.
		IVccDataservicesProtobufPublisher<Five9Event, Message> existingProtobuf = callLog.getProtobufDataServicesPublisher();
		IVccDataservicesPublisher<SpecificRecordBase> existingAvro = callLog.getDataServicesPublisher();
		// The Avro publisher follows account flag 58, and the Protobuf one follows the
		// REAL_TIME_ACD_EVENTS tenant feature. The two are switched independently.
		if (!FlagsUtil.isSet(partLocal.getAccount().getExtents().getFlags(), 58)) {
			if (null != existingAvro) {
				log.info("Disabling Dataservices publisher in CDR");
				// The publisher is detached from the call log before it is shut down, so the call
				// log is not left holding a publisher that has already stopped.
				callLog.setDataServicesPublisher(null);
				existingAvro.shutdown();
			}
		} else {
			// A new publisher is created only when none exists, so calling this again while the
			// flag stays on leaves the running publisher in place.
			if (null == existingAvro) {
				log.info("Enabling Dataservices publisher in CDR");
				callLog.setDataServicesPublisher(VccDataservicesPublisher.newAvroPublisher(
						providerId, domainId, ClusterPropertiesUtils.Subsystem.VCC_CDR_AVRO, threadFactory, "dataservicesCdrPublisher", log));
			}
		}

		if (partLocal.hasTenantFeature(TenantFeature.REAL_TIME_ACD_EVENTS)) {
			if (null == existingProtobuf) {
				log.info("Enabling Protobuf Dataservices publisher in CDR");
				callLog.setProtobufDataServicesPublisher(VccDataservicesProtobufPublisher.newProtobufPublisher(
						providerId, domainId, ClusterPropertiesUtils.Subsystem.VCC_CDR_PROTOBUF, threadFactory,
						"dataservicesCdrProtobufPublisher", log));
			}
		} else {
			if (null != existingProtobuf) {
				log.info("Disabling Protobuf Dataservices publisher in CDR");
				callLog.setProtobufDataServicesPublisher(null);
				existingProtobuf.shutdown();
			}
		}
	}

	/**
	 * Reloads the agent state data services publisher configuration.
	 */
	void reloadAgentStateDataServicesPublisher() {
		boolean featureEnabled = isDataServicesEnabled();
		// This changes state only when the flag and the publisher disagree; when they already
		// match, nothing happens.
		if (!featureEnabled && agentStatePublisherService.isEnabled()) {
			log.info("Disabling Avro Dataservices publisher for AgentStates");
			agentStatePublisherService.disablePublisher();
		} else if (featureEnabled && !agentStatePublisherService.isEnabled()) {
			log.info("Enabling Avro Dataservices publisher for AgentStates");
			agentStatePublisherService.enablePublisher();
		}
	}

	/**
	 * see {@link CallCenterService#reloadAgentStateDataServicesPublisher()}
 	 * @return the agent state publisher service
	 */
	public AgentStatePublisherService getAgentStateDataServicesPublisher() {
		return agentStatePublisherService;
	}

	/**
	 * Reloads the Config Event data services publisher configuration.
	 */
	void reloadConfigEventsDataServicesPublisher() {
		// Always shut down the publisher service and initialize it again if data services are enabled.
		configEventsPublisherService.shutdown();
		if (isDataServicesEnabled()) {
			configEventsPublisherService.initialize(providerId, threadFactory);
		}
	}

	private boolean isDataServicesEnabled() {
		// This reads flag 58 through the domain's partition. The CDR reload reads the same bit
		// through partLocal directly.
		long flags = domainLocal.getPartition().getAccount().getExtents().getFlags();
		return FlagsUtil.isSet(flags, 58);
	}

	public String getDomainHoldMusic() {
		return holdMusic;
	}
}
