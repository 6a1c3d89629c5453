package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallAttachedData;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.TaskId;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CallExpiredException;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.notification.messages.AgentMessage;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentPermissionException;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.DispositionInfoImpl;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.CallNotFoundException;
import com.syratec.inf.interfaces.DNCNumberException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import javax.ejb.ObjectNotFoundException;
import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.CallNotInTimeException;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.MakeCallException;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.RecordingException;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.StationConnectException;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.interfaces.agent.AgentGroupValue;
import com.syratec.cc.interfaces.agent.AgentPromptValue;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.interfaces.agent.CampaignDispositionsInfo;
import com.syratec.cti.verint.SessionRecordingException;
import com.syratec.cti.verint.ris.ContentType;
import com.syratec.inf.acct.interfaces.InsufficientFundsException;
import com.syratec.inf.acct.interfaces.PSTNBillRateNotFoundException;
import com.syratec.inf.interfaces.CRMAmbiguityException;
import com.syratec.inf.interfaces.MultipleCRMLookupException;
import java.util.TimeZone;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.apache.commons.collections15.Transformer;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.CrmCriteriaLegacyConverter;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallLookupResult;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.util.Pair;
import java.io.FileNotFoundException;
import java.util.AbstractMap;
import javax.xml.bind.JAXBException;
import org.apache.commons.collections.CollectionUtils;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.cm.PromptPlayerParams;
import com.syratec.cc.cm.RecordingPlayerParams;
import com.syratec.cc.interfaces.AgentConfig;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.cc.interfaces.CallLoggingSettings;
import com.syratec.cc.interfaces.CampaignNotRunningException;
import com.syratec.cc.interfaces.DontLogMyArgs;
import com.syratec.cc.interfaces.EndOfPreviewingOption;
import com.syratec.cc.interfaces.L360Settings;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.PromptLocal;
import com.syratec.cc.interfaces.PromptLocalHome;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.agent.AgentCampaignProfileValue;
import com.syratec.cc.interfaces.agent.AgentManualCallsConfig;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.ContactLookupCriteria;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.LookupCRMSessionsOption;
import com.syratec.inf.interfaces.OutOfHardwareResources;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.FileUtils;
import java.io.IOException;
import java.security.AccessControlException;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.gast.AgentPresence;
import com.syratec.inf.interfaces.CRMValue;
import com.syratec.inf.interfaces.DomainValue;
import com.syratec.inf.station.StationType;
import com.syratec.util.StrUtils;
import java.io.ObjectStreamException;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.gast.AgentPresenceUtils;
import org.slf4j.Logger;
import com.syratec.cc.app.AppSessionPreliminaryDisposition;
import org.aspectj.runtime.internal.AroundClosure;
import com.syratec.inf.interfaces.ConsultCallNotFound;
import com.syratec.inf.interfaces.TransferedCallNotFound;
import com.syratec.cc.interfaces.ConferenceException;
import com.syratec.cc.interfaces.RecordingInProgressException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupPromptValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cti.verint.SessionRecordingManagement;
import com.syratec.cti.verint.Verint;
import com.syratec.inf.interfaces.RecordUtil;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.RemovedCustomerEventValue;
import com.syratec.inf.interfaces.UserMainLocal;
import com.google.common.collect.ImmutableList;
import java.util.EnumSet;
import com.syratec.cc.interfaces.ActiveCallInfo;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.inf.IssueLoggerUtils;
import com.syratec.inf.WebAgentUtils;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import java.util.function.Consumer;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.utils.DomainConfig;

