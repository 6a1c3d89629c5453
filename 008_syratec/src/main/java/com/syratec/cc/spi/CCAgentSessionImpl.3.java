package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CallNotInTimeException;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.MakeCallException;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.RecordingException;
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
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cti.verint.SessionRecordingException;
import com.syratec.cti.verint.ris.ContentType;
import com.syratec.inf.acct.interfaces.InsufficientFundsException;
import com.syratec.inf.acct.interfaces.PSTNBillRateNotFoundException;
import com.syratec.inf.interfaces.CRMAmbiguityException;
import com.syratec.inf.interfaces.DNCNumberException;
import com.syratec.inf.interfaces.MultipleCRMLookupException;
import com.syratec.inf.interfaces.UserValue;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import org.apache.commons.collections15.Transformer;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger
{
	// Join point descriptors for the UIClientLogger advice woven around the public session methods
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
}
