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
}
