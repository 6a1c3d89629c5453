package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.UnifiedCommunication;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.UserLaunchUtils;
import com.syratec.inf.interfaces.DomainDetailsDto;
import com.syratec.inf.interfaces.RegularUserDetailsDto;
import com.syratec.inf.interfaces.SessionDetailsDto;
import com.syratec.inf.interfaces.SystemUserDetailsDto;
import com.syratec.inf.interfaces.UserDetailsDto;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.util.Pair;
import java.security.AccessControlException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {    

	/*
	 * Logging advice around updateDomainSchedule: logs invocation and return,
	 * and wraps runtime failures into VCCServerRuntimeException.
	 */
	private static final Object updateDomainSchedule_aroundBody173$advice(CCExtendedAdminSessionImpl session,
			DomainScheduleValue value, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = updateDomainSchedule_aroundBody172(session, value, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final DomainScheduleValue removeDomainSchedule_aroundBody174(CCExtendedAdminSessionImpl session,
			long scheduleId, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getDomainScheduleManager().removeSchedule(scheduleId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeDomainSchedule_aroundBody175$advice(CCExtendedAdminSessionImpl session,
			long scheduleId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = removeDomainSchedule_aroundBody174(session, scheduleId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final DomainScheduleValue getDomainSchedule_aroundBody176(CCExtendedAdminSessionImpl session,
			long userId, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getDomainScheduleManager().getScheduleById(userId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getDomainSchedule_aroundBody177$advice(CCExtendedAdminSessionImpl session, long userId,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getDomainSchedule_aroundBody176(session, userId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final UserDetailsDto getUserDetails_aroundBody178(CCExtendedAdminSessionImpl session,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		if (session.isSystemUser()) {
			CCObjectsCacheManager.SystemUserCachedDetails systemUserCachedDetails = session.ccs.getObjectsManager()
					.getSystemUserDetails(session.getUserId());
			return SystemUserDetailsDto.builder()
					.domainId(session.domainId)
					.userName(systemUserCachedDetails.getUserName())
					.userId(systemUserCachedDetails.getUserId())
					.passwordHash(systemUserCachedDetails.getPasswordHash())
					.roles(systemUserCachedDetails.getRoles())
					.specialPermissions(systemUserCachedDetails.getSpecialPermissions())
					.build();	
		}
		CCObjectsCacheManager.RegularUserCachedDetails regularUserCachedDetails = session.ccs.getObjectsManager()
				.getRegularUserDetails(session.getUserId());
		return RegularUserDetailsDto.builder()
				.domainId(session.domainId)
				.userName(regularUserCachedDetails.getUserName())
				.userId(regularUserCachedDetails.getUserId())
				.passwordHash(regularUserCachedDetails.getPasswordHash())
				.permissions(regularUserCachedDetails.getPermissions())
				.roles(regularUserCachedDetails.getRoles())
				.build();
	}

	private static final Object getUserDetails_aroundBody179$advice(CCExtendedAdminSessionImpl session,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getUserDetails_aroundBody178(session, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final SessionDetailsDto getSessionDetails_aroundBody180(CCExtendedAdminSessionImpl session,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		CCConfigurationManager configManager = session.ccs.getConfigManager();
		return SessionDetailsDto.builder()
				.sessionId(session.getSessionId())
				.userId(session.getUserId())
				.userName(session.getUsername())
				.domainId(session.getDomainId())
				.domainName(session.getDomainName())
				.isUnicode(configManager.isUnicodeAllowed())
				.phoneNumberFormat(configManager.getNumberFormat())
				.build();
	}

	private static final Object getSessionDetails_aroundBody181$advice(CCExtendedAdminSessionImpl session,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getSessionDetails_aroundBody180(session, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final DomainDetailsDto getDomainDetails_aroundBody182(CCExtendedAdminSessionImpl session,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		return session.ccs.getObjectsManager().getDomainDetails();
	}

	private static final Object getDomainDetails_aroundBody183$advice(CCExtendedAdminSessionImpl session,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getDomainDetails_aroundBody182(session, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final ANIGroupValue getAniGroup_aroundBody184(CCExtendedAdminSessionImpl session, Long aniGroupId,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		return session.ccs.getAniGroupConfManager().getAniGroup(aniGroupId);
	}

	private static final Object getAniGroup_aroundBody185$advice(CCExtendedAdminSessionImpl session, Long aniGroupId,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getAniGroup_aroundBody184(session, aniGroupId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final UnifiedCommunication getUnifiedCommunication_aroundBody186(CCExtendedAdminSessionImpl session,
			Long uniComId, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getConfigManager().getUnifiedCommunicationsManager().getUnifiedCommunication(uniComId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getUnifiedCommunication_aroundBody187$advice(CCExtendedAdminSessionImpl session,
			Long uniComId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getUnifiedCommunication_aroundBody186(session, uniComId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Pair getUnifiedCommunicationsFieldValue_aroundBody188(CCExtendedAdminSessionImpl session,
			Long uniComId, Long fieldId, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getConfigManager().getUnifiedCommunicationsManager().getUnifiedCommunicationsFieldValue(uniComId, fieldId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getUnifiedCommunicationsFieldValue_aroundBody189$advice(CCExtendedAdminSessionImpl session,
			Long uniComId, Long fieldId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getUnifiedCommunicationsFieldValue_aroundBody188(session, uniComId, fieldId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final String createUserSessionTicket_aroundBody190(CCExtendedAdminSessionImpl session, long userId,
			String softwareName, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
 
			if (!session.canLoginToAnyDomain()) {
				throw new AccessControlException("Unauthorized");
			}
		
			session.log.infof("Attempting to createUserSessionTicket - userId: %d", Long.valueOf(userId));
		
			UserValue user = getObjectById(session.ccs.getObjectsManager().getCache().getUsers(), Long.valueOf(userId));
			session.log.infof("Found user with id=%d: '%s'", Long.valueOf(userId), user.getName());
			return UserLaunchUtils.createTicket(user.getName(), null, softwareName, UserLaunchUtils.Type.RECONNECT, true);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object createUserSessionTicket_aroundBody191$advice(CCExtendedAdminSessionImpl session,
			long userId, String softwareName, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = createUserSessionTicket_aroundBody190(session, userId, softwareName, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

}