public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

	// Join point static parts are set up before any other static state.
	static {
		// This must stay the first static initializer. The join point fields below have to be
		// populated before any method that builds a JoinPoint can run.
		ajc$preClinit();
	}

	private static final int DEF_CALL_SESSIONS_LIMIT = 1000;
	private static final String AGENT_CONFIGURATION_ROOT_PATH = "com.syratec.cc.spi.CCAgentSessionImpl";
	/**
	 * The config home is supplied lazily through a lambda, so no lookup happens when the class is
	 * initialized. The lookup happens when a cached value is first loaded.
	 */
	private static final VccConfig VCC_AGENT_CONFIG = new VccConfig(
			AGENT_CONFIGURATION_ROOT_PATH, () -> LocalHomes.getVccConfigHome(false));

	/**
	 * 5 minutes is 300000 ms. Both cached config values share this timeout.
	 */
	private static final long CACHE_EXPIRATION_TIMEOUT_MSEC =
			TimeUnit.MINUTES.toMillis(5);

	/**
	 * The limit is re-read from configuration at most once every five minutes. A config change can
	 * take up to that long to apply, and it falls back to 1000 if the property is unset.
	 */
	private static final CachedValue<Integer> CALL_SESSIONS_LIMIT = new CachedValue<>(
			CACHE_EXPIRATION_TIMEOUT_MSEC,
			() -> VCC_AGENT_CONFIG.getIntProperty(
					"callSessionsLimit", DEF_CALL_SESSIONS_LIMIT));
	private static final String DEF_CONNECTIVITY_TEST_URL = "https://connectivity-test.example/cat";
	/**
	 * This is cached the same way as the call session limit, and it uses the default URL when no
	 * property is set.
	 */
	private static final CachedValue<String> CONNECTIVITY_TEST_URL = new CachedValue<>(
			CACHE_EXPIRATION_TIMEOUT_MSEC,
			() -> VCC_AGENT_CONFIG.getStringProperty(
					"connectivityTestUrl", DEF_CONNECTIVITY_TEST_URL));

	/**
	 * This lock guards callLeg. Reads and writes of callLeg should hold it.
	 */
	private final Object callLegMutex = new Object();

	/**
	 * This is volatile because it can be read from threads other than the one that sets it. The
	 * constructor resets it to false.
	 */
	private volatile boolean wasRecorded;

	/**
	 * This starts as true for every new session instance.
	 */
	private boolean virginSession = true;

	private Call callLeg;

	/**
	 * This is a LinkedList with no built-in synchronization, so callers must coordinate their own
	 * access.
	 */
	private final List<CallSession> callSessions = new LinkedList<>();

	/**
	 * This is read once from a system property at class initialization, with a default of 10
	 * seconds. Changing the property afterwards has no effect until the class is reloaded.
	 */
	private static int LOGOUT_LOCK_WAIT_TIME_SEC = PropUtil.getSystemPropertyInt("com.syratec.cc.spi.logoutLockWaitTimeSec", Integer.valueOf(10));

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;
	private static JoinPoint.StaticPart ajc$tjp_51;
	private static JoinPoint.StaticPart ajc$tjp_52;
	private static JoinPoint.StaticPart ajc$tjp_53;
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;
	private static JoinPoint.StaticPart ajc$tjp_61;
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_63;
	private static JoinPoint.StaticPart ajc$tjp_64;
	private static JoinPoint.StaticPart ajc$tjp_65;
	private static JoinPoint.StaticPart ajc$tjp_66;
	private static JoinPoint.StaticPart ajc$tjp_67;
	private static JoinPoint.StaticPart ajc$tjp_68;
	private static JoinPoint.StaticPart ajc$tjp_69;
	private static JoinPoint.StaticPart ajc$tjp_70;
	private static JoinPoint.StaticPart ajc$tjp_71;
	private static JoinPoint.StaticPart ajc$tjp_72;
	private static JoinPoint.StaticPart ajc$tjp_73;
	private static JoinPoint.StaticPart ajc$tjp_74;
	private static JoinPoint.StaticPart ajc$tjp_75;
	private static JoinPoint.StaticPart ajc$tjp_76;
	private static JoinPoint.StaticPart ajc$tjp_77;
	private static JoinPoint.StaticPart ajc$tjp_78;
	private static JoinPoint.StaticPart ajc$tjp_79;
	private static JoinPoint.StaticPart ajc$tjp_80;
	private static JoinPoint.StaticPart ajc$tjp_81;
	private static JoinPoint.StaticPart ajc$tjp_82;
	private static JoinPoint.StaticPart ajc$tjp_83;
	private static JoinPoint.StaticPart ajc$tjp_84;
	private static JoinPoint.StaticPart ajc$tjp_85;
	private static JoinPoint.StaticPart ajc$tjp_86;
	private static JoinPoint.StaticPart ajc$tjp_87;
	private static JoinPoint.StaticPart ajc$tjp_88;
	private static JoinPoint.StaticPart ajc$tjp_89;
	private static JoinPoint.StaticPart ajc$tjp_90;
	private static JoinPoint.StaticPart ajc$tjp_91;
	private static JoinPoint.StaticPart ajc$tjp_92;
	private static JoinPoint.StaticPart ajc$tjp_93;
	private static JoinPoint.StaticPart ajc$tjp_94;
	private static JoinPoint.StaticPart ajc$tjp_95;
	private static JoinPoint.StaticPart ajc$tjp_96;
	private static JoinPoint.StaticPart ajc$tjp_97;
	private static JoinPoint.StaticPart ajc$tjp_98;
	private static JoinPoint.StaticPart ajc$tjp_99;
	private static JoinPoint.StaticPart ajc$tjp_100;
	private static JoinPoint.StaticPart ajc$tjp_101;
	private static JoinPoint.StaticPart ajc$tjp_102;
	private static JoinPoint.StaticPart ajc$tjp_103;
	private static JoinPoint.StaticPart ajc$tjp_104;
	private static JoinPoint.StaticPart ajc$tjp_105;
	private static JoinPoint.StaticPart ajc$tjp_106;
	private static JoinPoint.StaticPart ajc$tjp_107;
	private static JoinPoint.StaticPart ajc$tjp_108;
	private static JoinPoint.StaticPart ajc$tjp_109;
	private static JoinPoint.StaticPart ajc$tjp_110;
	private static JoinPoint.StaticPart ajc$tjp_111;
	private static JoinPoint.StaticPart ajc$tjp_112;
	private static JoinPoint.StaticPart ajc$tjp_113;
	private static JoinPoint.StaticPart ajc$tjp_114;
	private static JoinPoint.StaticPart ajc$tjp_115;
	private static JoinPoint.StaticPart ajc$tjp_116;
	private static JoinPoint.StaticPart ajc$tjp_117;
	private static JoinPoint.StaticPart ajc$tjp_118;

	@Override
	protected String getRole() {
		return "Agent";
	}

	@Override
	protected void notifyUserStationDisconnected() {
		// Message code 12 is published with this session's user id and a null payload.
		ccs.getPublishingService().publishMessage(new AgentMessage(12, getUserId(), null));
	}

	public CCAgentSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs) throws RemoteException, ServerLoginException
	{
		super(sessionID, props, ccs);
		// This overrides the session type set by the superclass constructor. It must come after
		// super(...).
		this.sessionType = "Agent";
		wasRecorded = false;
	}

	// Each public operation below runs its body through UIClientLogger's around advice,
	// which also logs any exception before it is rethrown.
	@Override
	public void onReplacedOtherSession() {
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
		try {
			onReplacedOtherSession_aroundBody1$advice(this, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void logoutUnchecked(long reasonId) {
		// The primitive reasonId is boxed so it can be carried in the join point's argument list.
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, Conversions.longObject(reasonId));
		try {
			logoutUnchecked_aroundBody3$advice(this, reasonId, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean ready() {
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
		try {
			// The advice returns an Object, so the boolean result is unboxed here.
			return Conversions.booleanValue(ready_aroundBody5$advice(this, point, UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public UserInfo getUserInfo() {
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		try {
			return (UserInfo) getUserInfo_aroundBody7$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * The five arguments are boxed into an array in declaration order. The join point exposes them
	 * in that order, so any reordering must match the advice call.
	 */
	public StateUpdate changeReadyState(boolean callReady, boolean vmReady, long reasonId,
			boolean immediately, StateUpdateSource source) {
		// The array length must equal the number of parameters captured for this join point.
		Object[] args = new Object[5];
		args[0] = Conversions.booleanObject(callReady);
		args[1] = Conversions.booleanObject(vmReady);
		args[2] = Conversions.longObject(reasonId);
		args[3] = Conversions.booleanObject(immediately);
		args[4] = source;
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, args);
		try {
			// Any Throwable from the advice is logged by the aspect and then rethrown unchanged.
			return (StateUpdate) changeReadyState_aroundBody9$advice(this, callReady, vmReady, reasonId, immediately, source,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public StateUpdate changeReadyState(boolean callReady, boolean vmReady, long reasonId) {
		Object[] args = new Object[3];
		args[0] = Conversions.booleanObject(callReady);
		args[1] = Conversions.booleanObject(vmReady);
		args[2] = Conversions.longObject(reasonId);
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, args);
		try {
			return (StateUpdate) changeReadyState_aroundBody11$advice(this, callReady, vmReady, reasonId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public StateUpdate changeReadyStateImmediately(boolean callReady, boolean vmReady, long reasonId) {
		Object[] args = new Object[3];
		args[0] = Conversions.booleanObject(callReady);
		args[1] = Conversions.booleanObject(vmReady);
		args[2] = Conversions.longObject(reasonId);
		JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, args);
		try {
			return (StateUpdate) changeReadyStateImmediately_aroundBody13$advice(this, callReady, vmReady, reasonId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public StateUpdate changeReadyStateAtEndOfCall(boolean callReady, boolean vmReady, long reasonId) {
		Object[] args = new Object[3];
		args[0] = Conversions.booleanObject(callReady);
		args[1] = Conversions.booleanObject(vmReady);
		args[2] = Conversions.longObject(reasonId);
		JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, args);
		try {
			return (StateUpdate) changeReadyStateAtEndOfCall_aroundBody15$advice(this, callReady, vmReady, reasonId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> setActiveSkills(Collection<Long> activeSkills) {
		// The caller's collection is passed to the join point as it is.
		JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, activeSkills);
		try {
			return (Collection<Long>) setActiveSkills_aroundBody17$advice(this, activeSkills, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void logBadJmsConnection()
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
		try {
			logBadJmsConnection_aroundBody19$advice(this, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public String[] getNumberNames() {
		JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this);
		try {
			return (String[]) getNumberNames_aroundBody21$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void requestTestCall() throws Exception {
		JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this);
		try {
			requestTestCall_aroundBody23$advice(this, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void taskAccepted(TaskId taskId, long offerId, boolean playTone, boolean placeOnHold)
		throws CallExpiredException, CallerDisconnectedException
	{
		Object[] args = new Object[4];
		args[0] = taskId;
		args[1] = Conversions.longObject(offerId);
		args[2] = Conversions.booleanObject(playTone);
		args[3] = Conversions.booleanObject(placeOnHold);
		// The index order here (taskId, offerId, playTone, placeOnHold) matches the parameter
		// order of the method.
		JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, args);
		try {
			taskAccepted_aroundBody25$advice(this, taskId, offerId, playTone, placeOnHold, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void taskRejected(TaskId taskId, long offerId)
		throws CallExpiredException, CallerDisconnectedException
	{
		// Two arguments go straight to makeJP, so no array is needed.
		JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, taskId, Conversions.longObject(offerId));
		try {
			taskRejected_aroundBody27$advice(this, taskId, offerId, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void callDisconnected(String callSessionId)
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, callSessionId);
		try {
			callDisconnected_aroundBody29$advice(this, callSessionId, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	private void setCallAttachedVariables( String callSessionId, Map<Long, SecureValue> variables, boolean fromUI ) {
		// A null map is ignored with no error and no lookup of a CDR session.
		if( variables == null ) {
			return;
		}

		// Variables coming from the UI may only touch positive ids.
		if( fromUI ) {
			// Copy before filtering so the caller's map is never modified. Only the copy that is
			// passed on loses its entries.
			Map<Long, SecureValue> forSnapshot = new HashMap<>(variables);
			// Drops every entry whose key is zero or negative. For example, keys {-3, 0, 7} leave
			// only 7. Non-UI callers skip this step, so they can set any id.
			forSnapshot.keySet().removeIf( key -> key <= 0L );
			variables = forSnapshot;
		}

		CDRSession cdrSession = getActiveCDRSession(callSessionId);

		// If the call session has no active CDR session, the variables are dropped without any log
		// entry. setCallAttachedText logs in the same situation.
		if( cdrSession != null ) {
			cdrSession.setCallAttachedVariables(variables);
		}
	}

	@Override
	public void setCallAttachedData(String callSessionId, CallAttachedData callAttachedData ) {
		JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, callSessionId, callAttachedData);
		try {
			setCallAttachedData_aroundBody31$advice(this, callSessionId, callAttachedData, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}


	private void setCallAttachedText( String callSessionId, String attachedText ) {
		// The access check runs before the lookup, so a rejected caller never reaches the CDR
		// session. setCallAttachedVariables makes no such check itself.
		checkAccessSession();
		CDRSession cdrSession = getActiveCDRSession(callSessionId);
		// A missing CDR session ends the call with an info log and no exception.
		if( cdrSession == null ) {
			log.info("Could not find active cdr session to set call customer data");
			return;
		}
		// This logs the full attached text at info level, together with the CDR session UUID.
		log.info("Set Call Attached Text for callID "+callSessionId+" to "+attachedText+" in session "+cdrSession.getUUID());
		cdrSession.setCallAttachedText(attachedText);
	}

    /**
     * Package-private so tests can call it directly. Unlike the public operations, it runs without
     * the logging advice.
     */
    @VisibleForTesting
    void setCallWorksheet(String callSessionId, CallAttachedData.Worksheet cw){
        // The session is checked before any worksheet data is read or the CDR session is looked
        // up.
        checkAccessSession();
        WorksheetInfo wi = new WorksheetInfo();

        // A null worksheet still produces a WorksheetInfo. It has no user, campaign or answers,
        // and it is stored like any other.
        if (cw != null) {
            wi.setUserId(userId);
            wi.setStartTimestamp(cw.getStartTimestamp());
            wi.setDuration(cw.getDuration());
            wi.setCampaignId(cw.getCampaignId());
            wi.setAnswers(filterAnswersByCampaignId(cw.getAnswers(), cw.getCampaignId()));
            wi.setFinished(cw.isFinished());
        }

        // This lookup runs after the WorksheetInfo is built. With no active CDR session nothing is
        // stored and the method returns without an error.
        CDRSession cdrSession = getActiveCDRSession(callSessionId);
        if (cdrSession == null) {
            log.info("Could not find active cdr session to set call worksheet");
            return;
        }

        log.info("Set Worksheet for callID " + callSessionId + " to " + wi + " in session " + cdrSession.getUUID());

        // Reuse the id of the first existing agent worksheet with the same campaign id, so
        // setWorksheet replaces that entry instead of adding a second one. If none matches, the id
        // stays unset.
        cdrSession.getWorksheets(WorksheetInfo.WorksheetType.AGENT)
                .stream()
                .filter(w -> w.getCampaignId() == wi.getCampaignId())
                .findFirst()
                .ifPresent(w -> wi.setId(w.getId()));

        cdrSession.setWorksheet(wi);
    }

    /**
     * Keeps only the answers whose question id belongs to the campaign's question list. For
     * example, if campaign 7 has questions {10, 11} and the answers are {10:"a", 12:"b"}, the
     * result is {10:"a"}, and 12 is logged as ignored. The returned map is always a new map, never
     * the input.
     */
    private HashMap<Long, String> filterAnswersByCampaignId(Map<Long, String> answers, long campaignId) {
        PDCampaignValue campaign = ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
        // If the campaign is not in the cache, the set is empty, so every answer is dropped and
        // each one gets its own warning.
        Set<Long> questionIds = (campaign == null) ? Collections.emptySet() : Arrays.stream(campaign.getPDQuestions()).map(PDQuestionValue::getId).collect(Collectors.toSet());

        HashMap<Long, String> result = new HashMap<>();

        answers.forEach((questionId, answer) -> {
            if (questionIds.contains(questionId)) {
                result.put(questionId, answer);
            } else {
                // Dropped answers are only logged; the caller is not told.
                log.warn("Ignored worksheet questionId=" + questionId + " which is unrelated to campaignId=" + campaignId);
            }
        });

        return result;
    }

	/**
	 * Every wrapper below follows this pattern. It builds a join point from the static part and
	 * the arguments, then runs the body through the UIClientLogger advice. Any Throwable is
	 * reported to the logger's after-throwing handler and then rethrown unchanged.
	 */
	public void setCallComments(String callSessionId, CommentsInfo commentInfo) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, callSessionId, commentInfo);
		try {
			setCallComments_aroundBody33$advice(this, callSessionId, commentInfo, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public ArrayList<CommentsInfo> getComments(String callSessionId) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, callSessionId);
		try {
			return (ArrayList<CommentsInfo>) getComments_aroundBody35$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setCallCRMId(String callSessionId, Long crmId) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, callSessionId, crmId);
		try {
			setCallCRMId_aroundBody37$advice(this, callSessionId, crmId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void updateRecordState(String callSessionId, long disposition, long timeout) {
		// Primitive arguments are boxed into an Object array so the join point can expose them to
		// the advice.
		Object[] args = new Object[] {callSessionId, Conversions.longObject(disposition), Conversions.longObject(timeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, args);
		try {
			updateRecordState_aroundBody39$advice(this, callSessionId, disposition, timeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void taskDispositioned(TaskId taskId, long disposition, long timeout) {
		Object[] args = new Object[] {taskId, Conversions.longObject(disposition), Conversions.longObject(timeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, args);
		try {
			taskDispositioned_aroundBody41$advice(this, taskId, disposition, timeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	public Call getCallLeg(String callId) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, callId);
		try {
			return (Call) getCallLeg_aroundBody43$advice(this, callId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Extend current call for extended call timeout
	 */
	@Override
	public void extendCall() throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this);
		try {
			extendCall_aroundBody45$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void cancelExtendCall(String callSessionId, Long campaignId, long remainingTime) throws Exception {
		Object[] args = new Object[] {callSessionId, campaignId, Conversions.longObject(remainingTime)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, args);
		try {
			cancelExtendCall_aroundBody47$advice(this, callSessionId, campaignId, remainingTime, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void placeCallOnHold(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, callSessionId);
		try {
			placeCallOnHold_aroundBody49$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void takeCallOffHold(String callSessionId) throws CallNotFoundException, Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, callSessionId);
		try {
			takeCallOffHold_aroundBody51$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void parkCall(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, callSessionId);
		try {
			parkCall_aroundBody53$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	// no-op
	@Deprecated
	private void log(Object... args){}

	private void checkDNCAddress(Address address) throws DNCNumberException {
		// Only external addresses are checked, and only when the address asks for a DNC check.
		// Other types always pass.
		if (address.getType() == Address.Type.EXTERNAL) {
			Address.External external = address.getExternal();
			if(external.isCheckDNC() && ccs.getConfigManager().isNumberInDnc(external.getNumber())){
				log.warn("Check address on DNC: number " + external.getNumber() + " is in dnc list");
				throw new DNCNumberException();
			}
		}
	}

	private boolean shouldTransferToIVR(int callType, Long campaignId, Long disposition) {
		// Only call types 1, 5 and 7 can qualify. The result is true when the disposition for this
		// campaign has either a voice message IVR or a prompt configured. An unknown disposition
		// gives false.
		if (1 == callType || 5 == callType || 7 == callType) {
			DispositionInfoImpl di = ccs.getConfigManager().getDispositionManager().getDispositionInfoImpl(campaignId, disposition);
			if (di != null) {
				PDDispositionFullValue fv = di.getPDDispositionFullValue();
				return (fv.getIvrForLeaveVoiceMessage() != null || fv.getPromptForLeaveVoiceMessage() != null);
			}
		}
		return false;
	}

	@Override
	public void transferParkedCall(TaskId taskId, Address address, int timeout, Long disposition, long dispTimeout) throws Exception
	{
		// The int timeout and long dispTimeout are boxed; the Long disposition is passed as is and
		// may be null.
		Object[] args = new Object[] {taskId, address, Conversions.intObject(timeout), disposition, Conversions.longObject(dispTimeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, args);
		try {
			transferParkedCall_aroundBody55$advice(this, taskId, address, timeout, disposition, dispTimeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transfer(TaskId taskId, Address address, int timeout, boolean warm, Long disposition, long dispTimeout) throws Exception {
		Object[] args = new Object[] {taskId, address, Conversions.intObject(timeout), Conversions.booleanObject(warm), disposition, Conversions.longObject(dispTimeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, args);
		try {
			transfer_aroundBody57$advice(this, taskId, address, timeout, warm, disposition, dispTimeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    private void transferEx(TaskId taskId, Address address, int timeout, boolean internal,
                                Long disposition, long dispositionTimeout) throws Exception {
		log("transfer", taskId, address, timeout, internal, disposition);
		
        // Order matters here. The session access check runs first, then the DNC check, then the
        // permission check, and all three run before any call manager request. A DNC number is
        // therefore rejected even when the agent lacks transfer permission.
        checkAccessSession();
        checkDNCAddress(address);
		checkTransferPerm(address.getType());
		// An internal (warm) transfer always runs with timeout 0. A nonzero value is only logged
		// and then discarded.
		if (internal) {
			if (timeout != 0) {
				log.warn("call queue timeout will be ignored for internal warm transfer");
			}
			timeout = 0;
		}
        String callSessionId = taskId.getCallSessionId();
        // A type with no case here does nothing, and the method returns normally.
        switch (address.getType()) {
            case EXTERNAL: {
                // The limitations check applies only to transfers to an external number.
                checkLimitations();
				Address.External external = address.getExternal();
                ccs.getCallManager().transferTo3rdParty(
					sessionID, callSessionId, userId, external.getNumber(), internal, disposition, timeout, dispositionTimeout, external.getUcSipTrunk());
                break;
            }
                case AGENT: {
				Address.Agent agent = address.getAgent();
				ccs.getCallManager().transferToAgent(
					this, callSessionId, userId, agent.getAgentId(), timeout, agent.isRecordVoicemail(), internal, agent.dontWaitIfBusy());
				break;
            }
                case SKILLS: {
				Address.Skills skills = address.getSkills();
                ccs.getCallManager().transferToSkills(
					this, callSessionId, userId, skills.getSkills(), timeout, skills.isRecordVoicemail(), internal, skills.dontWaitIfBusy());
                break;
            }
            case CALL: {
				// A null disposition is replaced by -23 because transferToCall takes a primitive
				// long. Only the EXTERNAL and CALL branches forward the disposition and its
				// timeout; AGENT, SKILLS and CAMPAIGN ignore them.
				long disp = (disposition == null) ? -23 : disposition;
				Address.Call callTo = address.getCall();
				ccs.getCallManager().transferToCall(callSessionId, callTo.getCallSessionId(), userId, disp, dispositionTimeout);
                break;
            }
            case CAMPAIGN: {
				Address.Campaign campaign = address.getCampaign();
				ccs.getCallManager().transferToCampaign(userId, callSessionId, campaign.getCampaignID(), internal);
                break;
            }
        }
	}

	// Here we are checking whether the agent is allowed to make transfer according to his permissions:
	private void checkTransferPerm(Address.Type type)
			throws ObjectNotFoundException, AgentPermissionException
	{
		// A user missing from the cache fails with ObjectNotFoundException before any flag is
		// read.
		UserValue user = ccs.getObjectsManager().getCache().getUsers().findById(userId);
		if (null == user) {
			throw new ObjectNotFoundException("Unable to find user by id " + userId);
		}

		boolean[] agentPerms = user.getFlags();
		String errorMessage = null;

		// Each address type checks its own flag index. CALL and any other type not listed fall
		// through to default, which only logs, so they are never refused here.
		switch (type) {
			case EXTERNAL:
				if (!FlagsUtil.isSet(agentPerms, 105)) {
					errorMessage = "You do not have permission for transfer to external number.";
				}
				break;
			case AGENT:
				if (!FlagsUtil.isSet(agentPerms, 92)) {
					errorMessage = "You do not have permission for transfer to agent.";
				}
				break;
			case SKILLS:
				if (!FlagsUtil.isSet(agentPerms, 93)) {
					errorMessage = "You do not have permission for transfer to skill.";
				}
				break;
			case CAMPAIGN:
				if (!FlagsUtil.isSet(agentPerms, 97)) {
					errorMessage = "You do not have permission for transfer to campaign.";
				}
				break;
			default:
				log.warn("Unexpected type of call");
		}

		// Only a missing flag raises an error, and the message sent to the agent is the
		// type-specific one set above.
		if (errorMessage != null) {
			log.info("Agent #" + userId + " does not have permission to make a call.");
			throw new AgentPermissionException(errorMessage);
		}
	}

	@Override
	public void transferComplete(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, callSessionId);
		try {
			transferComplete_aroundBody59$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transferCancel(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, callSessionId);
		try {
			transferCancel_aroundBody61$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void retrieveCall(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, callSessionId);
		try {
			retrieveCall_aroundBody63$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CallInfo conferenceIn(String callSessionId, Address address, boolean warm, boolean sendCallerInfo)
			throws Exception {
		Object[] args = new Object[] {callSessionId, address, Conversions.booleanObject(warm), Conversions.booleanObject(sendCallerInfo)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, args);
		try {
			return (CallInfo) conferenceIn_aroundBody65$advice(this, callSessionId, address, warm, sendCallerInfo, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	private void checkConferenceInPerm(Address.Type type) throws Exception {
		// Same lookup rule as for transfers: a missing user fails before any flag is read.
		UserValue user = ccs.getObjectsManager().getCache().getUsers().findById(userId);
		if (null == user) {
			throw new ObjectNotFoundException("Unable to find user by id " + userId);
		}

		boolean[] agentPerms = user.getFlags();
		String errorMessage = null;

		// The conference flag indices differ from the transfer ones, so the two permissions are
		// granted independently.
		switch (type) {
			case EXTERNAL:
				if (!FlagsUtil.isSet(agentPerms, 106)) {
					errorMessage = "You do not have permission to add external number to conference.";
				}
				break;
			case AGENT:
				if (!FlagsUtil.isSet(agentPerms, 94)) {
					errorMessage = "You do not have permission to add agent to conference.";
				}
				break;
			case SKILLS:
				if (!FlagsUtil.isSet(agentPerms, 95)) {
					errorMessage = "You do not have permission to add skill to conference.";
				}
				break;
			case CAMPAIGN:
				if (!FlagsUtil.isSet(agentPerms, 99)) {
					errorMessage = "You do not have permission to add cmpaign to conference.";
				}
				break;
			default:
				log.warn("Unexpected type of call");
		}

		// A refusal here is thrown as a plain Exception carrying the message, not as
		// AgentPermissionException as in the transfer check.
		if (errorMessage != null) {
			log.info("Agent #" + userId + " does not have permission to make a call.");
			throw new Exception(errorMessage);
		}
	}

	@Override
	public void completeConference(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, callSessionId);
		try {
			completeConference_aroundBody67$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void addCallToConference(String callSessionId, String callSessionIdToAdd) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, callSessionId, callSessionIdToAdd);
		try {
			addCallToConference_aroundBody69$advice(this, callSessionId, callSessionIdToAdd, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Turns a user into a value of type T. The domain time zone is passed in with each user so
	 * that implementations never look it up themselves.
	 */
	protected interface UserTransformer<T>
	{
		T transform(UserValue user, TimeZone domainTimeZone);
	}

	/**
	 * The public methods below all follow one pattern. They build an AspectJ JoinPoint from this
	 * object and the call arguments, then run the body through the UIClientLogger advice. Any
	 * Throwable is passed to the logger's after-throwing handler and then rethrown unchanged, so
	 * callers see the original exception type. The logger only observes failures and never
	 * swallows them.
	 */
	@Override
	public void makeCall(final Address address, final Long campaignId, final MakeCallReason reason)
	        throws MakeCallException, StationConnectException, InsufficientFundsException, CallNotInTimeException,
	        CRMAmbiguityException, DNCNumberException, ObjectNotFoundException, MultipleCRMLookupException,
	        PSTNBillRateNotFoundException
	{
		// The argument slots follow the parameter order: address, campaignId, reason. The logger
		// reads arguments from the join point by position, so keep this order if the signature
		// changes.
		final Object[] args = new Object[3];
		args[0] = address;
		args[1] = campaignId;
		args[2] = reason;
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_63, this, this, args);
		try
		{
			makeCall_aroundBody127$advice(this, address, campaignId, reason, joinPoint, UIClientLogger.aspectOf(),
			        null, joinPoint);
		}
		catch (final Throwable e)
		{
			// Reports the failure before rethrowing. If this handler itself throws, that exception
			// replaces the original one.
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<Long> getAvailableCampaigns() throws FinderException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this);
		try
		{
			// The advice returns Object, so the result is cast back to the raw Collection type. A
			// mismatch would only show up later, when callers read the elements.
			return (Collection) getAvailableCampaigns_aroundBody89$advice(this, joinPoint, UIClientLogger.aspectOf(),
			        null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Reaches the objects cache through the controller's objects manager on every call; the cache
	 * is not held in a field.
	 */
	private CCObjectsCache getCache()
	{
		return ccs.getObjectsManager().getCache();
	}

	@Override
	public Collection<AgentCampaignValue> getCampaigns()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_45, this, this);
		try
		{
			return (Collection) getCampaigns_aroundBody91$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Wraps a UserTransformer as a commons-collections Transformer. The domain time zone is read
	 * once, when this method is called, and every user transformed later gets that same value. A
	 * transformer kept after the domain zone changes keeps using the old zone, so create a new one
	 * per batch rather than caching it.
	 */
	protected <T> Transformer<UserValue, T> createUserTransformer(final UserTransformer<T> userTransformer)
	{
		final TimeZone domainTimeZone = getDomainTimeZone();

		return user -> (T) _lambda$createUserTransformer$9(userTransformer, domainTimeZone, user);
	}

	/**
	 * Returns the ID of the user's time zone, such as "America/Chicago", or null. Null comes back
	 * both when getTimeZone yields no zone and when it throws any Exception. The failure is logged
	 * as a warning with only the user id; the exception itself is not logged. A null user is not
	 * guarded: it fails in getTimeZone, and then again at user.getId() inside the catch block.
	 */
	protected String getUserTimeZone(final UserValue user, final TimeZone domainTZ)
	{
		try
		{
			final TimeZone tz = getTimeZone(user, domainTZ);

			return tz == null ? null : tz.getID();
		}
		catch (final Exception exc)
		{
			log.warn("Failed to get time zone for user " + user.getId());
			return null;
		}
	}

	@Override
	public Collection<AgentGroupValue> getAgentGroups()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_52, this, this);
		try
		{
			return (Collection) getAgentGroups_aroundBody105$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AgentCAVValue> getCAVs()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this);
		try
		{
			return (Collection) getCAVs_aroundBody103$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public byte[] getScriptForCampaign(final Long campaignId) throws FinderException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_53, this, this, campaignId);
		try
		{
			return (byte[]) getScriptForCampaign_aroundBody107$advice(this, campaignId, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CampaignDispositionsInfo getDispositionsForCampaign(final Long campaignId, final int campaignDispositionFlag)
	        throws FinderException
	{
		// The int flag is boxed with Conversions.intObject, because join point arguments must be
		// objects.
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_54, this, this, campaignId,
		        Conversions.intObject(campaignDispositionFlag));
		try
		{
			return (CampaignDispositionsInfo) getDispositionsForCampaign_aroundBody109$advice(this, campaignId,
			        campaignDispositionFlag, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<PDQuestionValue> getWorksheetForCampaign(final Long campaignId) throws FinderException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_55, this, this, campaignId);
		try
		{
			return (Collection) getWorksheetForCampaign_aroundBody111$advice(this, campaignId, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<Long> getConnectorsForCampaign(final Long campaignId) throws FinderException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_56, this, this, campaignId);
		try
		{
			return (Collection) getConnectorsForCampaign_aroundBody113$advice(this, campaignId, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AgentConnectorValue> getConnectors() throws FinderException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_57, this, this);
		try
		{
			return (Collection) getConnectors_aroundBody115$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AgentDispositionValue> getDispositions()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this);
		try
		{
			return (Collection) getDispositions_aroundBody95$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<SpeedDialLightValue> getSpeedDials()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this);
		try
		{
			return (Collection) getSpeedDials_aroundBody97$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AgentPromptValue> getPrompts()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this);
		try
		{
			return (Collection) getPrompts_aroundBody101$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AgentReasonCodeValue> getReasonCodes()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this);
		try
		{
			return (Collection) getReasonCodes_aroundBody99$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AgentUserValue> getUsers()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this);
		try
		{
			return (Collection) getUsers_aroundBody93$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<CallbackValue> getCallbacks() throws FinderException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_58, this, this);
		try
		{
			return (Collection) getCallbacks_aroundBody117$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<CallbackValue> getCallbacks(final long fromDate, final long toDate, final boolean includeCompleted)
	        throws FinderException
	{
		// The primitive arguments are boxed into the argument array in parameter order: fromDate,
		// toDate, includeCompleted.
		final Object[] args = new Object[3];
		args[0] = Conversions.longObject(fromDate);
		args[1] = Conversions.longObject(toDate);
		args[2] = Conversions.booleanObject(includeCompleted);
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_62, this, this, args);
		try
		{
			return (Collection) getCallbacks_aroundBody125$advice(this, fromDate, toDate, includeCompleted, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the Long produced by the advice for the added callback. The lookup and create
	 * failures are declared as FinderException and CreateException.
	 */
	@Override
	public Long addCallback(final CallbackValue callback) throws FinderException, CreateException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_59, this, this, callback);
		try
		{
			return (Long) addCallback_aroundBody119$advice(this, callback, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void updateCallback(final CallbackValue callback) throws FinderException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_61, this, this, callback);
		try
		{
			updateCallback_aroundBody123$advice(this, callback, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void removeCallback(final CallbackValue callback) throws FinderException, RemoveException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_60, this, this, callback);
		try
		{
			removeCallback_aroundBody121$advice(this, callback, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void registerCallSession(final CallSession callSession)
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, callSession);
		try
		{
			registerCallSession_aroundBody75$advice(this, callSession, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Not declared by CCAgentSession, but it still goes through the same logging advice as the
	 * interface methods.
	 */
	public List<CallSession> getCallSessions()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this);
		try
		{
			return (List) getCallSessions_aroundBody77$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Recording failures are reported separately: MaxSimultaneousRecordingsReachedException for
	 * the recording limit, and RecordingException otherwise. Both pass through the logger before
	 * reaching the caller.
	 */
	@Override
	public void startRecordingCall(final String callSessionId)
			throws RecordingException, MaxSimultaneousRecordingsReachedException
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, callSessionId);
		try
		{
			startRecordingCall_aroundBody79$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void stopRecordingCall(final String callSessionId)
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, callSessionId);
		try
		{
			stopRecordingCall_aroundBody81$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Maps the master flag to a server label: true gives "PRIMARY" and false gives "SECONDARY".
	 * There is no third outcome, so every non-master server is reported as "SECONDARY".
	 */
	static String verintServerName(final boolean isMaster)
	{
		return isMaster ? "PRIMARY" : "SECONDARY";
	}

	/**
	 * The three arguments are recorded in declaration order: callSessionId, contentType,
	 * requestor. Failures come out as SessionRecordingException after the logger has seen them.
	 */
	@Override
	public void pauseVerintCallRecording(final String callSessionId, final ContentType contentType, final String requestor)
			throws SessionRecordingException
	{
		final Object[] args = new Object[3];
		args[0] = callSessionId;
		args[1] = contentType;
		args[2] = requestor;
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, args);
		try
		{
			pauseVerintCallRecording_aroundBody83$advice(this, callSessionId, contentType, requestor, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Mirrors pauseVerintCallRecording with the same argument layout, so the two log entries can
	 * be matched up by argument position.
	 */
	@Override
	public void resumeVerintCallRecording(final String callSessionId, final ContentType contentType, final String requestor)
			throws SessionRecordingException
	{
		final Object[] args = new Object[3];
		args[0] = callSessionId;
		args[1] = contentType;
		args[2] = requestor;
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this, args);
		try
		{
			resumeVerintCallRecording_aroundBody85$advice(this, callSessionId, contentType, requestor, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AgentUserGroupValue> getAllSkills()
	{
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this);
		try
		{
			return (Collection) getAllSkills_aroundBody87$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
			        joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * The park flag is boxed into the last slot, after the two call session ids. The declared
	 * throws Exception lets any failure from the body reach the caller.
	 */
	@Override
	public void removeCallFromConference(final String callSessionId, final String callSessionIdToRemove, final boolean park)
			throws Exception
	{
		final Object[] args = new Object[3];
		args[0] = callSessionId;
		args[1] = callSessionIdToRemove;
		args[2] = Conversions.booleanObject(park);
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, args);
		try
		{
			removeCallFromConference_aroundBody71$advice(this, callSessionId, callSessionIdToRemove, park, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Runs in a fixed order: log the request, check access to the session, ask the conference
	 * controller to leave, then drop the active call leg. The access check comes before any
	 * controller call, so a rejected session never reaches the conference. The leg is dropped only
	 * after leaveConference returns normally; if the controller throws, the exception propagates
	 * and the active leg is left in place.
	 */
	protected void leaveConference_NR(final String callId, final Long dispId, final long timer, final String userDisposition)
			throws Exception
	{
		// Logs the raw arguments before the access check, so rejected attempts are still recorded.
		log("leaveConference",callId, dispId, timer, userDisposition);

		checkAccessSession();

		ccs.getConferenceController().leaveConference(callId, dispId, timer, userDisposition);

		dropActiveCallLeg();
	}

	/**
	 * Records four arguments: callID, disposition, dispTimeout (boxed as Long) and dispCallID. The
	 * work itself follows the same sequence as leaveConference_NR.
	 */
	@Override
	public void leaveConference(final String callID, final Long disposition, final long dispTimeout, final String dispCallID)
			throws Exception
	{
		final Object[] args = new Object[4];
		args[0] = callID;
		args[1] = disposition;
		args[2] = Conversions.longObject(dispTimeout);
		args[3] = dispCallID;
		final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, args);
		try
		{
			leaveConference_aroundBody73$advice(this, callID, disposition, dispTimeout, dispCallID, joinPoint,
			        UIClientLogger.aspectOf(), null, joinPoint);
		}
		catch (final Throwable e)
		{
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Rejects a call while another call is active on the same preview session. An empty call id
	 * means no call is active.
	 */
	private void checkPreview(Address number) throws
			MakeCallException {
		if (number.getExternal() != null) {
			final String previewSessionId = number.getExternal().getPreviewSessionId();
			if (previewSessionId != null) {
				final String callId = ccs.getCampaignController().getPreviewCallId(previewSessionId);
				// getPreviewCallId must return a non-null string here; a null would throw
				// NullPointerException.
				if (callId.length() > 0) {
					log.info("Cannot make call. There is another call on preview " + callId);
					throw new MakeCallException("Calls for this record are not allowed at the moment. Please try again later or switch to another record.", MakeCallException.MakeCallFailReason.PREVIEW_HAS_ACTIVE_CALL);
				}
			}
		}
	}

	/**
	 * Checks the user's per-destination permission flags and the graceful-mode rule. Callback,
	 * preview and queue-callback calls skip all of these checks.
	 */
	private void checkMakeCallPerm(Address.Type destination, MakeCallReason reason) throws
			ObjectNotFoundException, 
			MakeCallException {
		
		if (reason.getType() != MakeCallReason.Type.CALLBACK && 
				reason.getType() != MakeCallReason.Type.PREVIEW &&
				reason.getType() != MakeCallReason.Type.QUEUE_CALLBACK) { 
			// these call types are always allowed
			
			UserValue userV = 
				ccs.getObjectsManager().getCache().
					getUsers().findById(userId);
			// The user must be present in the objects cache. Otherwise the check fails with
			// ObjectNotFoundException instead of assuming permission.
			if (userV == null) {
				throw new ObjectNotFoundException(
					"Unable to find user by id " + userId);
			}
			boolean[] flags = userV.getFlags();
			switch (destination) {
				case EXTERNAL:
					if (!FlagsUtil.isSet(flags, 104)) {
						log.info("Agent #" + userId + " does not have permission" + 
								" to make a call.");
						throw new MakeCallException(
								"You do not have permission to make a call to external number.",
								MakeCallException.MakeCallFailReason.NO_PERMISSION); 
					}
					break;
				case AGENT:
					if (!FlagsUtil.isSet(flags, 102)) {
						log.info("Agent #" + userId + " does not have permission" + 
								" to make a call.");
						throw new MakeCallException(
								"You do not have permission to make a call to agent.",
								MakeCallException.MakeCallFailReason.NO_PERMISSION); 
					}
					break;
				case SKILLS:
					if (!FlagsUtil.isSet(flags, 101)) {
						log.info("Agent #" + userId + " does not have permission" + 
								" to make a call.");
						throw new MakeCallException(
								"You do not have permission to make a call to skill.",
								MakeCallException.MakeCallFailReason.NO_PERMISSION);  
					}
					break;
				// Destination types without a flag check are allowed through, with only a warning
				// logged.
				default:
					log.warn("Unexpected type of call");
					break;
			}
			
			// The graceful-mode rule applies only to the AGENT_PLUS and CRM-integration
			// application types, and is checked after the per-destination permission.
			AgentApplicationType appType = getApplicationType();
			if( (AgentApplicationType.AGENT_PLUS == appType || AgentApplicationType.CRM_INTEGRATIONS.contains(appType)) &&
					!doesGracefulModeAllowManualCalls_() ) {
				throw new MakeCallException("Manual calls are not allowed in graceful mode.", MakeCallException.MakeCallFailReason.IN_GRACEFUL_MODE);
			}
		}
	}

	/**
	 * Fills in the CRM record id for an external number when a multiple-record check is requested
	 * and no id is set yet. The Address is changed in place and then returned.
	 */
	private Address checkAndFillCRMid(Address number) throws MultipleCRMLookupException {
		if (number.getExternal() != null && number.getExternal().isCheckMultipleCRM()
				&& number.getExternal().getCRMRecordId() == null) {
			String phone = number.getExternal().getNumber();
			try {
				// The lookup is capped at 20 records; the code only needs to tell zero, one or
				// more matches apart.
				CRMLookupResult lookupResult = lookupCustomers(phone, null, 20);
				if (lookupResult.getRecords().size() == 1) {
					Long recordId = lookupResult.getRecords().iterator().next().getRecordID();
					number.getExternal().setCRMRecordId(recordId);
					number.getExternal().setCheckMultipleCRM(false);
					return number;
				}
				else if (lookupResult.getRecords().size() > 1) {
					// More than one match is passed to the caller, who must choose a record. The
					// check flag stays set on this path.
					throw new MultipleCRMLookupException(lookupResult);
				}
			}
			catch (FieldDoesNotExistException e) {
				log.error("checkMultipleCRMLookup fail", e);
			}
			catch (InfException e) {
				log.error("checkMultipleCRMLookup fail", e);
			}
			// When there is no match or the lookup fails, the check is switched off so the call
			// goes ahead without a record id. Lookup errors are logged, not rethrown.
			number.getExternal().setCheckMultipleCRM(false);
		}
		
		return number;
	}

	// The public calls below run through the UIClientLogger aspect, which also logs any thrown error.

	@Override
	public List<VoicemailValue> getPersonalVoicemails(Selector<VoicemailField> selector)
			throws DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this, selector);
		try {
			return (List) getPersonalVoicemails_aroundBody129$advice(this, selector, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			// A failure is reported to the aspect and then rethrown unchanged, so callers still
			// see the original exception.
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Pair<Integer, Integer> getPersonalVoicemailCount() throws DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this);
		try {
			return (Pair) getPersonalVoicemailCount_aroundBody131$advice(this, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void removePersonalVoicemail(long id)
			throws VoicemailNotFoundException,
			DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_66, this, this, Conversions.longObject(id));
		try {
			removePersonalVoicemail_aroundBody133$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public VoicemailValue updatePersonalVoicemail(long id, String newNumber, String newComment)
			throws VoicemailNotFoundException,
			DatabaseException {
		// Primitive arguments are boxed into the argument array so the aspect can record them as
		// objects.
		Object[] args = new Object[3];
		args[0] = Conversions.longObject(id);
		args[1] = newNumber;
		args[2] = newComment;
		JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this, args);
		try {
			return (VoicemailValue) updatePersonalVoicemail_aroundBody135$advice(this, id, newNumber, newComment, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public VoicemailValue clearPersonalVoicemailNewFlag(long id) throws VoicemailNotFoundException,
			DatabaseException {
		JoinPoint point = Factory.makeJP(ajc$tjp_68, this, this, Conversions.longObject(id));
		try {
			return (VoicemailValue) clearPersonalVoicemailNewFlag_aroundBody137$advice(this, id, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transferPersonalVoicemail(long voicemailId, Address toNumber) throws
			VoicemailNotFoundException, 
			DatabaseException,
			VoicemailException {
		JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, Conversions.longObject(voicemailId), toNumber);
		try {
			transferPersonalVoicemail_aroundBody139$advice(this, voicemailId, toNumber, point, UIClientLogger.aspectOf(),
					null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transferSkillVoicemail(String callSessionId, Long itemId, Address toNumber) throws
			VoicemailNotFoundException, 
			DatabaseException,
			VoicemailException {
		Object[] args = new Object[3];
		args[0] = callSessionId;
		args[1] = itemId;
		args[2] = toNumber;
		JoinPoint point = Factory.makeJP(ajc$tjp_70, this, this, args);
		try {
			transferSkillVoicemail_aroundBody141$advice(this, callSessionId, itemId, toNumber, point,
					UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}
	
	/* 
	 * CRM Calls
	 */
	
	@Override
	public RemoteBlockFile getRecording(Long recId) throws
			RemoteException, 
			FinderException,
			FileNotFoundException,
			DatabaseException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_71, this, this, recId);
		try {
			return (RemoteBlockFile) getRecording_aroundBody143$advice(this, recId, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMRecordValue[] getCRMRecords(long[] crmIds) throws InfException {
		JoinPoint point = Factory.makeJP(ajc$tjp_72, this, this, crmIds);
		try {
			return (CRMRecordValue[]) getCRMRecords_aroundBody145$advice(this, crmIds, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMRecordValue addCRMRecord(CRMRecordValue crmV) throws
			CRMRecordDuplicateException, CRMFieldValueIncorrectException, InfException, SimilarCRMRecordException {
		JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this, crmV);
		try {
			return (CRMRecordValue) addCRMRecord_aroundBody147$advice(this, crmV, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Throws if any record similar to the contact's attributes exists. Up to 1000 matches are
	 * fetched and carried in the exception.
	 */
	private void checkNoSimilarContactsExist(CRMRecordValue contact) throws SimilarCRMRecordException {
		Collection<CRMRecordValue> similarRecords = ccs.getCRMManager().lookupSimilarRecords(contact.getAttributes(), 1000);
		if(CollectionUtils.isNotEmpty(similarRecords)) {
			throw new SimilarCRMRecordException(similarRecords);
		}
	}

	@Override
	public CRMRecordValue updateCRMRecord(CRMRecordValue crmV) throws
			CRMFieldValueIncorrectException, 
			CRMRecordObsoleteException, 
			CRMRecordDoesNotExistException, 
			CRMRecordDuplicateException,
			InfException{
		JoinPoint point = Factory.makeJP(ajc$tjp_74, this, this, crmV);
		try {
			return (CRMRecordValue) updateCRMRecord_aroundBody149$advice(this, crmV, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMRecordValue lookupCustomer(Long crmId) throws InfException {
		JoinPoint point = Factory.makeJP(ajc$tjp_75, this, this, crmId);
		try {
			return (CRMRecordValue) lookupCustomer_aroundBody151$advice(this, crmId, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CRMLookupResult lookupCustomers(String number, CRMCursor cursor, int recordCount) throws 
			FieldDoesNotExistException, InfException {
		Object[] args = new Object[3];
		args[0] = number;
		args[1] = cursor;
		args[2] = Conversions.intObject(recordCount);
		JoinPoint point = Factory.makeJP(ajc$tjp_76, this, this, args);
		try {
			return (CRMLookupResult) lookupCustomers_aroundBody153$advice(this, number, cursor, recordCount, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Kept only for the legacy map-based criteria format; createCrmCriteria converts that format.
	 */
	@Override
	@Deprecated
	public CRMLookupResult lookupCustomersByCriteria(
		Map<Object, Map<String, String>> crmSearch, CRMCursor cursor, int recordCount) throws
	FieldDoesNotExistException, InfException {
		Object[] args = new Object[3];
		args[0] = crmSearch;
		args[1] = cursor;
		args[2] = Conversions.intObject(recordCount);
		JoinPoint point = Factory.makeJP(ajc$tjp_77, this, this, args);
		try {
			return (CRMLookupResult) lookupCustomersByCriteria_aroundBody155$advice(this, crmSearch, cursor, recordCount,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/*
	 * Combines the user profile's CRM criteria with the custom ones. The entry's value
	 * tells whether excess fields may be removed from the result.
	 */
	private Map.Entry<CrmCriteriaExt, Boolean> createCrmCriteria(Map<Object, Map<String, String>> customCriteria,
			UserInfo.UserProfile userProfile) throws InfException {
		log.debug("ENTRY createCrmCriteria(): " + customCriteria + "; " + userProfile);
		if (userProfile == null) {
			log.debug("user has no profile, use custom criteria only");
			return criteriaEntry(createCrmCriteria(0, customCriteria), true);
		}
		CrmCriteriaImpl profileCrmCriteria = new CrmCriteriaImpl();
		try {
			// Invalid profile criteria fail the whole lookup rather than falling back to the
			// custom criteria alone.
			profileCrmCriteria.unmarshall(userProfile.getCrmCriteria());
		} catch (JAXBException e) {
			log.error("lookupCustomersByCriteria", e);
			throw new InfException("Can't perform CRM lookup. User profile has invalid CRM criteria!", e);
		}
		// An empty profile criteria set is treated the same as having no profile.
		if (profileCrmCriteria.getConditions().isEmpty()) {
			log.debug("user profile has no crm criteria, use custom criteria only");
			return criteriaEntry(createCrmCriteria(0, customCriteria), true);
		}
		// The custom conditions are numbered starting after the profile's conditions. If the
		// profile has 2 conditions, the custom ones start at offset 2, so both sets share one
		// index space in the combined filter expression.
		CrmCriteriaExt customCrmCriteria = createCrmCriteria(profileCrmCriteria.getConditions().size(), customCriteria);
		// If the custom criteria turn out empty, only the profile criteria are used. Combining
		// would otherwise leave an empty right-hand side in the AND.
		if (customCrmCriteria.getConditions().size() == 0) {
			log.debug("custom critaria are empty, use user-profile criteria only");
			// Excess fields may not be removed whenever profile criteria apply. The result returns
			// true only when custom criteria are used alone.
			return criteriaEntry(new CrmCriteriaExtImpl(profileCrmCriteria), false);
		}
		List<CrmCriteriaCondition> conditions = new ArrayList<>();
		conditions.addAll(profileCrmCriteria.getConditions());
		conditions.addAll(customCrmCriteria.getConditions());
		// The combined filter wraps each side in parentheses before joining with AND, so an OR
		// inside either expression cannot bind across the boundary. For example, "1 OR 2" and "3"
		// become "(1 OR 2) AND (3)", not "1 OR 2 AND 3".
		String customGrouping = String.format("(%1$s) AND (%2$s)", profileCrmCriteria.getFilterExpression(),
				customCrmCriteria.getFilterExpression());
		log.debug("combined customGrouping: " + customGrouping);
		log.debug("combined conditions: " + conditions);
		CrmCriteriaExtImpl combinedCriteria = new CrmCriteriaExtImpl();
		combinedCriteria.setFilterParams(conditions, ConditionGrouping.CUSTOM, customGrouping);
		log.debug("both custom and user-profile criteria are specified: " + combinedCriteria);
		return criteriaEntry(combinedCriteria, false);
	}

	/**
	 * The immutable entry pairs the criteria with the flag so both come back from one call.
	 */
	private static Map.Entry<CrmCriteriaExt, Boolean> criteriaEntry(CrmCriteriaExt crmCriteria,
			boolean canRemoveExcessFields) {
		return new AbstractMap.SimpleImmutableEntry<>(crmCriteria, Boolean.valueOf(canRemoveExcessFields));
	}

	/**
	 * Converts the legacy criteria map into conditions whose indexes begin at
	 * conditionIndexOffset. Any unknown field name throws FieldDoesNotExistException, so a single
	 * bad name rejects the whole criteria set.
	 */
	private CrmCriteriaExtImpl createCrmCriteria(int conditionIndexOffset, Map<Object, Map<String, String>> criteria)
			throws FieldDoesNotExistException {
		// resolves CRM field names to their ids
		return CrmCriteriaLegacyConverter.convert(conditionIndexOffset, criteria, fieldName -> {
			CRMFieldInfo crmFieldInfo = ccs.getCRMManager().getCRMTable().getFieldInfo(fieldName);
			if (crmFieldInfo == null) {
				throw new FieldDoesNotExistException("CRM field '" + fieldName + "' does not exist.");
			}
			// The field id is cast to Long, so getId must return a Long at runtime or a
			// ClassCastException is thrown.
			return crmFieldInfo.getId();
		});
	}

	@Override
	public void removeCustomer(Long crmId) throws Exception {
		JoinPoint point = Factory.makeJP(ajc$tjp_78, this, this, crmId);
		try {
			removeCustomer_aroundBody157$advice(this, crmId, point, UIClientLogger.aspectOf(), null, point);
			return;
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CallLookupResult lookupRecentCalls(long from, long to, CRMCursor cursor, int numRecords) throws InfException{
		Object[] args = new Object[4];
		args[0] = Conversions.longObject(from);
		args[1] = Conversions.longObject(to);
		args[2] = cursor;
		args[3] = Conversions.intObject(numRecords);
		JoinPoint point = Factory.makeJP(ajc$tjp_79, this, this, args);
		try {
			return (CallLookupResult) lookupRecentCalls_aroundBody159$advice(this, from, to, cursor, numRecords, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    @Override
    public CRMSessionLookupResult lookupCRMSessions(long crmRecordId, CRMCursor cursor, int limit,
            Set<LookupCRMSessionsOption> option) throws InfException {
        // The args array order must match the method's parameter order, because the join point
        // exposes them by position. Primitives are boxed through Conversions since join point
        // arguments are Objects.
        Object[] args = new Object[4];
        args[0] = Conversions.longObject(crmRecordId);
        args[1] = cursor;
        args[2] = Conversions.intObject(limit);
        args[3] = option;
        // Each public method uses its own static join point part, so ajc$tjp_80 through
        // ajc$tjp_106 must not be shared or swapped between methods.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_80, this, this, args);
        try {
            return (CRMSessionLookupResult) lookupCRMSessions_aroundBody161$advice(this, crmRecordId, cursor, limit,
                    option, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            // The logger aspect is told about the failure first, then the same throwable is
            // rethrown unchanged. The caller sees exactly what the body threw.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMSessionLookupResult lookupCRMSessions(ContactLookupCriteria criteria) throws InfException {
        // Same logging pattern as the paged lookup. Here the criteria object is the only join
        // point argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_81, this, this, criteria);
        try {
            return (CRMSessionLookupResult) lookupCRMSessions_aroundBody163$advice(this, criteria, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<Long, String> getSessionWorksheet(Long sessionId) throws InfException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_82, this, this, sessionId);
        try {
            // The advice result is an Object, so it is cast back to the declared Map type here.
            return (Map) getSessionWorksheet_aroundBody165$advice(this, sessionId, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMSessionValue addCRMSession(Long crmRecordId, Long cdrSessionId, String comments) throws Exception {
        // The three nullable ids and comments are placed in the args array in parameter order,
        // with no boxing needed.
        Object[] args = new Object[3];
        args[0] = crmRecordId;
        args[1] = cdrSessionId;
        args[2] = comments;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_83, this, this, args);
        try {
            return (CRMSessionValue) addCRMSession_aroundBody167$advice(this, crmRecordId, cdrSessionId, comments,
                    joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateCRMSession(Long crmSessionId, String comments) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_84, this, this, crmSessionId, comments);
        try {
            updateCRMSession_aroundBody169$advice(this, crmSessionId, comments, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void addNumberToDnc(String number) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_85, this, this, number);
        try {
            addNumberToDnc_aroundBody171$advice(this, number, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentConfig getAgentConfig() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_86, this, this);
        try {
            return (AgentConfig) getAgentConfig_aroundBody173$advice(this, joinPoint, UIClientLogger.aspectOf(),
                    null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentManualCallsConfig getManualCallsConfig() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_87, this, this);
        try {
            return (AgentManualCallsConfig) getManualCallsConfig_aroundBody175$advice(this, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public L360Settings getL360Settings() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_88, this, this);
        try {
            return (L360Settings) getL360Settings_aroundBody177$advice(this, joinPoint, UIClientLogger.aspectOf(),
                    null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallLoggingSettings getCallLoggingSettings() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_89, this, this);
        try {
            return (CallLoggingSettings) getCallLoggingSettings_aroundBody179$advice(this, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentCampaignProfileValue getCampaignProfile(long profileId) throws ObjectNotFoundException {
        // The profile id is boxed for the join point. The unboxed long is still passed to the
        // body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_90, this, this, Conversions.longObject(profileId));
        try {
            return (AgentCampaignProfileValue) getCampaignProfile_aroundBody181$advice(this, profileId, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @DontLogMyArgs
    public void storeUISettings(String settings) throws FinderException, AccessControlException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_91, this, this, settings);
        try {
            storeUISettings_aroundBody183$advice(this, settings, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String loadUISettings() throws FinderException, AccessControlException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_92, this, this);
        try {
            return (String) loadUISettings_aroundBody185$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    protected String getRoleName() {
        // The role name this session reports to the shared user-session logic in the parent class.
        return "Agent";
    }

    @Override
    public boolean hasGreeting() throws FinderException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_93, this, this);
        try {
            // The advice returns a boxed result, and Conversions.booleanValue turns it back into
            // the primitive the interface declares.
            return Conversions.booleanValue(hasGreeting_aroundBody187$advice(this, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetGreeting() throws FinderException, IOException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_94, this, this);
        try {
            resetGreeting_aroundBody189$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile uploadGreeting(String fileExtension) throws RemoteException, FinderException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_95, this, this, fileExtension);
        try {
            return (UploadFile) uploadGreeting_aroundBody191$advice(this, fileExtension, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void endOfPreviewing(String previewSessionId, long campaignId, EndOfPreviewingOption option) {
        // The preview session id, the boxed campaign id and the option are passed in this order.
        Object[] args = new Object[3];
        args[0] = previewSessionId;
        args[1] = Conversions.longObject(campaignId);
        args[2] = option;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_96, this, this, args);
        try {
            endOfPreviewing_aroundBody193$advice(this, previewSessionId, campaignId, option, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void previewRenewed(String previewSessionId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_97, this, this, previewSessionId);
        try {
            previewRenewed_aroundBody195$advice(this, previewSessionId, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordDialingRestriction getRecordRestriction(String callSessionId, long campaignId, long crmId,
            long crmModificationTime) throws IllegalArgumentException, CampaignNotRunningException {
        // All three long ids are boxed in declaration order after the call session id.
        Object[] args = new Object[4];
        args[0] = callSessionId;
        args[1] = Conversions.longObject(campaignId);
        args[2] = Conversions.longObject(crmId);
        args[3] = Conversions.longObject(crmModificationTime);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_98, this, this, args);
        try {
            return (CRMRecordDialingRestriction) getRecordRestriction_aroundBody197$advice(this, callSessionId,
                    campaignId, crmId, crmModificationTime, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // Pause timeout is configured in seconds and converted to milliseconds here.
    private static PlayerParams createPromptPlayerParams(CallCenterService ccs, Long dbID)
            throws FileNotFoundException {
        try {
            PromptLocalHome home = PromptUtil.getLocalHome(ccs.getPartitionId());
            PromptLocal local = home.findByPrimaryKey(dbID);
            // Example: a configured wait of 5 gives a pause timeout of 5000 ms. The resource
            // threshold is passed through unchanged from the same extents.
            long pauseTimeout = 1000 * ccs.getExtentsLocal().getPlayPauseConferenceWait();
            float resThreshold = ccs.getExtentsLocal().getMaxPlayConferenceResourceUsage();
            String filename = FileUtils.getNasFileUtil()
                    .getFullPath(ccs.getPromptManager().getNasId(), local.getFilename()).toString();
            return new PromptPlayerParams(dbID, filename, local.getDuration(), pauseTimeout, resThreshold);
        } catch (FinderException ex) {
            throw new FileNotFoundException("Could not find a file to play prompt");
        }
    }

    private static PlayerParams createRecordingPlayerParams(CallCenterService ccs, Long dbID)
            throws FileNotFoundException {
        try {
            RecordingValue recValue = ccs.getCustomerInfo().getRecordingTable().findById(dbID);
            // Uses the same seconds-to-milliseconds conversion as the prompt factory. Keep the two
            // in step so prompts and recordings pause for the same length of time.
            long pauseTimeout = 1000 * ccs.getExtentsLocal().getPlayPauseConferenceWait();
            float resThreshold = ccs.getExtentsLocal().getMaxPlayConferenceResourceUsage();
            return new RecordingPlayerParams(dbID, recValue.getNasFile().toString(), recValue.getLength(),
                    pauseTimeout, resThreshold);
        } catch (FinderException ex) {
            throw new FileNotFoundException("Could not find a file to play recording");
        }
    }

    @Override
    public void pausePlaying(String callId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_99, this, this, callId);
        try {
            pausePlaying_aroundBody199$advice(this, callId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void playPrompt(String callId, Long promptId)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // The call id and prompt id go to the join point as two separate arguments, not as an
        // array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_100, this, this, callId, promptId);
        try {
            playPrompt_aroundBody201$advice(this, callId, promptId, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void playRecording(String callID, Long recordingID)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // Same two-argument form as playPrompt, with the recording id in second place.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_101, this, this, callID, recordingID);
        try {
            playRecording_aroundBody203$advice(this, callID, recordingID, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void playRingbackTone() {
        // Ringback start and stop take no arguments, so their join points carry only this.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_102, this, this);
        try {
            playRingbackTone_aroundBody205$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void stopPlayRingbackTone() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_103, this, this);
        try {
            stopPlayRingbackTone_aroundBody207$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Shared by the play paths. It checks access, then finds the active call leg, then starts
     * playback, and returns the same params object it was given.
     */
    private PlayerParams playEx(PlayerParams params)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // Runs first so a caller without access fails before any call lookup or playback starts.
        checkAccessSession();
        Call callLeg = getActiveCallLeg();
        // With no active call leg nothing can be played, so this is reported as a call-state
        // problem rather than a missing file.
        if (callLeg == null) {
            log.error("Can't find call for id ");
            throw new IllegalCallStateException("have no active call to play");
        }
        try {
            callLeg.playPrompt(params);
        } catch (RuntimeException ex) {
            log.error("Unexpected error", ex);
            throw new OutOfHardwareResources("Sorry, can't play");
        }

        return params;
    }

    @Override
    public void stopPlaying(String callId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_104, this, this, callId);
        try {
            stopPlaying_aroundBody209$advice(this, callId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getPrompt(Long promptId)
            throws RemoteException, FileNotFoundException, NonFilePromptTypeException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_105, this, this, promptId);
        try {
            return (RemoteBlockFile) getPrompt_aroundBody211$advice(this, promptId, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getPluginVersion(String providerHosts, String pluginName, String componentName) throws Exception {
        // The provider hosts, plugin name and component name are kept in parameter order for the
        // logger.
        Object[] args = new Object[3];
        args[0] = providerHosts;
        args[1] = pluginName;
        args[2] = componentName;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_106, this, this, args);
        try {
            return (String) getPluginVersion_aroundBody213$advice(this, providerHosts, pluginName, componentName,
                    joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    protected void checkAccess() {
        // This only delegates to the parent check. It is kept as an override so the deprecation
        // marker applies to this class.
        super.checkAccess();
    }

    /**
     * Blocks work while the call center is migrating. The caller gets a plain Exception and the
     * agent must log in again afterwards.
     */
    private void checkLimitations() throws Exception {
        if (ccs.isMigrating()) {
            throw new Exception("Maintenance migration is active. Please wait for relogin.");
        }
    }

    @Override
    public void processConnectorExecutionResult(ConnectorExecutionResultInfo result) {
        processConnectorExecutionResult_aroundBody214(this, result, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, Integer> getAgentStates() {
        return getAgentStates_aroundBody216(this, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<AgentStateValue> getAgentStateValues() {
        return getAgentStateValues_aroundBody218(this, null);
    }

    @Override
    public void logIssue(String description, AgentIssueData data) {
        log.warn("Agent issue: " + description + ", data: " + data);
    }

    /**
     * Prefers the CDR session of this agent's active leg when it belongs to the given call
     * session; otherwise falls back to the ACD manager's lookup by id.
     */
    private CDRSession getActiveCDRSession(String callSessionId) {
        Call callLeg = getActiveCallLeg(callSessionId);
        if (callLeg != null) {
            return callLeg.getCDRSession();
        }
        return ccs.getACDManager().getCDRSession(callSessionId);
    }

    public Call getActiveCallLeg() {
        return getActiveCallLeg(null);
    }

    // Returns null when a session id is given and the active leg belongs to another call session
    public Call getActiveCallLeg(String callSessionId) {
        synchronized (callLegMutex) {
            // A null id means any call session, so the active leg is returned unchanged; a null
            // active leg is returned as null for any id.
            if (callLeg != null && callSessionId != null && !callSessionId.equals(callLeg.getCallSessionID())) {
                return null;
            }
            return callLeg;
        }
    }

    /**
     * The debug line reads the leg's session id, so passing null here fails only when debug
     * logging is on; use dropActiveCallLeg to clear it.
     */
    void setActiveCallLeg(Call callLeg) {
        if (log.isDebugEnabled()) {
            log.debug("Set active call leg " + callLeg.getCallSessionID() + " for agent " + userId);
        }
        synchronized (callLegMutex) {
            this.callLeg = callLeg;
        }
    }

    private void dropActiveCallLeg() {
        if (log.isDebugEnabled()) {
            log.debug("Drop active call leg for agent " + userId);
        }
        synchronized (callLegMutex) {
            callLeg = null;
        }
    }

    @Override
    public void sendParkedCalls(ArrayList<CallInfo> parkedCalls) {
        sendParkedCalls_aroundBody222(this, parkedCalls, null);
    }

    @Override
    public void sendActiveCall(Call activeCallLeg) {
        sendActiveCall_aroundBody224(this, activeCallLeg, null);
    }

    @Override
    public void toString(StringBuilder buf) {
        super.toString(buf);
        // Reads callLeg without callLegMutex, so the text may show a leg that is being replaced.
        if (callLeg != null)
            buf.append(';').append(callLeg);
    }

    @Override
    protected StationType checkStationType(LoginProperties loginProperties) throws InvalidAccountException {
        // Agents must name a station type; a blank value is rejected with code 24 before the
        // general check runs.
        if (StrUtils.isBlank(loginProperties.getStationType()))
            throw new InvalidAccountException(24);
        else
            return super.checkStationType(loginProperties);
    }

    @Override
    public String getLogId() {
        return "Agent: " + super.getLogId();
    }

    @Override
    public String getDomainSettings() {
        return getDomainSettings_aroundBody226(this, null);
    }

    public boolean wasRecorded() {
        return wasRecorded;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AgentCRMFieldInfoLight> getAgentCRMFieldInfos() {
        return getAgentCRMFieldInfos_aroundBody230(this, null);
    }

    protected PlayerParams playPromptImpl(Long promptId)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources
    {
        PlayerParams params = createPromptPlayerParams(ccs, promptId);
        return playEx(params);
    }

    protected PlayerParams playRecordingImpl(Long recordingID)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        return playEx(createRecordingPlayerParams(ccs, recordingID));
    }

    @Override
    public String getWebAgentURL() {
        String suffix = "";
        // An absent domain leaves the URL without a query string, so callers get the bare
        // configured URL.
        DomainValue domainValue = getDomain();
        if(domainValue != null) {
            suffix = "?tenantName=" + domainValue.getTenantShortName();
        }
        return VCCServerProperties.WEB_AGENT_URL + suffix;
    }

    private boolean doesGracefulModeAllowManualCalls_() {
        final String agentId = Long.toString(this.userId);

        // No presence record for this agent means manual calls are allowed.
        final AgentPresence agentPresence = this.ccs.getAgentPresenceManager().getAgentPresence(agentId);
        if (null == agentPresence) {
            return true;
        }

        // The legacy behavior is to allow manual call if graceful is not enabled at all
        if (! agentPresence.isGracefulModeOn()) {
            return true;
        }

        // The presence map is keyed by the task type name; a missing entry counts as not call
        // ready, so manual calls stay allowed.
        final Boolean isCallReady = agentPresence.getCurrentPresence().get(AcdTaskType.CALL.toString());
        // graceful mode is on. let's check current availability. if it is null it is safe to allow manual
        return null == isCallReady || ! isCallReady;
    }

    @Override
    public boolean doesGracefulModeAllowManualCalls() {
        return doesGracefulModeAllowManualCalls_();
    }

    @SuppressWarnings("unused")
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    @Override
    public String getConnectivityTestURL() {
        return VCCServerProperties.CONNECTIVITY_CHECKER_URL;
    }

	/**
	 * Body of changeReadyState. Builds one presence map for call, preview and voicemail readiness
	 * and sends it either as a deferred or an immediate update. Any exception from the presence
	 * manager is logged and swallowed here, so the wrapping advice only sees exceptions from the
	 * access check or from the fallback lookup.
	 */
	private static final StateUpdate changeReadyState_aroundBody8(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			boolean immediately, StateUpdateSource source,
			JoinPoint thisJoinPoint) {

		// Runs before any presence change, so a session that fails the check changes nothing.
		session.checkAccessSession();
		
		boolean call = callReady;
		boolean voicemail = vmReady;
		
		Map<String, Boolean> presenceUpdate = new HashMap<>();
		// PREVIEW always follows the call flag, so an agent can never be ready for preview tasks
		// without also being ready for calls, or the reverse.
		presenceUpdate.put(AcdTaskType.CALL.toString(), call);
		presenceUpdate.put(AcdTaskType.PREVIEW.toString(), call);
		presenceUpdate.put(AcdTaskType.VOICEMAIL.toString(), voicemail);		
		
		try {
			if (!immediately) {
				// The reasonId is sent as its decimal string, so 42 becomes "42"; the manager may
				// defer the change, which is why a current and a future presence come back.
				AgentPresence presenceUpdated = session.ccs.getAgentPresenceManager().setAgentPresence(
						session.userId.toString(), 
						presenceUpdate, 
						Long.toString(reasonId));

				Set<AcdTaskType> presenceCurrent = AgentPresenceUtils.makeMaskedPresence(presenceUpdated.getCurrentPresence());
				
				// A null future presence means no pending change; the future ReadyState and the
				// delay are then passed as null as well.
				Set<AcdTaskType> presenceFuture = null != presenceUpdated.getFuturePresence() 
						? AgentPresenceUtils.makeMaskedPresence(presenceUpdated.getFuturePresence())
						: null;
				
				// Readiness is read from the masked current presence returned by the manager, not
				// from the arguments, so the result can differ from what was asked. Only CALL and
				// VOICEMAIL are checked; PREVIEW is not reported back.
				return new StateUpdate(
						new StateUpdate.ReadyState(
								presenceCurrent.contains(AcdTaskType.CALL),
								presenceCurrent.contains(AcdTaskType.VOICEMAIL),
										AgentPresenceUtils.evalLegacyReasonId(presenceUpdated.getCurrentPresence(), presenceUpdated.getCurrentReason())),
						null != presenceFuture ? new StateUpdate.ReadyState(
								presenceFuture.contains(AcdTaskType.CALL),
								presenceFuture.contains(AcdTaskType.VOICEMAIL),
								AgentPresenceUtils.evalLegacyReasonId(presenceUpdated.getFuturePresence(), presenceUpdated.getFutureReason())) : null,
						null != presenceUpdated.getFutureTs() ? presenceUpdated.getFutureTs() - presenceUpdated.getCurrentTs() : null,
						presenceUpdated.isGracefulModeOn(),
						source);
			} else {
				AgentPresence presenceUpdated = session.ccs.getAgentPresenceManager().setAgentPresenceImmediately(
						session.userId.toString(), 
						presenceUpdate,
						Long.toString(reasonId));
				
				// The immediate path echoes the requested flags and reasonId rather than reading
				// them back from the returned presence, and never reports a future state or delay;
				// only the graceful-mode flag comes from the manager's answer.
				return new StateUpdate(
						new StateUpdate.ReadyState(call, voicemail, reasonId),
						null,
						null,
						presenceUpdated.isGracefulModeOn(),
						source);
			}
		} catch (Exception e) {
			// A failed presence update still returns a StateUpdate instead of throwing; it is
			// rebuilt from the agent state manager's stored value, so callers see the state that
			// actually holds, never the requested one, and graceful mode is reported off.
			session.log(e);
			
			// restore agent session ready state from current state
			AgentStateValue agentStateValue = session.ccs.getAgentStateManager().getAgentStateValue(session.userId);
			return new StateUpdate(
					new StateUpdate.ReadyState(agentStateValue.isReadyForCalls(), agentStateValue.isReadyForVMs(), agentStateValue.getReasonId()),
					null,
					null,
					false,
					source);
		}		
	}

	/**
	 * Around advice for changeReadyState. Every wrapper below follows the same pattern: log entry,
	 * run the body, log return, and turn any RuntimeException into a VCCServerRuntimeException
	 * after logging it with the session prefix. Checked exceptions are not caught here and pass
	 * through unchanged.
	 */
	private static final Object changeReadyState_aroundBody9$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId,
			final boolean immediately, StateUpdateSource source, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			// The body receives preJoinPoint, while the logging calls use thisJoinPoint049.
			result = changeReadyState_aroundBody8(session, callReady, vmReady, reasonId, immediately, source, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			// The original exception is kept as the cause and its message is reused, so callers
			// still see the root failure.
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * changeReadyState with three flags: a deferred update attributed to the agent.
	 */
	private static final StateUpdate changeReadyState_aroundBody10(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			JoinPoint thisJoinPoint) {

		return session.changeReadyState(callReady, vmReady, reasonId, false, StateUpdateSource.AGENT);
	}

	private static final Object changeReadyState_aroundBody11$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = changeReadyState_aroundBody10(session, callReady, vmReady, reasonId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Same as the three-argument changeReadyState except that immediately is true, so the manager
	 * applies the change at once and no future state is returned.
	 */
	private static final StateUpdate changeReadyStateImmediately_aroundBody12(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			JoinPoint thisJoinPoint) {

		return session.changeReadyState(callReady, vmReady, reasonId, true, StateUpdateSource.AGENT);
	}

	private static final Object changeReadyStateImmediately_aroundBody13$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = changeReadyStateImmediately_aroundBody12(session, callReady, vmReady, reasonId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The body is identical to changeReadyState, a deferred update from the agent; nothing here
	 * ties it to the end of a call beyond the manager's own deferral.
	 */
	private static final StateUpdate changeReadyStateAtEndOfCall_aroundBody14(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			JoinPoint thisJoinPoint) {

		return session.changeReadyState(callReady, vmReady, reasonId, false, StateUpdateSource.AGENT);
	}

	private static final Object changeReadyStateAtEndOfCall_aroundBody15$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = changeReadyStateAtEndOfCall_aroundBody14(session, callReady, vmReady, reasonId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of setActiveSkills. For AGENT_PLUS and CRM integration clients the skills are first
	 * mirrored to the graceful mode manager as strings; the ACD manager is then updated for every
	 * application type.
	 */
	private static final Collection setActiveSkills_aroundBody16(CCAgentSessionImpl session,
			Collection<Long> activeSkills, JoinPoint thisJoinPoint) {

		session.log("setActiveSkills", activeSkills);
        session.checkAccessSession();
        
        AgentApplicationType appType = session.getApplicationType();
        
        if (AgentApplicationType.AGENT_PLUS == appType || AgentApplicationType.CRM_INTEGRATIONS.contains(appType)) {
        	
        	// Skill ids become decimal strings, e.g. 17L becomes "17". Collecting into a set drops
        	// duplicate ids.
        	Set<String> skills = activeSkills.stream()
        		.map(Object::toString)
        		.collect(Collectors.toSet());
        		
        	// A failure in the graceful mode manager is only logged, so the ACD update below still
        	// runs and the two stores can disagree.
        	try {
        		session.ccs.getGracefulModeManager().setAgentSkills(session.userId.toString(), skills);
        	} catch (Exception e) {
        		session.log("error", e);
        	}
        }
        
        // The collection returned by the ACD manager is what the caller gets.
        return session.ccs.getACDManager().setActiveSkills(session.userId, activeSkills);
	}

	private static final Object setActiveSkills_aroundBody17$advice(final CCAgentSessionImpl session,
			final Collection<Long> activeSkills, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = setActiveSkills_aroundBody16(session, activeSkills, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Reports a bad JMS connection for this session's username. Unlike most bodies it skips
	 * checkAccessSession.
	 */
	private static final void logBadJmsConnection_aroundBody18(CCAgentSessionImpl session,
			JoinPoint thisJoinPoint) {

		session.ccs.logBadJmsConnection(session.username);
	}

	private static final Object logBadJmsConnection_aroundBody19$advice(final CCAgentSessionImpl session,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			logBadJmsConnection_aroundBody18(session, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the CRM manager's number names after the access check.
	 */
	private static final String[] getNumberNames_aroundBody20(CCAgentSessionImpl session,
			JoinPoint thisJoinPoint) {

		session.checkAccessSession();
		return session.ccs.getCRMManager().getNumberNames();
	}

	private static final Object getNumberNames_aroundBody21$advice(final CCAgentSessionImpl session,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = getNumberNames_aroundBody20(session, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Test calls go to this session's own user id.
	 */
	private static final void requestTestCall_aroundBody22(CCAgentSessionImpl session,
			JoinPoint thisJoinPoint) {
		try {
			session.checkAccessSession();
			session.ccs.getCallManager().createTestCall(session.getUserId());
		} catch (Throwable undeclared$) {
			// checked exceptions are passed on undeclared
			throw rethrow$(undeclared$);
		}
	}

	private static final Object requestTestCall_aroundBody23$advice(final CCAgentSessionImpl session,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			requestTestCall_aroundBody22(session, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of taskAccepted. The ACD accept runs first; the call leg is looked up by the same call
	 * session id only after that, and is stored only if the call manager knows it.
	 */
	private static final void taskAccepted_aroundBody24(CCAgentSessionImpl session, TaskId taskId,
			long offerId, boolean playTone, boolean placeOnHold, JoinPoint thisJoinPoint) {
		try {
			session.log.debug("taskAccepted started");
			session.checkAccessSession();
			session.ccs.getACDManager().acceptTask(session, taskId.getCallSessionId(), offerId, playTone, placeOnHold);
			Call call = session.ccs.getCallManager().getCallByID(taskId.getCallSessionId());
			// If no call is found the previously active call leg stays as it was.
			if (call != null) {
				session.setActiveCallLeg(call);
			}
			session.log.debug("taskAccepted finished");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object taskAccepted_aroundBody25$advice(final CCAgentSessionImpl session,
			final TaskId taskId, final long offerId, final boolean playTone, final boolean placeOnHold,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			taskAccepted_aroundBody24(session, taskId, offerId, playTone, placeOnHold, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Rejects the offer for this user; the task is identified only by its call session id and the
	 * offer id.
	 */
	private static final void taskRejected_aroundBody26(CCAgentSessionImpl session, TaskId taskId,
			long offerId, JoinPoint thisJoinPoint) {
		session.checkAccessSession();
		session.ccs.getACDManager().rejectTask(session.getUserId(), taskId.getCallSessionId(), offerId);
	}

	private static final Object taskRejected_aroundBody27$advice(final CCAgentSessionImpl session,
			final TaskId taskId, final long offerId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			taskRejected_aroundBody26(session, taskId, offerId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of callDisconnected. The access check runs outside the try, so its failures are not
	 * logged as a disconnect error.
	 */
	private static final void callDisconnected_aroundBody28(CCAgentSessionImpl session, String callSessionId,
			JoinPoint thisJoinPoint) {
		session.log("callDisconnected", callSessionId);
		session.checkAccessSession();
		try {
			Call callLeg = session.getActiveCallLeg(callSessionId);
			// When no active leg matches the id, the disconnect is still sent using the raw call
			// session id, so the request is never dropped silently.
			if (callLeg != null) {
				session.ccs.getCallManager().callDisconnected(session.userId, callLeg);
			} else {
				session.log.warn("Could not get active call leg, try use call session id " + callSessionId);
				session.ccs.getCallManager().callDisconnected(session.userId, callSessionId);
			}
		} catch (RuntimeException e) {
			session.log.error("can't disconnect: ", e);
			throw e;
		}
	}

	private static final Object callDisconnected_aroundBody29$advice(final CCAgentSessionImpl session,
			final String callSessionId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			callDisconnected_aroundBody28(session, callSessionId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

   /**
    * Applies CRM id, worksheet, comments, attached text and variables to one call. Each part goes
    * through its own setter, which repeats the access check.
    */
   private static final void setCallAttachedData_aroundBody30(CCAgentSessionImpl session, String callSessionId,
         CallAttachedData callAttachedData, JoinPoint point) {
      if (session.log.isDebugEnabled()) {
         session.log.debug("Attempting setCallAttachedData - callId; " + callSessionId + ", callAttachedData: "
               + callAttachedData);
      }
      session.checkAccessSession();
      CDRSession cdrSession = session.getActiveCDRSession(callSessionId);
      if (cdrSession == null) {
         session.log.info("Could not find active cdr session to set call worksheet");
         return;
      }
      // Each part is applied only when set, so a partial update leaves the other parts of the call
      // untouched. Missing an active CDR session skips all of them, CRM id included.
      if (callAttachedData.getCrmRecordId() != null) {
         session.setCallCRMId(callSessionId, callAttachedData.getCrmRecordId());
      }
      if (callAttachedData.isWorksheetSet()) {
         session.setCallWorksheet(callSessionId, callAttachedData.getWorksheet());
      }
      if (callAttachedData.isCommentsSet()) {
         String comments = callAttachedData.getComments();
         // Comments that are flagged as set but null still produce an empty CommentsInfo with no
         // user or timestamp. That empty entry replaces the latest agent comment.
         CommentsInfo ci = new CommentsInfo();
         if (comments != null) {
            ci.setUserId(session.userId);
            ci.setComments(comments);
            ci.setTimeStamp(System.currentTimeMillis());
         }
         session.setCallComments(callSessionId, ci);
      }
      if (callAttachedData.isAttachedTextSet()) {
         session.setCallAttachedText(callSessionId, callAttachedData.getAttachedText());
      }
      if (callAttachedData.getCallAttachedVariables() != null) {
         // The last argument is passed as true for every attached-variable update made from here.
         session.setCallAttachedVariables(callSessionId, callAttachedData.getCallAttachedVariables(), true);
      }
      session.log.debug("setCallAttachedData finished");
   }

   // Logs the call through UIClientLogger and wraps runtime failures into VCCServerRuntimeException.
   private static final Object setCallAttachedData_aroundBody31$advice(CCAgentSessionImpl session,
         String callSessionId, CallAttachedData callAttachedData, JoinPoint thisJoinPoint,
         UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         setCallAttachedData_aroundBody30(session, callSessionId, callAttachedData, thisJoinPoint);
         o = null;
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   /**
    * Sets the comment on the call's active CDR session. If none exists, it only logs and returns.
    */
   private static final void setCallComments_aroundBody32(CCAgentSessionImpl session, String callSessionId,
         CommentsInfo commentInfo, JoinPoint point) {
      session.checkAccessSession();
      CDRSession cdrSession = session.getActiveCDRSession(callSessionId);
      if (cdrSession == null) {
         session.log.info("Could not find active cdr session to set comments");
         return;
      }
      session.log.info("Set Comments for callID " + callSessionId + " to "
            + (commentInfo != null ? commentInfo.getComments() : "null") + " in session " + cdrSession.getUUID());
      // Only the last AGENT comment is consulted. An empty or null list leaves the incoming
      // comment with its own id.
      ArrayList list = cdrSession.getComments(CommentsInfo.CommentsType.AGENT);
      CommentsInfo old = null;
      if (list != null && list.size() > 0) {
         old = (CommentsInfo) list.get(list.size() - 1);
      }
      // Reuse the id of the latest agent comment so it is replaced rather than added
      if (old != null && commentInfo != null) {
         commentInfo.setId(old.getId());
      }
      // A null commentInfo is passed straight to the CDR session. When the id is reused, that
      // latest agent comment is replaced rather than a new one added.
      cdrSession.setComments(commentInfo);
   }

   /**
    * Logs invocation and return through UIClientLogger. A RuntimeException is logged with the
    * session prefix and rethrown as VCCServerRuntimeException, so callers never see the raw type.
    */
   private static final Object setCallComments_aroundBody33$advice(CCAgentSessionImpl session, String callSessionId,
         CommentsInfo commentInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         setCallComments_aroundBody32(session, callSessionId, commentInfo, thisJoinPoint);
         o = null;
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   /**
    * Returns an empty, mutable list when no active CDR session exists, so callers never get null
    * from that case. The session's own list may still be null.
    */
   private static final ArrayList getComments_aroundBody34(CCAgentSessionImpl session, String callSessionId,
         JoinPoint point) {
      session.checkAccessSession();
      CDRSession cdrSession = session.getActiveCDRSession(callSessionId);
      if (cdrSession != null) {
         return cdrSession.getComments(CommentsInfo.CommentsType.AGENT);
      }
      return new ArrayList<>();
   }

   /**
    * Same wrapping as the other advice methods. The returned list passes through unchanged.
    */
   private static final Object getComments_aroundBody35$advice(CCAgentSessionImpl session, String callSessionId,
         JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
         JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         o = getComments_aroundBody34(session, callSessionId, thisJoinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   private static final void setCallCRMId_aroundBody36(CCAgentSessionImpl session, String callSessionId, Long crmId,
         JoinPoint point) {
      session.checkAccessSession();
      // A null CRM id is a no-op, but only after the access check, so an unauthorized caller still
      // fails.
      if (crmId == null) {
         return;
      }
      // An active call leg takes priority. Otherwise the id goes to the ACD manager's CDR session,
      // which covers voicemail with no active leg. If neither exists, the call is only logged.
      Call callLeg = session.getActiveCallLeg(callSessionId);
      if (callLeg != null) {
         session.log.info("Set CRM Record ID " + crmId + " for call " + callSessionId);
         callLeg.setCrmId(crmId);
      } else {
         CDRSession cdrSession = session.ccs.getACDManager().getCDRSession(callSessionId);
         if (cdrSession != null) {
            session.log.info("Set CRM Record ID " + crmId + " for Voicemail " + callSessionId);
            cdrSession.setCrmId(crmId);
         } else {
            session.log.info("Cannot set Call crmId - callId " + callSessionId + " not found.");
         }
      }
   }

   /**
    * Same wrapping. Only RuntimeException is converted, and other throwables propagate as they
    * are.
    */
   private static final Object setCallCRMId_aroundBody37$advice(CCAgentSessionImpl session, String callSessionId,
         Long crmId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
         JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         setCallCRMId_aroundBody36(session, callSessionId, crmId, thisJoinPoint);
         o = null;
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   /**
    * The campaign controller receives the session's user id along with the caller's values,
    * unchanged.
    */
   private static final void updateRecordState_aroundBody38(CCAgentSessionImpl session, String callSessionId,
         long disposition, long timeout, JoinPoint point) {
      session.checkAccessSession();
      session.ccs.getCampaignController()
            .updateRecordState(callSessionId, disposition, timeout, session.getUserId());
   }

   /**
    * Same wrapping around the record-state update.
    */
   private static final Object updateRecordState_aroundBody39$advice(CCAgentSessionImpl session, String callSessionId,
         long disposition, long timeout, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         updateRecordState_aroundBody38(session, callSessionId, disposition, timeout, thisJoinPoint);
         o = null;
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   /**
    * Disposes a finished task by its category. Category 0 handles the agent's call leg, category
    * 512 first maps the task to a child call, and any other category only disposes the task with
    * the ACD manager.
    */
   private static final void taskDispositioned_aroundBody40(CCAgentSessionImpl session, TaskId taskId,
         long disposition, long timeout, JoinPoint point) {
      session.log.debug("taskDispositioned started");
      session.checkAccessSession();
      String acdTaskId = taskId.getCallSessionId();
      if (taskId.getTaskCategory() == 0) {
         session.log.info("taskDispositioned for call " + acdTaskId + session.paramString());
         Call curCallLeg = session.getCallLeg(acdTaskId);
         if (curCallLeg != null) {
            if (session.shouldTransferToIVR(curCallLeg.getCallType(), curCallLeg.getDispositionedCampaignID(),
                  disposition) && !curCallLeg.isEnded() && curCallLeg.isTransferableToIvr()) {
               session.log.info("call will be transferred to IVR: " + acdTaskId + session.paramString());
               // After the IVR transfer the task is still disposed, but with a null disposition
               // and a zero timeout. This keeps the ACD manager from applying the disposition that
               // the IVR now owns.
               curCallLeg.transferToIvr(disposition, timeout);
               session.ccs.getACDManager().disposeTask(session.getUserId(), acdTaskId, null, null, 0L);
            } else {
               // When the leg does not update the preliminary disposition itself, it must be
               // recorded before end() runs. Otherwise the disposition and its timestamp are set
               // on the CDR session after the leg has ended.
               if (!curCallLeg.isUpdatePreliminaryDisposition()) {
                  curCallLeg.setPreliminaryDisposition(new AppSessionPreliminaryDisposition(System.currentTimeMillis(),
                        disposition, curCallLeg.getCDRParticipant()));
               }
               curCallLeg.end();
               // Internal calls are ended without disposing an ACD task. A disposition for them
               // reaches only the preliminary disposition and the CDR session.
               if (!CallInfo.isInternal(curCallLeg.getCallInfo())) {
                  session.ccs.getACDManager()
                        .disposeTask(session.getUserId(), acdTaskId, null, disposition, timeout);
               }
               if (curCallLeg.isUpdatePreliminaryDisposition()) {
                  curCallLeg.getCDRSession()
                        .setPreliminaryDispositionId(System.currentTimeMillis(), disposition,
                        curCallLeg.getCDRParticipant());
               }
            }
            // Both branches above leave the CDR session out of the sweep, whether the leg was
            // transferred or ended.
            session.ccs.getCallManager().removeSweepCDRSession(curCallLeg.getCDRSession());
         } else {
            session.log.warn("Could not find call " + acdTaskId + " on setting disposition");
            // Without a leg the disposition still goes to the ACD manager, so the task is released
            // even when the call is already gone.
            session.ccs.getACDManager().disposeTask(session.getUserId(), acdTaskId, null, disposition, timeout);
         }
         // The active leg is dropped in every category-0 path, including when no leg was found.
         session.dropActiveCallLeg();
      } else if (taskId.getTaskCategory() == 512) {
         // When the call goes to IVR the task is disposed without disposition and timeout
         Long dispositionForCall = disposition;
         long timeoutForCall = timeout;
         // When this returns null, no leg is ended or dropped. The task is still disposed below
         // with the original disposition and timeout.
         String callId = session.ccs.getACDManager().getRouter().resolveChildCallIdForPreview(acdTaskId);
         if (callId != null) {
            session.log.info("taskDispositioned for call " + callId + session.paramString());
            Call curCallLeg = session.getCallLeg(callId);
            if (curCallLeg != null) {
               // Unlike category 0, this branch does not check isTransferableToIvr before
               // transferring.
               if (session.shouldTransferToIVR(curCallLeg.getCallType(), curCallLeg.getDispositionedCampaignID(),
                     disposition) && !curCallLeg.isEnded()) {
                  session.log.info("call will be transferred to IVR: " + acdTaskId + session.paramString());
                  curCallLeg.transferToIvr(disposition, timeout);
                  dispositionForCall = null;
                  timeoutForCall = 0L;
               } else {
                  curCallLeg.end();
               }
               session.ccs.getCallManager().removeSweepCDRSession(curCallLeg.getCDRSession());
            } else {
               session.log.warn("Could not find call " + acdTaskId + " on setting disposition");
            }
            session.dropActiveCallLeg();
         }
         // This runs for every category-512 task, found or not. It uses the cleared values only
         // when the IVR transfer happened.
         session.ccs.getACDManager()
               .disposeTask(session.getUserId(), acdTaskId, null, dispositionForCall, timeoutForCall);
      } else {
         session.ccs.getACDManager().disposeTask(session.getUserId(), acdTaskId, null, disposition, timeout);
      }
      session.log.debug("taskDispositioned finished");
   }

   /**
    * Same wrapping. A failure partway through disposition is reported as
    * VCCServerRuntimeException, and any steps already done are not undone.
    */
   private static final Object taskDispositioned_aroundBody41$advice(CCAgentSessionImpl session, TaskId taskId,
         long disposition, long timeout, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         taskDispositioned_aroundBody40(session, taskId, disposition, timeout, thisJoinPoint);
         o = null;
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   /**
    * Falls back to the call manager when the call is not this session's active leg. The result may
    * still be null, and no access check is made here.
    */
   private static final Call getCallLeg_aroundBody42(CCAgentSessionImpl session, String callId, JoinPoint point) {
      Call callLeg = session.getActiveCallLeg(callId);
      if (callLeg == null) {
         callLeg = session.ccs.getCallManager().getCallByID(callId);
      }
      return callLeg;
   }

   /**
    * Same wrapping. A null leg is returned as is.
    */
   private static final Object getCallLeg_aroundBody43$advice(CCAgentSessionImpl session, String callId,
         JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
         JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         o = getCallLeg_aroundBody42(session, callId, thisJoinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   /**
    * Uses checkAccess rather than checkAccessSession, like cancelExtendCall below.
    */
   private static final void extendCall_aroundBody44(CCAgentSessionImpl session, JoinPoint point) {
      session.checkAccess();
      session.ccs.extendCall(session.sessionID, session.userId);
   }

   /**
    * Same wrapping around extending the call.
    */
   private static final Object extendCall_aroundBody45$advice(CCAgentSessionImpl session, JoinPoint thisJoinPoint,
         UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         extendCall_aroundBody44(session, thisJoinPoint);
         o = null;
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   private static final void cancelExtendCall_aroundBody46(CCAgentSessionImpl session, String callSessionId,
         Long campaignId, long remainingTime, JoinPoint point) {
      // Any throwable, checked ones included, is rethrown unchanged through rethrow$.
      try {
         session.checkAccess();
         session.ccs.cancelExtendCall(session.sessionID, session.userId, callSessionId, campaignId, remainingTime);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   /**
    * Same wrapping. A checked exception rethrown by the body is not converted here.
    */
   private static final Object cancelExtendCall_aroundBody47$advice(CCAgentSessionImpl session, String callSessionId,
         Long campaignId, long remainingTime, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
         AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object o = null;
      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         AroundClosure closure = aroundClosure;
         cancelExtendCall_aroundBody46(session, callSessionId, campaignId, remainingTime, thisJoinPoint);
         o = null;
         UIClientLogger.logReturn(adviceJoinPoint);
         return o;
      } catch (RuntimeException e) {
         Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
         String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
         log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }
   }

   /**
    * Puts the call on hold through the call manager after the session access check. Any throwable
    * is rethrown as is.
    */
   private static final void placeCallOnHold_aroundBody48(CCAgentSessionImpl session, String callSessionId,
         JoinPoint point) {
      try {
         session.checkAccessSession();
         session.ccs.getCallManager().placeCallOnHold(session.sessionID, callSessionId);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

    /**
     * Wraps the hold body. The operation returns nothing, so the wrapper always returns null after
     * logging the return.
     */
    private static final Object placeCallOnHold_aroundBody49$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object processObjectRes = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            processObjectRes = null;

            placeCallOnHold_aroundBody48(ajc$this, callSessionId, ajc$jp);

            processObjectRes = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return processObjectRes;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            // Every RuntimeException leaving a body is logged at info level and rewrapped as
            // VCCServerRuntimeException with the same message, so callers see one exception type
            // whatever failed inside.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void takeCallOffHold_aroundBody50(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCallManager().takeCallOffHold(ajc$this.sessionID, callSessionId, ajc$this.userId);
        } catch (Throwable th) {
            // rethrow$ lets checked exceptions from the call manager pass out of a method that
            // declares none; the advice wrapper then catches only the RuntimeException ones.
            throw rethrow$(th);
        }
    }

    private static final Object takeCallOffHold_aroundBody51$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            takeCallOffHold_aroundBody50(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void parkCall_aroundBody52(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("parkCall", callSessionId);
            ajc$this.log.debug("parkCall started");
            ajc$this.checkAccessSession();
            // Limitations are checked only after session access passes, so an invalid session
            // fails before any limitation check runs.
            ajc$this.checkLimitations();

            try {
                ajc$this.ccs.getCallManager().parkCall(ajc$this.sessionID, callSessionId);
                // The local active leg is dropped only after the call manager accepts the park. If
                // parkCall throws, the leg is kept and the exception goes out unchanged.
                ajc$this.dropActiveCallLeg();
            } catch (Exception e) {
                throw e;
            }

            ajc$this.log.debug("parkCall finished");

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object parkCall_aroundBody53$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            parkCall_aroundBody52(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * A parked call is always transferred cold: warmTransfer is fixed to false here, and the
     * remaining arguments pass through to transferEx unchanged.
     */
    private static final void transferParkedCall_aroundBody54(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, Long label, long dispTimeout, JoinPoint tjp) {
        try {
            ajc$this.transferEx(transferedTaskId, target, timeout, false, label, dispTimeout);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transferParkedCall_aroundBody55$advice(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, Long label, long dispTimeout, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transferParkedCall_aroundBody54(ajc$this, transferedTaskId, target, timeout, label, dispTimeout, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Same path as transferParkedCall, but the caller chooses between warm and cold transfer.
     */
    private static final void transfer_aroundBody56(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, boolean warmTransfer, Long label, long dispTimeout, JoinPoint tjp) {
        try {
            ajc$this.transferEx(transferedTaskId, target, timeout, warmTransfer, label, dispTimeout);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transfer_aroundBody57$advice(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, boolean warmTransfer, Long label, long dispTimeout, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transfer_aroundBody56(ajc$this, transferedTaskId, target, timeout, warmTransfer, label, dispTimeout, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void transferComplete_aroundBody58(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("transferComplete", callSessionId);

            ajc$this.checkAccessSession();
            try {
                // The active leg is dropped only once the warm transfer completes. Both not-found
                // cases are logged and rethrown, so the leg stays in place when either the
                // transferred call or the consult call is missing.
                ajc$this.ccs.getCallManager().completeWarmTransfer(callSessionId);

                ajc$this.dropActiveCallLeg();
            } catch (TransferedCallNotFound e) {
                ajc$this.log.info("Can't compelte warm transfer: a call to transfer is not found");
                throw e;
            } catch (ConsultCallNotFound e) {
                ajc$this.log.info("Can't compelte warm transfer: a consult call is not found");
                throw e;
            }

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transferComplete_aroundBody59$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transferComplete_aroundBody58(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void transferCancel_aroundBody60(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("transferCancel", callSessionId);
            ajc$this.checkAccessSession();

            // The session id is resolved to this session's active leg, and that leg is what gets
            // cancelled. No null check is made before handing it to cancelWarmTransfer.
            Call activeCallLeg = ajc$this.getActiveCallLeg(callSessionId);
            ajc$this.ccs.getCallManager().cancelWarmTransfer(activeCallLeg);

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transferCancel_aroundBody61$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transferCancel_aroundBody60(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void retrieveCall_aroundBody62(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {

            ajc$this.log("retrieveCall", callSessionId);
            ajc$this.log.debug("retrieveCall started");
            // Uses checkAccess, unlike hold and park, which use checkAccessSession. The session
            // itself is passed to retrieveCall along with the user id.
            ajc$this.checkAccess();
            ajc$this.ccs.getCallManager().retrieveCall(ajc$this, callSessionId, ajc$this.userId);

            ajc$this.log.debug("retrieveCall finished");

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object retrieveCall_aroundBody63$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            retrieveCall_aroundBody62(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CallInfo conferenceIn_aroundBody64(CCAgentSessionImpl ajc$this, String callSessionId, Address destination, boolean warm, boolean sendCallerInfo, JoinPoint tjp) {
        try {
            CallInfo call = null;
            ajc$this.log("conferenceIn", callSessionId, destination, warm, sendCallerInfo);

            // A null destination is rejected before any access or permission check, because the
            // later checks read its type.
            if (destination == null) {
                throw new Exception("No address specified to conference in");
            }
            ajc$this.checkAccessSession();
            // Limitations apply only when the conference target is external; agent and other
            // internal targets skip that check.
            if (destination.getType() == Address.Type.EXTERNAL) {
                ajc$this.checkLimitations();
            }

            // The DNC check and the per-type conference permission run for every destination type,
            // and both run before the station test.
            ajc$this.checkDNCAddress(destination);
            ajc$this.checkConferenceInPerm(destination.getType());

            if (ajc$this.isStationAllocated()) {
                // An agent cannot conference in themselves: the target agent id is compared with
                // this session's user id.
                if (destination.getType() == Address.Type.AGENT && destination.getAgent().getAgentId() == ajc$this.getUserId().longValue()) {
                    ajc$this.log.warn("You can not add yourself to conference.");
                    throw new Exception("You can not add yourself to conference.");
                } else {
                    call = ajc$this.ccs.getConferenceController().conferenceIn(callSessionId, destination, warm, sendCallerInfo);
                }
                return call;
            }

            // Reached only when no station is allocated, so conferencing in always needs a
            // station.
            throw new Exception("User not at a station");
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object conferenceIn_aroundBody65$advice(CCAgentSessionImpl ajc$this, String callSessionId, Address destination, boolean warm, boolean sendCallerInfo, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);

            // The only wrapper here that returns the body's result, the CallInfo from the
            // conference controller.
            o = conferenceIn_aroundBody64(ajc$this, callSessionId, destination, warm, sendCallerInfo, ajc$jp);

            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void completeConference_aroundBody66(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("completeConference", conferenceCallSessionId);

            ajc$this.checkAccess();
            // Completing a conference checks user access, service state and session validity in
            // that order before calling the controller. addCallToConference follows the same
            // order.
            ajc$this.ccs.checkServiceState();

            ajc$this.ccs.checkForValidSession(ajc$this.sessionID);

            ajc$this.ccs.getConferenceController().completeConference(conferenceCallSessionId);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object completeConference_aroundBody67$advice(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            completeConference_aroundBody66(ajc$this, conferenceCallSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void addCallToConference_aroundBody68(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, String callSessionIdToAdd, JoinPoint tjp) {
        try {
            ajc$this.log("addCallToConference", conferenceCallSessionId, callSessionIdToAdd, ajc$this.username);

            ajc$this.checkAccess();
            ajc$this.ccs.checkServiceState();

            ajc$this.ccs.checkForValidSession(ajc$this.sessionID);

            ajc$this.ccs.getConferenceController().addCallToConference(conferenceCallSessionId, callSessionIdToAdd);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object addCallToConference_aroundBody69$advice(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, String callSessionIdToAdd, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            addCallToConference_aroundBody68(ajc$this, conferenceCallSessionId, callSessionIdToAdd, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCallFromConference_aroundBody70(CCAgentSessionImpl ajc$this, String callSessionId, String callSessionIdToRemove, boolean park, JoinPoint tjp) {
        try {
            ajc$this.log("removeCallFromConference", callSessionId, callSessionIdToRemove, park, ajc$this.username);
            ajc$this.checkAccessSession();


            try {
                // If this session holds an active leg for the call, removal goes through that leg.
                // Otherwise it falls back to removal by session id, so it still works when this
                // session has no local leg for the call.
                Call activeCall = ajc$this.getActiveCallLeg(callSessionId);
                if (activeCall != null) {
                    ajc$this.ccs.getConferenceController().removeFromConference(activeCall, callSessionIdToRemove, park);
                } else {
                    ajc$this.ccs.getConferenceController().removeCallFromConference(callSessionId, callSessionIdToRemove, park);
                }


            } catch (Exception e) {
                // Removal failures are logged here at info level and rethrown unchanged. The
                // wrapper then logs them again and wraps them.
                ajc$this.log.info("can't remove call from conference", e);
                throw e;
            }

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object removeCallFromConference_aroundBody71$advice(CCAgentSessionImpl ajc$this, String callSessionId, String callSessionIdToRemove, boolean park, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            removeCallFromConference_aroundBody70(ajc$this, callSessionId, callSessionIdToRemove, park, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }

    }

    private static final void leaveConference_aroundBody72(CCAgentSessionImpl ajc$this$, String callID1, Long dispID1, long dispTimeout, String dispCallID, JoinPoint ajc$aroundClosure) {
        try {
            try {
                ajc$this$.leaveConference_NR(callID1, dispID1, dispTimeout, dispCallID);
            } catch (ConferenceException e) {
                ajc$this$.log.warn(e.getMessage(), e);
                throw new IllegalCallStateException(e.getMessage());
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This wrapper logs the call and its return around leaveConference. Any RuntimeException is
     * logged at info level and rethrown as a VCCServerRuntimeException, keeping the message and
     * the cause. The other *$advice methods in this class follow the same pattern.
     */
    private static final Object leaveConference_aroundBody73$advice(CCAgentSessionImpl ajc$this$, String callID1, Long dispID1, long dispTimeout, String dispCallID, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            leaveConference_aroundBody72(ajc$this$, callID1, dispID1, dispTimeout, dispCallID, ajc$aroundClosure);
            // The wrapped method returns void, so the wrapper always returns null.
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void registerCallSession_aroundBody74(CCAgentSessionImpl ajc$this$, CallSession callSession1, JoinPoint ajc$aroundClosure) {
        // Adding and trimming happen under the list's own lock, so a reader never sees it above
        // the limit. The LinkedList is not thread-safe by itself.
        synchronized (ajc$this$.callSessions) {
            ajc$this$.callSessions.add(callSession1);
            // Trims from the head so the oldest sessions go first and at most CALL_SESSIONS_LIMIT
            // remain. Math.max keeps a negative limit at zero, which empties the list, including
            // the session just added. With a limit of 3 and sessions A, B, C, adding D leaves B,
            // C, D.
            while (ajc$this$.callSessions.size() > Math.max(0, CALL_SESSIONS_LIMIT.get())) {
                ajc$this$.callSessions.remove(0);
            }
        }
    }

    private static final Object registerCallSession_aroundBody75$advice(CCAgentSessionImpl ajc$this$, CallSession callSession1, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            registerCallSession_aroundBody74(ajc$this$, callSession1, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns a snapshot of the registered call sessions in the order they were added, oldest
     * first.
     */
    private static final List getCallSessions_aroundBody76(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        List callSessions1;
        synchronized (ajc$this$.callSessions) {
            // Returns a copy taken under the lock, so callers can iterate or change the result
            // without holding the lock or touching the session's list.
            callSessions1 = new ArrayList<CallSession>(ajc$this$.callSessions);
        }
        return callSessions1;
    }

    private static final Object getCallSessions_aroundBody77$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getCallSessions_aroundBody76(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void startRecordingCall_aroundBody78(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure) {
        try {
            ajc$this$.checkAccessSession();
            /* Ignore request if recording is already in progress */
            if (ajc$this$.ccs.getRecordingManager().isCallBeingRecorded(ajc$this$.callLeg)) {
                ajc$this$.log.debug("Recording is already in progress: callSessionId=" + callSessionId);
                return;
            }

            try {
                ajc$this$.ccs.getRecordingManager().startRecordingCall(callSessionId, true);
                // Set only after the manager accepts the start. stopRecordingCall uses this flag
                // to let the agent stop a recording it started.
                ajc$this$.wasRecorded = true;
            } catch (RecordingInProgressException e) {
                ajc$this$.log.error("startRecordingCall ", e);
            } catch (MaxSimultaneousRecordingsReachedException e) {
                throw e;
            } catch (Exception e) {
                throw new RecordingException(e.getMessage(), e);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object startRecordingCall_aroundBody79$advice(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            startRecordingCall_aroundBody78(ajc$this$, callSessionId, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void stopRecordingCall_aroundBody80(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure) {
        ajc$this$.checkAccessSession();

        // callLeg must be set before this is called. Otherwise the chain of calls throws a
        // NullPointerException, which the wrapper turns into a VCCServerRuntimeException.
        Long campId = ajc$this$.callLeg.getCallInfo().getCampaignId();
        final boolean isAgentAutoRecorded = ajc$this$.ccs.getAgentStateManager().isAgentAutoRecorded(ajc$this$.userId);
        final boolean isCampaignAutoRecorded = ajc$this$.ccs.getCampaignController().getCampaignFlag(campId, 24);
        final boolean isCampaignAgentControledRecorded = ajc$this$.ccs.getCampaignController().getCampaignFlag(campId, 56);
        // The recording can be stopped if the agent and campaign flags allow it, or if this
        // session started the recording itself. An agent can therefore always stop a recording it
        // started, even on an auto-recorded campaign.
        final boolean canBeStopped = RecordUtil.recordCanBeStopped(isAgentAutoRecorded, isCampaignAutoRecorded, isCampaignAgentControledRecorded) || ajc$this$.wasRecorded();
        ajc$this$.log.debug("stopRecordingCall "
                + "canBeStopped = " + canBeStopped
                + " wasRecorded = " + ajc$this$.wasRecorded());

        // When stopping is not allowed, the call returns quietly and wasRecorded keeps its value.
        if (!canBeStopped) {
            return;
        }

        ajc$this$.ccs.getRecordingManager().stopRecordingCall(callSessionId);
        // This is cleared only after the manager's stop call returns. If that call throws, the
        // flag stays true, so a later stop is still allowed.
        ajc$this$.wasRecorded = false;
    }

    private static final Object stopRecordingCall_aroundBody81$advice(CCAgentSessionImpl ajc$this$, String callSessionId, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            stopRecordingCall_aroundBody80(ajc$this$, callSessionId, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void pauseVerintCallRecording_aroundBody82(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure) {
        try {
            ajc$this$.checkAccessSession();
            Verint verint = ajc$this$.ccs.getVerint();
            // Without a Verint integration, the request is logged and dropped with no error to the
            // caller.
            if (verint == null) {
                ajc$this$.log.warn("Verint is not configured for " + ajc$this$.username + " id:" + ajc$this$.userId);
                return;
            }
            SessionRecordingManagement sessionMgmt = verint.getSessionRecordingManagement();
            // The pause request is asynchronous. Its outcome reaches the caller only through these
            // callbacks, which only log, so this method returns before the pause is accepted or
            // rejected. The recording is keyed by the user id, not by callSessionId. callSessionId
            // appears only in the log lines.
            sessionMgmt.pauseRecord(ajc$this$.userId.toString(), contentType, requestor, new SessionRecordingManagement.Callback() {
                @Override
                public void onAccept() {
                    ajc$this$.log.debug("pauseVerintCallRecording accepted callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onReject() {
                    ajc$this$.log.debug("pauseVerintCallRecording rejected callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onFailure(Throwable e) {
                    ajc$this$.log.error("pauseVerintCallRecording failed callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor, e);
                }
            });
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object pauseVerintCallRecording_aroundBody83$advice(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            pauseVerintCallRecording_aroundBody82(ajc$this$, callSessionId, contentType, requestor, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resumeVerintCallRecording_aroundBody84(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure) {
        try {
            ajc$this$.checkAccessSession();
            Verint verint = ajc$this$.ccs.getVerint();
            // A missing Verint integration means a logged no-op, the same as for pause.
            if (verint == null) {
                ajc$this$.log.warn("Verint is not configured for " + ajc$this$.username + " id:" + ajc$this$.userId);
                return;
            }
            SessionRecordingManagement sessionMgmt = verint.getSessionRecordingManagement();
            // Works like the pause request: asynchronous, keyed by user id, with the outcome only
            // logged.
            sessionMgmt.resumeRecord(ajc$this$.userId.toString(), contentType, requestor, new SessionRecordingManagement.Callback() {
                @Override
                public void onAccept() {
                    ajc$this$.log.debug("resumeVerintCallRecording accepted callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onReject() {
                    ajc$this$.log.debug("resumeVerintCallRecording rejected callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor);
                }

                @Override
                public void onFailure(Throwable e) {
                    ajc$this$.log.error("resumeVerintCallRecording failed callSessionId=" + callSessionId + " contentType=" + contentType + " requestor=" + requestor, e);
                }
            });
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final Object resumeVerintCallRecording_aroundBody85$advice(CCAgentSessionImpl ajc$this$, String callSessionId, ContentType contentType, String requestor, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            resumeVerintCallRecording_aroundBody84(ajc$this$, callSessionId, contentType, requestor, ajc$aroundClosure);
            Object ajc$ret = null;
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Builds one AgentUserGroupValue for each cached skill. The access check runs before any cache
     * data is read.
     */
    private static final Collection getAllSkills_aroundBody86(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        ajc$this$.log.info("Attempting to getAllSkills");

        ajc$this$.checkAccessSession();

        // Java agents see only themselves as skill members unless disabled by configuration
        final boolean isJavaAgent = AgentApplicationType.JAVA_AGENT == ajc$this$.getApplicationType();
        // Only the presence of the property matters. Any value, even an empty one, turns off the
        // single-agent skill view.
        final boolean disableJavaAgentSkillPack = LocalHomes.getVccConfigHome(false).getPropertyValue("com.syratec.cc.spi.CCAgentSessionImpl.disableJavaAgentSkillPack") != null;
        ajc$this$.log.info("disableJavaAgentSkillPack = " + disableJavaAgentSkillPack + "; isJavaAgent = " + isJavaAgent);

        Collection values = new ArrayList();
        for (UserGroupFullValue value : ajc$this$.ccs.getObjectsManager().getCache().getSkills().getValues()) {
            long[] users;
            // In that view each skill's member list holds either just this agent or nobody. A Java
            // agent therefore never sees which other agents belong to a skill.
            if (isJavaAgent && !disableJavaAgentSkillPack) {
                // Set agents assigned to a skill to just current Agent
                final Long agentId = ajc$this$.getUserId();
                // agentId is boxed, so equals compares it with the boxed key id by value.
                // Reference comparison on Long would fail for large ids.
                final boolean currentAgentIsInSkill = Arrays.stream(value.getUserKeys()).anyMatch(key -> agentId.equals(key.getId()));
                users = currentAgentIsInSkill ? new long[]{agentId} : new long[0];
            } else {
                // In every other case, all member ids are copied in the same order as the skill's
                // user keys.
                UserKeyValue[] userKeys = value.getUserKeys();
                users = new long[userKeys.length];
                for (int i = 0; i < users.length; i++) {
                    users[i] = userKeys[i].getId();
                }
            }

            // Prompt ids are copied in the skill's order. A skill with no prompts gets an empty
            // array rather than null.
            UserGroupPromptValue[] prompts = value.getPrompts();
            long[] userGroupPromptIds = new long[prompts.length];
            for (int i = 0; i < prompts.length; i++) {
                userGroupPromptIds[i] = prompts[i].getPromptId();
            }
            values.add(new AgentUserGroupValue(value.getId(), value.getName(), value.getMotD(), value.getFlags(), users, userGroupPromptIds));
        }
        ajc$this$.log.info("Got " + values.size() + " skill(s)");

        return values;
    }

    private static final Object getAllSkills_aroundBody87$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getAllSkills_aroundBody86(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    // Campaigns available to this user
    private static final Collection getAvailableCampaigns_aroundBody88(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        try {
            ajc$this$.log.info("Attempting to getCampaignsForUser " + ajc$this$.username);

            ajc$this$.checkAccessSession();

            Collection cmp = ajc$this$.ccs.getCampaignsForUser(ajc$this$.getUserId());
            ajc$this$.log.info("Got campaigns for user " + ajc$this$.username + " " + cmp.size());
            return cmp;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getAvailableCampaigns_aroundBody89$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getAvailableCampaigns_aroundBody88(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }


    // All campaigns from the cache
    private static final Collection getCampaigns_aroundBody90(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure) {
        ajc$this$.log.info("Attempting to getCampaigns");

        ajc$this$.checkAccessSession();
        // Every cached campaign is converted, with no filtering by user. Compare
        // getAvailableCampaigns.
        Collection result = ajc$this$.getCache().getCampaigns().getValues()
                .stream()
                .map(AgentObjectsConvertor::convert)
                .collect(Collectors.toList());
        // The guard skips building the message string when info logging is off.
        if (ajc$this$.log.isInfoEnabled()) {
            ajc$this$.log.info("Got " + result.size() + " campaign(s)");
        }
        return result;
    }

    private static final Object getCampaigns_aroundBody91$advice(CCAgentSessionImpl ajc$this$, JoinPoint ajc$aroundClosure, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure1, JoinPoint ajc$linkClosure) {
        try {
            UIClientLogger.logInvocation(ajc$linkClosure);
            Object ajc$ret = getCampaigns_aroundBody90(ajc$this$, ajc$aroundClosure);
            UIClientLogger.logReturn(ajc$linkClosure);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$linkClosure.getThis())
                            + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

	/**
	 * Turns a user into an agent user value carrying the user's resolved time zone.
	 */
	private final class AgentUserValueTransformer implements UserTransformer<AgentUserValue> {
        @Override
        public AgentUserValue transform(UserValue user, TimeZone domainTimeZone) {
            AgentUserValue agent = new AgentUserValue(user);
            agent.setTimeZoneID(getUserTimeZone(user, domainTimeZone));
            return agent;
        }
    }

    // Logs the invocation and its return; runtime failures are logged and wrapped.
    private static final Object getRecording_aroundBody143$advice(CCAgentSessionImpl session, Long recId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getRecording_aroundBody142(session, recId, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            // Logged at info level with the session prefix, since the wrapped exception is still
            // thrown to the caller.
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Checks session access, then reads all records for the given ids in one call.
     */
    private static final CRMRecordValue[] getCRMRecords_aroundBody144(CCAgentSessionImpl session, long[] ids,
            JoinPoint point) {
        try {
            // Every CRM entry point checks session access first, so no CRM call is made for a
            // session that fails the check.
            session.checkAccessSession();
            // The primitive ids are boxed into an immutable list because the CRM manager takes a
            // list of Long; an empty array gives an empty list and so an empty result array.
            ImmutableList.Builder<Long> builder = ImmutableList.builder();
            for (long id : ids) {
                builder.add(id);
            }
            // A zero-length array is passed so toArray allocates one of the right size and type.
            return session.ccs.getCRMManager().getCRMRecords(builder.build()).toArray(new CRMRecordValue[0]);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the batch record read.
     */
    private static final Object getCRMRecords_aroundBody145$advice(CCAgentSessionImpl session, long[] ids,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getCRMRecords_aroundBody144(session, ids, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Adds a CRM record with uniqueness checking, translating a uniqueness clash into a duplicate
     * exception.
     */
    private static final CRMRecordValue addCRMRecord_aroundBody146(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint point) {
        try {
            try {
                session.checkAccessSession();
                // Looks for similar contacts before the insert; the update path does not make this
                // call, so only adds go through it.
                session.checkNoSimilarContactsExist(crmV);
                return session.ccs.getCRMManager()
                        .addCRMRecord(crmV,
                        EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (CRMRecordAlreadyExistsException e) {
                CRMRecordValue duplicate = session.ccs.getCRMManager().getCRMRecord(e.getCrmId());
                throw new CRMRecordDuplicateException(duplicate);
            } catch (FieldDoesNotExistException e) {
                session.log.error("unexpected exception: ", e);
                throw new InfException(e.getMessage(), e);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around record creation; a CRMRecordDuplicateException that is a
     * RuntimeException would also be wrapped here.
     */
    private static final Object addCRMRecord_aroundBody147$advice(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = addCRMRecord_aroundBody146(session, crmV, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Updates a CRM record with uniqueness checking; no similar-contact check is done first.
     */
    private static final CRMRecordValue updateCRMRecord_aroundBody148(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint point) {
        try {
            try {
                session.checkAccessSession();
                return session.ccs.getCRMManager()
                        .updateCRMRecord(crmV,
                        EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (CRMRecordAlreadyExistsException e) {
                CRMRecordValue duplicate = session.ccs.getCRMManager().getCRMRecord(e.getCrmId());
                throw new CRMRecordDuplicateException(duplicate);
            } catch (FieldDoesNotExistException e) {
                session.log.error("unexpected exception: ", e);
                throw new InfException(e.getMessage(), e);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around record update.
     */
    private static final Object updateCRMRecord_aroundBody149$advice(CCAgentSessionImpl session, CRMRecordValue crmV,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = updateCRMRecord_aroundBody148(session, crmV, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Reads one CRM record by id after the access check, with debug lines marking start and
     * finish.
     */
    private static final CRMRecordValue lookupCustomer_aroundBody150(CCAgentSessionImpl session, Long id,
            JoinPoint point) {
        try {
            session.log.debug("lookupCustomer started");
            session.checkAccessSession();
            CRMRecordValue ret = session.ccs.getCRMManager().readCrmRecord(id);
            session.log.debug("lookupCustomer finished");
            return ret;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the single-record read.
     */
    private static final Object lookupCustomer_aroundBody151$advice(CCAgentSessionImpl session, Long id,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCustomer_aroundBody150(session, id, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up customers by a number with paging by cursor and limit.
     */
    private static final CRMLookupResult lookupCustomers_aroundBody152(CCAgentSessionImpl session, String number,
            CRMCursor crmCursor, int limit, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getCRMManager().lookupCustomers(number, crmCursor, limit);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the number lookup.
     */
    private static final Object lookupCustomers_aroundBody153$advice(CCAgentSessionImpl session, String number,
            CRMCursor crmCursor, int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCustomers_aroundBody152(session, number, crmCursor, limit, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up records by a criteria map after checking both session access and the profile's
     * lookup right.
     */
    private static final CRMLookupResult lookupCustomersByCriteria_aroundBody154(CCAgentSessionImpl session,
            Map criteria, CRMCursor crmCursor, int limit, JoinPoint point) {
        try {
            session.checkAccessSession();
            UserInfo.UserProfile userProfile = session.getUserInfo().getUserProfile();
            // A null profile is let through; only a profile that explicitly denies CRM lookup
            // stops the search.
            if (userProfile != null && !userProfile.getCanPerformCrmLookup()) {
                throw new InfException("You have no rights to perform CRM lookup!");
            }
            // The criteria builder returns a pair: the key is the criteria to run and the value
            // says whether fields beyond those asked for may be dropped from the result.
            Map.Entry<CrmCriteriaExt, Boolean> criteriaEntry = session.createCrmCriteria(criteria, userProfile);
            CrmCriteriaExt crmCriteriaExt = criteriaEntry.getKey();
            boolean canRemoveExcessFields = criteriaEntry.getValue();
            return session.ccs.getCRMManager()
                    .lookupRecordsOptimized(crmCriteriaExt, crmCursor, limit, canRemoveExcessFields);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the criteria lookup.
     */
    private static final Object lookupCustomersByCriteria_aroundBody155$advice(CCAgentSessionImpl session,
            Map criteria, CRMCursor crmCursor, int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCustomersByCriteria_aroundBody154(session, criteria, crmCursor, limit, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Removes a customer record if the user is permitted, then records an audit event for the
     * removal.
     */
    private static final void removeCustomer_aroundBody156(CCAgentSessionImpl session, Long crmRecordId,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            // The session is fetched before the permission test because both the audit lookup and
            // the denial log line need it.
            UserSessionImpl userSession = session.ccs.getUserSessionManager().getUserSession(session.sessionID);
            // Removal goes ahead only when a user is attached and bit 33 of that user's flags is
            // clear; a null user or a set bit falls through to the log line and the InfException
            // below.
            if (session.getUser() != null && !FlagsUtil.isSet(session.getUser().getFlags(), 33)) {
                session.ccs.getCRMManager().removeCustomer(crmRecordId);
                // The customer is already removed before this block runs, so an audit failure is
                // only logged and never undoes or hides the removal from the caller.
                try {
                    // The audit event needs the user's primary key, found by the session's
                    // username and the current domain id.
                    UserMainLocal userMainL = LocalHomes.getUserMainHome(false)
                            .findByNameDomainId(userSession.getUsername_NR(), session.ccs.getDomainId());
                    session.ccs.getAgentStateManager()
                            .auditEvent(new RemovedCustomerEventValue((Long) userMainL.getPrimaryKey(), crmRecordId));
                } catch (Exception e) {
                    session.log.error("Error while auditing removed customer event for customer " + crmRecordId, e);
                }
                // Returning here skips the permission-denied path below; without it a successful
                // removal would still throw.
                return;
            }
            // The attempt is logged before the refusal so denied removals leave a trace with the
            // record id.
            session.log.info(userSession + " tried to remove a customer (" + crmRecordId
                    + ") without permission to do so");
            throw new InfException("You do not have permission to remove crm data.");
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around removal; the body returns nothing, so null is handed back.
     */
    private static final Object removeCustomer_aroundBody157$advice(CCAgentSessionImpl session, Long crmRecordId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeCustomer_aroundBody156(session, crmRecordId, thisJoinPoint);
            // A void body has no value to return, so the advice returns null.
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up the user's recent calls between the two task times, paged by cursor and limit.
     */
    private static final CallLookupResult lookupRecentCalls_aroundBody158(CCAgentSessionImpl session,
            long taskTimeFrom, long taskTimeTo, CRMCursor cursor, int limit, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Results are always scoped to this session's user id; the caller only picks the time
            // window, cursor and limit.
            return session.ccs.getCRMManager()
                    .lookupRecentCalls(session.userId, taskTimeFrom, taskTimeTo, cursor, limit);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the recent calls lookup.
     */
    private static final Object lookupRecentCalls_aroundBody159$advice(CCAgentSessionImpl session, long taskTimeFrom,
            long taskTimeTo, CRMCursor cursor, int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupRecentCalls_aroundBody158(session, taskTimeFrom, taskTimeTo, cursor, limit, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Builds lookup criteria from the record id, limit, cursor and options.
     */
    private static final CRMSessionLookupResult lookupCRMSessions_aroundBody160(CCAgentSessionImpl session,
            long crmRecordId, CRMCursor cursor, int limit, Set option, JoinPoint point) {
        try {
            // This overload only packs its arguments into a ContactLookupCriteria and delegates,
            // so the access check and the user id scoping happen in the criteria overload it
            // calls.
            return session.lookupCRMSessions(new ContactLookupCriteria.Builder(crmRecordId, limit).setCursor(cursor)
                    .setLookupOptions(option).build());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the argument-list session lookup.
     */
    private static final Object lookupCRMSessions_aroundBody161$advice(CCAgentSessionImpl session, long crmRecordId,
            CRMCursor cursor, int limit, Set option, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCRMSessions_aroundBody160(session, crmRecordId, cursor, limit, option, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks up CRM sessions for this user by prepared criteria after the access check.
     */
    private static final CRMSessionLookupResult lookupCRMSessions_aroundBody162(CCAgentSessionImpl session,
            ContactLookupCriteria criteria, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Like recent calls, the lookup is scoped to this session's user id whatever the
            // criteria say.
            return session.ccs.getCRMManager().lookupCRMSessions(session.userId, criteria);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same logging and wrapping around the criteria session lookup.
     */
    private static final Object lookupCRMSessions_aroundBody163$advice(CCAgentSessionImpl session,
            ContactLookupCriteria criteria, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = lookupCRMSessions_aroundBody162(session, criteria, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logs the invocation and return; runtime failures are logged and rethrown as
     * VCCServerRuntimeException to notify UI that cc server has blocked
     * execution of some requested operation.
     */
    private static final Object processConnectorExecutionResult_aroundBody215$advice(CCAgentSessionImpl ajc$this,
            ConnectorExecutionResultInfo result, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            // The closure is never called; the body method is invoked directly in the next line.
            AroundClosure closure = ajc$aroundClosure;
            processConnectorExecutionResult_aroundBody214(ajc$this, result, thisJoinPoint);
            // Void operations return null to the caller of the advice.
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            // Logged at info level with the session prefix so the failure can be traced to one
            // session before it is rethrown.
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            // The original exception is kept as the cause and its message is reused.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns the agent states as held by the agent state manager, with no access check.
     */
    private static final Map getAgentStates_aroundBody216(CCAgentSessionImpl ajc$this, JoinPoint point) {
        return ajc$this.ccs.getAgentStateManager().getAgentStates();
    }

    private static final Object getAgentStates_aroundBody217$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getAgentStates_aroundBody216(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns the agent state values as held by the agent state manager, with no access check.
     */
    private static final Collection getAgentStateValues_aroundBody218(CCAgentSessionImpl ajc$this, JoinPoint point) {
        return ajc$this.ccs.getAgentStateManager().getAgentStateValues();
    }

    private static final Object getAgentStateValues_aroundBody219$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getAgentStateValues_aroundBody218(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void logIssue_aroundBody220(CCAgentSessionImpl ajc$this, String description,
            AgentIssueData agentIssueData, JoinPoint point) {
        // The issue record combines the agent's time and call session id with the domain and user
        // of this session; a null agentIssueData throws NullPointerException, which the advice
        // rethrows.
        IssueLoggerUtils.logIssue(new IssueLoggerUtils.IssueRecord(
                agentIssueData.getTime(), description, ajc$this.ccs.getDomainId(), ajc$this.userId, agentIssueData.getCallSessionId()));
    }

    private static final Object logIssue_aroundBody221$advice(CCAgentSessionImpl ajc$this, String description,
            AgentIssueData data, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            logIssue_aroundBody220(ajc$this, description, data, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendParkedCalls_aroundBody222(CCAgentSessionImpl ajc$this, ArrayList parkedCalls,
            JoinPoint point) {
        // Each parked call is logged one by one only when debug is on, so the per-call loop costs
        // nothing otherwise.
        if (ajc$this.log.isDebugEnabled()) {
            parkedCalls.forEach((Consumer<CallInfo>) callInfo -> ajc$this.log.debug("Send parked call: " + callInfo));
        }
        // The list is sent whole as given, so an empty list still reaches the messenger.
        ajc$this.ccs.getAgentMessenger().parkCallsList(ajc$this.userId, parkedCalls);
    }

    private static final Object sendParkedCalls_aroundBody223$advice(CCAgentSessionImpl ajc$this, ArrayList parkedCalls,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            sendParkedCalls_aroundBody222(ajc$this, parkedCalls, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendActiveCall_aroundBody224(CCAgentSessionImpl ajc$this, Call activeCallLeg,
            JoinPoint point) {
        // The leg is stored before the recording state is read, so anything reading the active leg
        // during the steps below sees the new call.
        ajc$this.setActiveCallLeg(activeCallLeg);
        Long campId = activeCallLeg.getCallInfo().getCampaignId();
        // Agent-level auto recording is one of three inputs to RecordUtil.recordCanBeStopped,
        // together with the two campaign flags read below.
        boolean cAutoAll = ajc$this.ccs.getAgentStateManager().isAgentAutoRecorded(ajc$this.userId);
        // campaign flags 24 and 56: automatic recording and recording control
        boolean cAuto = ajc$this.ccs.getCampaignController().getCampaignFlag(campId, 24);
        boolean cStop = ajc$this.ccs.getCampaignController().getCampaignFlag(campId, 56);
        boolean isRecorded = ajc$this.ccs.getRecordingManager().isCallBeingRecorded(activeCallLeg);
        // A live recording is reported only when the agent may stop it under the current agent and
        // campaign settings, or when this session has already recorded; otherwise the UI is told
        // the call is not recorded even if it is.
        isRecorded = (RecordUtil.recordCanBeStopped(cAutoAll, cAuto, cStop) || ajc$this.wasRecorded()) && isRecorded;
        // The second flag is the inverse of wasRecorded(), so it is true until this session has
        // recorded once.
        RecordingInfo recordingInfo = new RecordingInfo(isRecorded, !ajc$this.wasRecorded());
        // Call info and recording state go to the agent together, along with whether the leg is
        // already disconnected, so the UI can show a finished call without a second message.
        ajc$this.ccs.getAgentMessenger().activeCallInfo(ajc$this.userId, new ActiveCallInfo(activeCallLeg.getCallInfo(), recordingInfo), activeCallLeg.isDisconnected());
    }

    private static final Object sendActiveCall_aroundBody225$advice(CCAgentSessionImpl ajc$this, Call activeCallLeg,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            sendActiveCall_aroundBody224(ajc$this, activeCallLeg, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getDomainSettings_aroundBody226(CCAgentSessionImpl ajc$this, JoinPoint point) {
        // Session access is checked before any settings are read, so a refused session gets
        // nothing back.
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getDomainSettings();
    }

    private static final Object getDomainSettings_aroundBody227$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getDomainSettings_aroundBody226(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean wasRecorded_aroundBody228(CCAgentSessionImpl ajc$this, JoinPoint point) {
        // The field is volatile, so a change made on another thread is seen here without locking.
        return ajc$this.wasRecorded;
    }

    private static final Object wasRecorded_aroundBody229$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            // The primitive result is boxed because advice methods return Object.
            o = Conversions.booleanObject(wasRecorded_aroundBody228(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * getAgentCRMFieldInfos
     *
     * @return a <code>List&lt;AgentCRMFieldInfoLight&gt;</code>
     */
    private static final List getAgentCRMFieldInfos_aroundBody230(CCAgentSessionImpl ajc$this, JoinPoint point) {
        ajc$this.log.debug("getAgentCRMFieldInfos started");
        // Access is checked before the cache is read, so a refused session never gets field data.
        ajc$this.checkAccessSession();
        // The cached values are copied first, so the loop works on a fixed snapshot even if the
        // cache changes during the call.
        final Collection crmFieldInfos = new ArrayList<>(ajc$this.ccs.getObjectsManager().getCache().getCRMFields().getValues());
        // Sized to the snapshot because each cached field yields exactly one agent field, in the
        // same order.
        final List agentFields = new ArrayList<>(crmFieldInfos.size());
        // Only name, id, view type, field type, data type and restrictions reach the agent; other
        // field data stays on the server.
        for (CRMFieldInfoLight field : (Collection<CRMFieldInfoLight>) crmFieldInfos) {
            agentFields.add(new AgentCRMFieldInfoLight(field.getName(), field.getId(), field.getViewType(),
                    field.getFieldType(), field.getDataType(), field.getRestrictions()));
        }
        ajc$this.log.debug("getAgentCRMFieldInfos finished");
        return agentFields;
    }

    private static final Object getAgentCRMFieldInfos_aroundBody231$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getAgentCRMFieldInfos_aroundBody230(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Always returns an https URL; a null host in the pair would throw NullPointerException here,
     * which the advice rethrows as VCCServerRuntimeException.
     */
    private static final String getWebAgentURL_aroundBody232(CCAgentSessionImpl ajc$this, JoinPoint point) {
        Pair p = WebAgentUtils.getWebAgentURL(ajc$this.ccs.getDomainId());
        String url;
        // A host is only used when ".vendor" occurs after its first character; any other host,
        // including one that starts with it, falls back to the fixed login address.
        if (((String) p.first).toLowerCase().lastIndexOf(".vendor") > 0) {
            url = "https://" + (String) p.first + (!StrUtils.isBlank((String) p.second) && !"0".equals(p.second) ? ":" + (String) p.second : "");
        } else {
            url = "https://login.vendor.example";
        }
        return url;
    }

    private static final Object getWebAgentURL_aroundBody233$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getWebAgentURL_aroundBody232(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean doesGracefulModeAllowManualCalls_aroundBody234(CCAgentSessionImpl ajc$this,
            JoinPoint point) {
        // Access is checked first; the graceful-mode rule itself is applied in
        // doesGracefulModeAllowManualCalls_.
        ajc$this.checkAccessSession();
        return ajc$this.doesGracefulModeAllowManualCalls_();
    }

    private static final Object doesGracefulModeAllowManualCalls_aroundBody235$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            // The primitive result is boxed because advice methods return Object.
            o = Conversions.booleanObject(doesGracefulModeAllowManualCalls_aroundBody234(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The value comes from the shared static CachedValue, so every agent session gets the same
     * URL.
     */
    private static final String getConnectivityTestURL_aroundBody236(CCAgentSessionImpl ajc$this, JoinPoint point) {
        return CONNECTIVITY_TEST_URL.get();
    }

    private static final Object getConnectivityTestURL_aroundBody237$advice(CCAgentSessionImpl ajc$this,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getConnectivityTestURL_aroundBody236(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    // ---- Woven helpers: the method bodies and their UIClientLogger around-advice ----

    private static final void onReplacedOtherSession_aroundBody0(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.super$onReplacedOtherSession();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object onReplacedOtherSession_aroundBody1$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            onReplacedOtherSession_aroundBody0(ajc$this, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void logoutUnchecked_aroundBody2(CCAgentSessionImpl ajc$this, long reasonId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.logoutUnchecked(reasonId, 0L);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object logoutUnchecked_aroundBody3$advice(CCAgentSessionImpl ajc$this, long reasonId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            logoutUnchecked_aroundBody2(ajc$this, reasonId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean ready_aroundBody4(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            return ajc$this.super$ready();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object ready_aroundBody5$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(ready_aroundBody4(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserInfo getUserInfo_aroundBody6(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getUserManager().getUserInfo(ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getUserInfo_aroundBody7$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getUserInfo_aroundBody6(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void makeCall_aroundBody126(CCAgentSessionImpl ajc$this, Address address, Long campaignId, MakeCallReason reason, JoinPoint thisJoinPoint) {
        try {
            ajc$this.log("makeCall", address, campaignId, reason);
            ajc$this.checkAccessSession();
            ajc$this.checkMakeCallPerm(address.getType(), reason);
            ajc$this.checkPreview(address);
            Address number = ajc$this.checkAndFillCRMid(address);
            ajc$this.checkDNCAddress(number);
            ajc$this.ccs.getCallManager().makeCall(ajc$this.sessionID, number, campaignId, reason, ajc$this.getUserId(),
                    ajc$this.getUsername());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object makeCall_aroundBody127$advice(CCAgentSessionImpl ajc$this, Address address, Long campaignId, MakeCallReason reason, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            makeCall_aroundBody126(ajc$this, address, campaignId, reason, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AgentGroupValue> getAgentGroups_aroundBody104(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.getCache().getAgentGroups().getValues().stream()
                    .map(AgentObjectsConvertor::convert)
                    .collect(Collectors.toList());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getAgentGroups_aroundBody105$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getAgentGroups_aroundBody104(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AgentCAVValue> getCAVs_aroundBody102(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.log.debug("getCAVs started");
            // Runs before the cache is read, so a session that fails the check gets no data.
            ajc$this.checkAccessSession();
            // Each cached CAV is converted to its agent-side value; the result is a new list, so
            // callers never hold the cache's own collection.
            Collection<AgentCAVValue> cavValues = ajc$this.getCache().getCavs().getValues().stream()
                    .map(AgentObjectsConvertor::convert)
                    .collect(Collectors.toList());
            ajc$this.log.debug("getCAVs finished");
            return cavValues;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCAVs_aroundBody103$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCAVs_aroundBody102(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final byte[] getScriptForCampaign_aroundBody106(CCAgentSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getScriptForCampaign(ajc$this.sessionID, campaignId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getScriptForCampaign_aroundBody107$advice(CCAgentSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getScriptForCampaign_aroundBody106(ajc$this, campaignId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CampaignDispositionsInfo getDispositionsForCampaign_aroundBody108(CCAgentSessionImpl ajc$this, Long campaignId, int campaignDispositionFlag, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDispositionsForCampaign(ajc$this.sessionID, campaignId, campaignDispositionFlag);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDispositionsForCampaign_aroundBody109$advice(CCAgentSessionImpl ajc$this, Long campaignId, int campaignDispositionFlag, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDispositionsForCampaign_aroundBody108(ajc$this, campaignId, campaignDispositionFlag, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<PDQuestionValue> getWorksheetForCampaign_aroundBody110(CCAgentSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getWorksheetForCampaign(ajc$this.sessionID, campaignId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getWorksheetForCampaign_aroundBody111$advice(CCAgentSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getWorksheetForCampaign_aroundBody110(ajc$this, campaignId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<Long> getConnectorsForCampaign_aroundBody112(CCAgentSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // Passes this session's ID along with the campaign so the config manager can scope the
            // lookup.
            return ajc$this.ccs.getConfigManager().getClassicConnectorsForCampaign(ajc$this.sessionID, campaignId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getConnectorsForCampaign_aroundBody113$advice(CCAgentSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getConnectorsForCampaign_aroundBody112(ajc$this, campaignId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AgentConnectorValue> getConnectors_aroundBody114(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConnectors().getClassicConnectors().stream()
                    .map(AgentObjectsConvertor::convert)
                    .collect(Collectors.toList());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getConnectors_aroundBody115$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getConnectors_aroundBody114(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AgentDispositionValue> getDispositions_aroundBody94(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.getCache().getDispositions().getValues().stream()
                    .map(AgentObjectsConvertor::convert)
                    .collect(Collectors.toList());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDispositions_aroundBody95$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDispositions_aroundBody94(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<SpeedDialLightValue> getSpeedDials_aroundBody96(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getSpeedDials().stream()
                    .map(SpeedDialAdapter::getValue)
                    .map(AgentObjectsConvertor::convert)
                    .collect(Collectors.toList());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getSpeedDials_aroundBody97$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getSpeedDials_aroundBody96(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AgentPromptValue> getPrompts_aroundBody100(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.getCache().getPrompts().getValues().stream()
                    .map(AgentObjectsConvertor::convert)
                    .collect(Collectors.toList());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPrompts_aroundBody101$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPrompts_aroundBody100(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AgentReasonCodeValue> getReasonCodes_aroundBody98(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.getCache().getReasonCodes().getValues().stream()
                    .map(AgentObjectsConvertor::convert)
                    .collect(Collectors.toList());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getReasonCodes_aroundBody99$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getReasonCodes_aroundBody98(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AgentUserValue> getUsers_aroundBody92(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Transformer<UserValue, AgentUserValue> transformer = ajc$this.createUserTransformer(ajc$this.new AgentUserValueTransformer());
            Collection<AgentUserValue> users = new ArrayList<>();
            for (UserValue user : ajc$this.getCache().getUsers().getValues()) {
                users.add(transformer.transform(user));
            }
            return users;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getUsers_aroundBody93$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getUsers_aroundBody92(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<CallbackValue> getCallbacks_aroundBody116(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getCallbackManager().getCallbacks(ajc$this.sessionID, ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCallbacks_aroundBody117$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCallbacks_aroundBody116(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<CallbackValue> getCallbacks_aroundBody124(CCAgentSessionImpl ajc$this, long fromDate, long toDate, boolean includeCompleted, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getCallbackManager()
                    .getCallbacks(ajc$this.sessionID, ajc$this.getUsername(), fromDate, toDate, includeCompleted);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCallbacks_aroundBody125$advice(CCAgentSessionImpl ajc$this, long fromDate, long toDate, boolean includeCompleted, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCallbacks_aroundBody124(ajc$this, fromDate, toDate, includeCompleted, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Long addCallback_aroundBody118(CCAgentSessionImpl ajc$this, CallbackValue callback, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getCallbackManager().addCallback(ajc$this.sessionID, callback, ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object addCallback_aroundBody119$advice(CCAgentSessionImpl ajc$this, CallbackValue callback, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = addCallback_aroundBody118(ajc$this, callback, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateCallback_aroundBody122(CCAgentSessionImpl ajc$this, CallbackValue callback, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().getCallbackManager().updateCallback(ajc$this.sessionID, callback, ajc$this.getUsername());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object updateCallback_aroundBody123$advice(CCAgentSessionImpl ajc$this, CallbackValue callback, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            updateCallback_aroundBody122(ajc$this, callback, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCallback_aroundBody120(CCAgentSessionImpl ajc$this, CallbackValue callback, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().getCallbackManager().removeCallback(ajc$this.sessionID, callback, ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeCallback_aroundBody121$advice(CCAgentSessionImpl ajc$this, CallbackValue callback, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeCallback_aroundBody120(ajc$this, callback, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final List<VoicemailValue> getPersonalVoicemails_aroundBody128(CCAgentSessionImpl ajc$this, Selector<VoicemailField> selector, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getVoicemailManager().getVoicemails(ajc$this.personalVoicemailAddress(),
                    EnumSet.allOf(VMStatus.class), selector);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPersonalVoicemails_aroundBody129$advice(CCAgentSessionImpl ajc$this, Selector<VoicemailField> selector, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPersonalVoicemails_aroundBody128(ajc$this, selector, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Pair<Integer, Integer> getPersonalVoicemailCount_aroundBody130(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getVoicemailManager().getVoicemailCount(ajc$this.personalVoicemailAddress(),
                    EnumSet.allOf(VMStatus.class));
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPersonalVoicemailCount_aroundBody131$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPersonalVoicemailCount_aroundBody130(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removePersonalVoicemail_aroundBody132(CCAgentSessionImpl ajc$this, long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getVoicemailManager().getPersonalVoicemail(id, ajc$this.getUserId());
            ajc$this.ccs.getVoicemailManager().removePersonalVoicemail(id, true);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removePersonalVoicemail_aroundBody133$advice(CCAgentSessionImpl ajc$this, long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removePersonalVoicemail_aroundBody132(ajc$this, id, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final VoicemailValue updatePersonalVoicemail_aroundBody134(CCAgentSessionImpl ajc$this, long id, String newNumber, String newComment, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getVoicemailManager().updatePersonalVoicemail(id, ajc$this.getUserId(), newNumber, newComment);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object updatePersonalVoicemail_aroundBody135$advice(CCAgentSessionImpl ajc$this, long id, String newNumber, String newComment, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = updatePersonalVoicemail_aroundBody134(ajc$this, id, newNumber, newComment, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final VoicemailValue clearPersonalVoicemailNewFlag_aroundBody136(CCAgentSessionImpl ajc$this, long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getVoicemailManager().getPersonalVoicemail(id, ajc$this.getUserId());
            return ajc$this.ccs.getVoicemailManager().updatePersonalVoicemailNewFlag(id, false);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object clearPersonalVoicemailNewFlag_aroundBody137$advice(CCAgentSessionImpl ajc$this, long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = clearPersonalVoicemailNewFlag_aroundBody136(ajc$this, id, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void transferPersonalVoicemail_aroundBody138(CCAgentSessionImpl ajc$this, long voicemailId, Address toNumber, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getVoicemailManager().transfer(voicemailId, null, ajc$this.getUserId(), toNumber, null,
                    ajc$this.getUserId(), true);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object transferPersonalVoicemail_aroundBody139$advice(CCAgentSessionImpl ajc$this, long voicemailId, Address toNumber, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            transferPersonalVoicemail_aroundBody138(ajc$this, voicemailId, toNumber, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void transferSkillVoicemail_aroundBody140(CCAgentSessionImpl ajc$this, String callSessionId, Long itemId, Address toNumber, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getVoicemailManager().transferSkillVoicemail(callSessionId, itemId, toNumber,
                    ajc$this.getActiveCDRSession(callSessionId), ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object transferSkillVoicemail_aroundBody141$advice(CCAgentSessionImpl ajc$this, String callSessionId, Long itemId, Address toNumber, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            transferSkillVoicemail_aroundBody140(ajc$this, callSessionId, itemId, toNumber, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getRecording_aroundBody142(CCAgentSessionImpl ajc$this, Long recId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getMediaFileService().getRecordingFile(recId, ajc$this.ccs.getPartitionId(), ajc$this.ccs.getSocketType());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Map<Long, String> getSessionWorksheet_aroundBody164(CCAgentSessionImpl ajc$this, Long sessionId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCRMManager().getSessionWorksheet(sessionId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getSessionWorksheet_aroundBody165$advice(CCAgentSessionImpl ajc$this, Long sessionId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getSessionWorksheet_aroundBody164(ajc$this, sessionId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMSessionValue addCRMSession_aroundBody166(CCAgentSessionImpl ajc$this, Long crmRecordId, Long cdrSessionId, String comments, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCRMManager().addCRMSession(crmRecordId, cdrSessionId, ajc$this.getUserId(), comments);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object addCRMSession_aroundBody167$advice(CCAgentSessionImpl ajc$this, Long crmRecordId, Long cdrSessionId, String comments, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = addCRMSession_aroundBody166(ajc$this, crmRecordId, cdrSessionId, comments, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateCRMSession_aroundBody168(CCAgentSessionImpl ajc$this, Long crmSessionId, String comments, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCRMManager().updateCRMSession(crmSessionId, comments);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object updateCRMSession_aroundBody169$advice(CCAgentSessionImpl ajc$this, Long crmSessionId, String comments, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            updateCRMSession_aroundBody168(ajc$this, crmSessionId, comments, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void addNumberToDnc_aroundBody170(CCAgentSessionImpl ajc$this, String number, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().addNumberToDnc(ajc$this.sessionID, number);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object addNumberToDnc_aroundBody171$advice(CCAgentSessionImpl ajc$this, String number, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            addNumberToDnc_aroundBody170(ajc$this, number, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final AgentConfig getAgentConfig_aroundBody172(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            DomainConfig config = ajc$this.ccs.getConfigManager().getDomainConfig();
            return new AgentConfig(ajc$this.ccs.getExtentsFlags(), config.getReasonCodesEnabled(), config.getAgentMiscConfig(),
                    config.getLivePersonAccountConfig(), config.getIsEnhancedCallLoggingEnabled());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getAgentConfig_aroundBody173$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getAgentConfig_aroundBody172(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final AgentManualCallsConfig getManualCallsConfig_aroundBody174(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            DomainConfig config = ajc$this.ccs.getConfigManager().getDomainConfig();
            return new AgentManualCallsConfig(config.getDefCampaignForManualCalls(),
                    config.getAssociatingManualCallMode() == DomainConfig.AssociatingManualCallMode.SELECT_MANUALLY,
                    config.getMaySelectNone());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getManualCallsConfig_aroundBody175$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getManualCallsConfig_aroundBody174(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final L360Settings getL360Settings_aroundBody176(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getL360Settings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getL360Settings_aroundBody177$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getL360Settings_aroundBody176(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CallLoggingSettings getCallLoggingSettings_aroundBody178(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getCallLoggingSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCallLoggingSettings_aroundBody179$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCallLoggingSettings_aroundBody178(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final AgentCampaignProfileValue getCampaignProfile_aroundBody180(CCAgentSessionImpl ajc$this, long profileId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return AgentObjectsConvertor.convert(ajc$this.ccs.getConfigManager().getDialProfileFullValue(profileId));
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCampaignProfile_aroundBody181$advice(CCAgentSessionImpl ajc$this, long profileId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCampaignProfile_aroundBody180(ajc$this, profileId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void storeUISettings_aroundBody182(CCAgentSessionImpl ajc$this, String settings, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getUserManager().storeUISettings(ajc$this.getUserId(), settings);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object storeUISettings_aroundBody183$advice(CCAgentSessionImpl ajc$this, String settings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            storeUISettings_aroundBody182(ajc$this, settings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String loadUISettings_aroundBody184(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getUserManager().loadUISettings(ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object loadUISettings_aroundBody185$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = loadUISettings_aroundBody184(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean hasGreeting_aroundBody186(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getGreetingManager().userHasGreeting(ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object hasGreeting_aroundBody187$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(hasGreeting_aroundBody186(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resetGreeting_aroundBody188(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getGreetingManager().resetUserGreeting(ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object resetGreeting_aroundBody189$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            resetGreeting_aroundBody188(ajc$this, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile uploadGreeting_aroundBody190(CCAgentSessionImpl ajc$this, String fileExtension, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getGreetingManager().getUserGreetingUploadInterface(fileExtension, ajc$this.getUsername(), ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object uploadGreeting_aroundBody191$advice(CCAgentSessionImpl ajc$this, String fileExtension, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = uploadGreeting_aroundBody190(ajc$this, fileExtension, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void endOfPreviewing_aroundBody192(CCAgentSessionImpl ajc$this, String previewSessionId, long campaignId, EndOfPreviewingOption option, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // the record is dialed again later unless the agent keeps the call or cancelled the preview
            ajc$this.ccs.getCampaignController().endOfPreviewing(previewSessionId, ajc$this.getActiveCDRSession(previewSessionId),
                    option == EndOfPreviewingOption.SET_AGENT_NOT_READY);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object endOfPreviewing_aroundBody193$advice(CCAgentSessionImpl ajc$this, String previewSessionId, long campaignId, EndOfPreviewingOption option, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            endOfPreviewing_aroundBody192(ajc$this, previewSessionId, campaignId, option, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void previewRenewed_aroundBody194(CCAgentSessionImpl ajc$this, String previewSessionId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getACDManager().previewRenewed(ajc$this.getUserId(), previewSessionId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object previewRenewed_aroundBody195$advice(CCAgentSessionImpl ajc$this, String previewSessionId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            previewRenewed_aroundBody194(ajc$this, previewSessionId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMRecordDialingRestriction getRecordRestriction_aroundBody196(CCAgentSessionImpl ajc$this, String callSessionId, long campaignId, long crmId, long crmModificationTime, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCampaignController().getRecordRestrictionForPreview(callSessionId, campaignId, crmId, crmModificationTime);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getRecordRestriction_aroundBody197$advice(CCAgentSessionImpl ajc$this, String callSessionId, long campaignId, long crmId, long crmModificationTime, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getRecordRestriction_aroundBody196(ajc$this, callSessionId, campaignId, crmId, crmModificationTime, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void pausePlaying_aroundBody198(CCAgentSessionImpl ajc$this, String callId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Call callLeg = ajc$this.getActiveCallLeg();
            if (callLeg != null) {
                callLeg.pausePromptPlaying();
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object pausePlaying_aroundBody199$advice(CCAgentSessionImpl ajc$this, String callId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            pausePlaying_aroundBody198(ajc$this, callId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void playPrompt_aroundBody200(CCAgentSessionImpl ajc$this, String callId, Long promptId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.playPromptImpl(promptId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object playPrompt_aroundBody201$advice(CCAgentSessionImpl ajc$this, String callId, Long promptId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            playPrompt_aroundBody200(ajc$this, callId, promptId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void playRecording_aroundBody202(CCAgentSessionImpl ajc$this, String callID, Long recordingID, JoinPoint thisJoinPoint) {
        try {
            ajc$this.playRecordingImpl(recordingID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object playRecording_aroundBody203$advice(CCAgentSessionImpl ajc$this, String callID, Long recordingID, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            playRecording_aroundBody202(ajc$this, callID, recordingID, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void playRingbackTone_aroundBody204(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.getStation().playRingbackTone();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object playRingbackTone_aroundBody205$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            playRingbackTone_aroundBody204(ajc$this, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void stopPlayRingbackTone_aroundBody206(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.getStation().stopPlayRingbackTone();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object stopPlayRingbackTone_aroundBody207$advice(CCAgentSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            stopPlayRingbackTone_aroundBody206(ajc$this, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void stopPlaying_aroundBody208(CCAgentSessionImpl ajc$this, String callId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Call callLeg = ajc$this.getActiveCallLeg();
            if (callLeg != null) {
                callLeg.stopPromptPlaying();
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object stopPlaying_aroundBody209$advice(CCAgentSessionImpl ajc$this, String callId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            stopPlaying_aroundBody208(ajc$this, callId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getPrompt_aroundBody210(CCAgentSessionImpl ajc$this, Long promptId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getPromptManager().getPromptFile(ajc$this.sessionID, promptId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPrompt_aroundBody211$advice(CCAgentSessionImpl ajc$this, Long promptId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPrompt_aroundBody210(ajc$this, promptId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getPluginVersion_aroundBody212(CCAgentSessionImpl ajc$this, String providerHosts, String pluginName, String componentName, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getPluginVersion(providerHosts, pluginName, componentName);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPluginVersion_aroundBody213$advice(CCAgentSessionImpl ajc$this, String providerHosts, String pluginName, String componentName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPluginVersion_aroundBody212(ajc$this, providerHosts, pluginName, componentName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /** The agent's own voicemail box. */
    private Address personalVoicemailAddress() {
        return new Address(new Address.Agent(getUserId(), true));
    }

    private static Object _lambda$createUserTransformer$9(UserTransformer userTransformer, TimeZone domainTimeZone,
            UserValue user) {
        return userTransformer.transform(user, domainTimeZone);
    }

    private boolean super$ready() {
        return super.ready();
    }

    private void super$onReplacedOtherSession() {
        super.onReplacedOtherSession();
    }

    private static final void processConnectorExecutionResult_aroundBody214(CCAgentSessionImpl ajc$this,
            ConnectorExecutionResultInfo result, JoinPoint thisJoinPoint) {
        // the agent desktop reports what came of the connectors it ran; the server keeps the
        // statistics of the domain
        ajc$this.ccs.getConnectorManager().processExecutionResult(result);
    }

    // Builds the static join point descriptors of the woven methods.
    private static void ajc$preClinit() {
        Factory factory = new Factory("CCAgentSessionImpl.java", CCAgentSessionImpl.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onReplacedOtherSession", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "void"), 396);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "logoutUnchecked", "com.syratec.cc.spi.CCAgentSessionImpl", "long", "reasonId", "", "void"), 410);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "ready", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "boolean"), 423);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserInfo", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "com.syratec.cc.interfaces.UserInfo"), 435);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeReadyState", "com.syratec.cc.spi.CCAgentSessionImpl", "boolean:boolean:long:boolean:com.syratec.cc.interfaces.StateUpdateSource", "callReady:vmReady:reasonId:immediately:source", "", "com.syratec.cc.interfaces.StateUpdate"), 446);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeReadyState", "com.syratec.cc.spi.CCAgentSessionImpl", "boolean:boolean:long", "callReady:vmReady:reasonId", "", "com.syratec.cc.interfaces.StateUpdate"), 470);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeReadyStateImmediately", "com.syratec.cc.spi.CCAgentSessionImpl", "boolean:boolean:long", "callReady:vmReady:reasonId", "", "com.syratec.cc.interfaces.StateUpdate"), 486);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeReadyStateAtEndOfCall", "com.syratec.cc.spi.CCAgentSessionImpl", "boolean:boolean:long", "callReady:vmReady:reasonId", "", "com.syratec.cc.interfaces.StateUpdate"), 502);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setActiveSkills", "com.syratec.cc.spi.CCAgentSessionImpl", "java.util.Collection", "activeSkills", "", "java.util.Collection"), 518);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "logBadJmsConnection", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "void"), 532);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumberNames", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "[Ljava.lang.String;"), 545);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "requestTestCall", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "java.lang.Exception", "void"), 556);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "taskAccepted", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.TaskId:long:boolean:boolean", "taskId:offerId:playTone:placeOnHold", "com.syratec.inf.interfaces.CallExpiredException:com.syratec.inf.interfaces.CallerDisconnectedException", "void"), 568);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "taskRejected", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.TaskId:long", "taskId:offerId", "com.syratec.inf.interfaces.CallExpiredException:com.syratec.inf.interfaces.CallerDisconnectedException", "void"), 589);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "callDisconnected", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "", "void"), 604);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCallAttachedData", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:com.syratec.cc.interfaces.CallAttachedData", "callSessionId:callAttachedData", "", "void"), 643);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCallComments", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:com.syratec.inf.cdr.interfaces.CommentsInfo", "callSessionId:commentInfo", "", "void"), 741);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getComments", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "", "java.util.ArrayList"), 756);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCallCRMId", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.Long", "callSessionId:crmId", "", "void"), 767);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateRecordState", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:long:long", "callSessionId:disposition:timeout", "", "void"), 778);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "taskDispositioned", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.TaskId:long:long", "taskId:disposition:timeout", "", "void"), 792);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallLeg", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callId", "", "com.syratec.cc.interfaces.Call"), 804);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "extendCall", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "java.lang.Exception", "void"), 814);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelExtendCall", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.Long:long", "callSessionId:campaignId:remainingTime", "java.lang.Exception", "void"), 828);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "placeCallOnHold", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "java.lang.Exception", "void"), 840);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "takeCallOffHold", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "com.syratec.inf.interfaces.CallNotFoundException:java.lang.Exception", "void"), 851);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "parkCall", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "java.lang.Exception", "void"), 862);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferParkedCall", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.TaskId:com.syratec.cc.interfaces.Address:int:java.lang.Long:long", "taskId:address:timeout:disposition:dispTimeout", "java.lang.Exception", "void"), 903);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transfer", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.TaskId:com.syratec.cc.interfaces.Address:int:boolean:java.lang.Long:long", "taskId:address:timeout:warm:disposition:dispTimeout", "java.lang.Exception", "void"), 918);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferComplete", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "java.lang.Exception", "void"), 1037);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferCancel", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "java.lang.Exception", "void"), 1048);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "retrieveCall", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "java.lang.Exception", "void"), 1059);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "conferenceIn", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:com.syratec.cc.interfaces.Address:boolean:boolean", "callSessionId:address:warm:sendCallerInfo", "java.lang.Exception", "com.syratec.cc.interfaces.CallInfo"), 1070);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "completeConference", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "java.lang.Exception", "void"), 1128);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addCallToConference", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.String", "callSessionId:callSessionIdToAdd", "java.lang.Exception", "void"), 1139);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCallFromConference", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.String:boolean", "callSessionId:callSessionIdToRemove:park", "java.lang.Exception", "void"), 1704);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "leaveConference", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.Long:long:java.lang.String", "callID:disposition:dispTimeout:dispCallID", "java.lang.Exception", "void"), 1749);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "registerCallSession", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.ui.common.CallSession", "callSession", "", "void"), 1556);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallSessions", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.List"), 1572);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startRecordingCall", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "com.syratec.cc.interfaces.RecordingException:com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException", "void"), 1591);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "stopRecordingCall", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callSessionId", "", "void"), 1613);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "pauseVerintCallRecording", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:com.syratec.cti.verint.ris.ContentType:java.lang.String", "callSessionId:contentType:requestor", "com.syratec.cti.verint.SessionRecordingException", "void"), 1638);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resumeVerintCallRecording", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:com.syratec.cti.verint.ris.ContentType:java.lang.String", "callSessionId:contentType:requestor", "com.syratec.cti.verint.SessionRecordingException", "void"), 1663);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllSkills", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1688);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAvailableCampaigns", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "javax.ejb.FinderException", "java.util.Collection"), 1194);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaigns", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1221);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsers", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1451);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDispositions", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1387);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSpeedDials", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1403);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getReasonCodes", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1435);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPrompts", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1419);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCAVs", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1287);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAgentGroups", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "java.util.Collection"), 1271);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getScriptForCampaign", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "campaignId", "javax.ejb.FinderException", "[B"), 1303);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDispositionsForCampaign", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long:int", "campaignId:campaignDispositionFlag", "javax.ejb.FinderException", "com.syratec.cc.interfaces.agent.CampaignDispositionsInfo"), 1319);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorksheetForCampaign", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "campaignId", "javax.ejb.FinderException", "java.util.Collection"), 1339);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectorsForCampaign", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "campaignId", "javax.ejb.FinderException", "java.util.Collection"), 1355);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectors", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "javax.ejb.FinderException", "java.util.Collection"), 1371);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallbacks", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "javax.ejb.FinderException", "java.util.Collection"), 1467);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addCallback", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.CallbackValue", "callback", "javax.ejb.FinderException:javax.ejb.CreateException", "java.lang.Long"), 1506);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCallback", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.CallbackValue", "callback", "javax.ejb.FinderException:javax.ejb.RemoveException", "void"), 1541);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCallback", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.CallbackValue", "callback", "javax.ejb.FinderException", "void"), 1526);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallbacks", "com.syratec.cc.spi.CCAgentSessionImpl", "long:long:boolean", "fromDate:toDate:includeCompleted", "javax.ejb.FinderException", "java.util.Collection"), 1483);
        ajc$tjp_63 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "makeCall", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.interfaces.Address:java.lang.Long:com.syratec.cc.interfaces.MakeCallReason", "address:campaignId:reason", "com.syratec.cc.interfaces.MakeCallException:com.syratec.cc.interfaces.StationConnectException:com.syratec.inf.acct.interfaces.InsufficientFundsException:com.syratec.cc.interfaces.CallNotInTimeException:com.syratec.inf.interfaces.CRMAmbiguityException:com.syratec.inf.interfaces.DNCNumberException:javax.ejb.ObjectNotFoundException:com.syratec.inf.interfaces.MultipleCRMLookupException:com.syratec.inf.acct.interfaces.PSTNBillRateNotFoundException", "void"), 1159);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPersonalVoicemails", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.cc.vm.common.Selector", "selector", "com.syratec.db.DatabaseException", "java.util.List"), 1901);
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPersonalVoicemailCount", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "com.syratec.db.DatabaseException", "com.syratec.util.Pair"), 1918);
        ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removePersonalVoicemail", "com.syratec.cc.spi.CCAgentSessionImpl", "long", "id", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "void"), 1930);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updatePersonalVoicemail", "com.syratec.cc.spi.CCAgentSessionImpl", "long:java.lang.String:java.lang.String", "id:newNumber:newComment", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "com.syratec.cc.interfaces.VoicemailValue"), 1944);
        ajc$tjp_68 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "clearPersonalVoicemailNewFlag", "com.syratec.cc.spi.CCAgentSessionImpl", "long", "id", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "com.syratec.cc.interfaces.VoicemailValue"), 1964);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferPersonalVoicemail", "com.syratec.cc.spi.CCAgentSessionImpl", "long:com.syratec.cc.interfaces.Address", "voicemailId:toNumber", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException:com.syratec.cc.vm.common.VoicemailException", "void"), 1977);
        ajc$tjp_70 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferSkillVoicemail", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.Long:com.syratec.cc.interfaces.Address", "callSessionId:itemId:toNumber", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException:com.syratec.cc.vm.common.VoicemailException", "void"), 1993);
        ajc$tjp_71 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRecording", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "recId", "java.rmi.RemoteException:javax.ejb.FinderException:java.io.FileNotFoundException:com.syratec.db.DatabaseException", "com.syratec.inf.interfaces.RemoteBlockFile"), 2013);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCRMRecords", "com.syratec.cc.spi.CCAgentSessionImpl", "[J", "crmIds", "com.syratec.inf.interfaces.InfException", "[Lcom.syratec.inf.interfaces.CRMRecordValue;"), 2034);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addCRMRecord", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue", "crmV", "com.syratec.inf.interfaces.CRMRecordDuplicateException:com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.InfException:com.syratec.inf.interfaces.SimilarCRMRecordException", "com.syratec.inf.interfaces.CRMRecordValue"), 2046);
        ajc$tjp_74 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCRMRecord", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue", "crmV", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.CRMRecordObsoleteException:com.syratec.inf.interfaces.CRMRecordDoesNotExistException:com.syratec.inf.interfaces.CRMRecordDuplicateException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 2070);
        ajc$tjp_75 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupCustomer", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "crmId", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 2087);
        ajc$tjp_76 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupCustomers", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:com.syratec.inf.interfaces.CRMCursor:int", "number:cursor:recordCount", "com.syratec.inf.interfaces.FieldDoesNotExistException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMLookupResult"), 2099);
        ajc$tjp_77 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupCustomersByCriteria", "com.syratec.cc.spi.CCAgentSessionImpl", "java.util.Map:com.syratec.inf.interfaces.CRMCursor:int", "crmSearch:cursor:recordCount", "com.syratec.inf.interfaces.FieldDoesNotExistException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMLookupResult"), 2116);
        ajc$tjp_78 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCustomer", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "crmId", "java.lang.Exception", "void"), 2218);
        ajc$tjp_79 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupRecentCalls", "com.syratec.cc.spi.CCAgentSessionImpl", "long:long:com.syratec.inf.interfaces.CRMCursor:int", "from:to:cursor:numRecords", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CallLookupResult"), 2230);
        ajc$tjp_80 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupCRMSessions", "com.syratec.cc.spi.CCAgentSessionImpl", "long:com.syratec.inf.interfaces.CRMCursor:int:java.util.Set", "crmRecordId:cursor:limit:option", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMSessionLookupResult"), 2247);
        ajc$tjp_81 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupCRMSessions", "com.syratec.cc.spi.CCAgentSessionImpl", "com.syratec.inf.interfaces.ContactLookupCriteria", "criteria", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMSessionLookupResult"), 2272);
        ajc$tjp_82 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSessionWorksheet", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "sessionId", "com.syratec.inf.interfaces.InfException", "java.util.Map"), 2286);
        ajc$tjp_83 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addCRMSession", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long:java.lang.Long:java.lang.String", "crmRecordId:cdrSessionId:comments", "java.lang.Exception", "com.syratec.inf.interfaces.CRMSessionValue"), 2299);
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCRMSession", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long:java.lang.String", "crmSessionId:comments", "java.lang.Exception", "void"), 2317);
        ajc$tjp_85 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addNumberToDnc", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "number", "java.lang.Exception", "void"), 2329);
        ajc$tjp_86 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAgentConfig", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "com.syratec.cc.interfaces.AgentConfig"), 2340);
        ajc$tjp_87 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getManualCallsConfig", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "com.syratec.cc.interfaces.agent.AgentManualCallsConfig"), 2352);
        ajc$tjp_88 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getL360Settings", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "com.syratec.cc.interfaces.L360Settings"), 2364);
        ajc$tjp_89 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallLoggingSettings", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "com.syratec.cc.interfaces.CallLoggingSettings"), 2376);
        ajc$tjp_90 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignProfile", "com.syratec.cc.spi.CCAgentSessionImpl", "long", "profileId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.agent.AgentCampaignProfileValue"), 2388);
        ajc$tjp_91 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "storeUISettings", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "settings", "javax.ejb.FinderException:java.security.AccessControlException", "void"), 2402);
        ajc$tjp_92 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "loadUISettings", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "javax.ejb.FinderException:java.security.AccessControlException", "java.lang.String"), 2415);
        ajc$tjp_93 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasGreeting", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "javax.ejb.FinderException", "boolean"), 2433);
        ajc$tjp_94 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetGreeting", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "javax.ejb.FinderException:java.io.IOException", "void"), 2447);
        ajc$tjp_95 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "uploadGreeting", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "fileExtension", "java.rmi.RemoteException:javax.ejb.FinderException", "com.syratec.inf.interfaces.UploadFile"), 2458);
        ajc$tjp_96 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "endOfPreviewing", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:long:com.syratec.cc.interfaces.EndOfPreviewingOption", "previewSessionId:campaignId:option", "", "void"), 2470);
        ajc$tjp_97 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "previewRenewed", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "previewSessionId", "", "void"), 2487);
        ajc$tjp_98 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRecordRestriction", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:long:long:long", "callSessionId:campaignId:crmId:crmModificationTime", "java.lang.IllegalArgumentException:com.syratec.cc.interfaces.CampaignNotRunningException", "com.syratec.cc.interfaces.CRMRecordDialingRestriction"), 2499);
        ajc$tjp_99 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "pausePlaying", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callId", "", "void"), 2551);
        ajc$tjp_100 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "playPrompt", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.Long", "callId:promptId", "java.io.FileNotFoundException:com.syratec.inf.interfaces.IllegalCallStateException:com.syratec.inf.interfaces.OutOfHardwareResources", "void"), 2562);
        ajc$tjp_101 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "playRecording", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.Long", "callID:recordingID", "java.io.FileNotFoundException:com.syratec.inf.interfaces.IllegalCallStateException:com.syratec.inf.interfaces.OutOfHardwareResources", "void"), 2577);
        ajc$tjp_102 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "playRingbackTone", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "void"), 2591);
        ajc$tjp_103 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "stopPlayRingbackTone", "com.syratec.cc.spi.CCAgentSessionImpl", "", "", "", "void"), 2603);
        ajc$tjp_104 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "stopPlaying", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String", "callId", "", "void"), 2639);
        ajc$tjp_105 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPrompt", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.Long", "promptId", "java.rmi.RemoteException:java.io.FileNotFoundException:com.syratec.cc.interfaces.NonFilePromptTypeException", "com.syratec.inf.interfaces.RemoteBlockFile"), 2650);
        ajc$tjp_106 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPluginVersion", "com.syratec.cc.spi.CCAgentSessionImpl", "java.lang.String:java.lang.String:java.lang.String", "providerHosts:pluginName:componentName", "java.lang.Exception", "java.lang.String"), 2663);
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
