package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import java.util.HashSet;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {

	// UIClientLogger around advice: logs the call and wraps runtime failures.
	private static final Object getContactField_aroundBody157$advice(CCExtendedAdminSessionImpl ajc$this, Long id,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getContactField_aroundBody156(ajc$this, id, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final ConnectorValue getClassicConnector_aroundBody158(CCExtendedAdminSessionImpl ajc$this,
			String name, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			ConnectorValue connectorValue = ajc$this.ccs.getConnectors().getClassicConnectorByName(name);
			if (connectorValue == null) {
				throw new NameNotFoundException(name, ObjectType.CONNECTOR);
			}
			return connectorValue;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getClassicConnector_aroundBody159$advice(CCExtendedAdminSessionImpl ajc$this,
			String name, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getClassicConnector_aroundBody158(ajc$this, name, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Set getValidConnetorFieldNames_aroundBody160(CCExtendedAdminSessionImpl ajc$this,
			JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			Set<String> fieldNames = new HashSet<>();
			for (CAVFullValue cav : ajc$this.getCAVs()) {
				fieldNames.add(cav.getFullName());
			}
			return fieldNames;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getValidConnetorFieldNames_aroundBody161$advice(CCExtendedAdminSessionImpl ajc$this,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getValidConnetorFieldNames_aroundBody160(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final boolean[] getFlags_aroundBody162(CCExtendedAdminSessionImpl ajc$this, JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		ajc$this.checkAccessSession();
		return ajc$this.getUser() != null ? ajc$this.getUser().getFlags() : ajc$this.userFlags;
	}

	private static final Object getFlags_aroundBody163$advice(CCExtendedAdminSessionImpl ajc$this,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getFlags_aroundBody162(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void saveUser_aroundBody164(CCExtendedAdminSessionImpl ajc$this, UserValue user,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			ajc$this.log.info("Attempting to saveUser - username: " + user.getName());
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable failure = null;
			try {
				Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(),
						ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				ajc$this.ccs.getUserManager()
						.saveUser(user, ajc$this.userId, ajc$this.sessionType, ajc$this.isSystemUser(), source);
			} catch (Throwable t) {
				failure = t;
				throw t;
			} finally {
				if (guard != null) {
					if (failure != null) {
						try {
							guard.close();
						} catch (Throwable closeFailure) {
							failure.addSuppressed(closeFailure);
						}
					} else {
						guard.close();
					}
				}
			}
			ajc$this.log.info("Saved user: " + user);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object saveUser_aroundBody165$advice(CCExtendedAdminSessionImpl ajc$this, UserValue user,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			saveUser_aroundBody164(ajc$this, user, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final UserValue createUser_aroundBody166(CCExtendedAdminSessionImpl ajc$this, String username,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			if (ajc$this.log.isInfoEnabled()) {
				ajc$this.log.info("Attempting to createUser - username: " + username);
			}
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable failure = null;
			try {
				Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(),
						ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				UserValue user = ajc$this.ccs.getUserManager().createUser(username);
				EventLoggerHolder.log(eventLogger -> ajc$this._lambda$createUser$14(source, user, username,
						(EventLogger) eventLogger));

				if (ajc$this.log.isInfoEnabled()) {
					ajc$this.log.info("Created user - username: " + user.getName() + ", extension: "
							+ user.getExtension() + ", id: " + user.getId());
				}
				return user;
			} catch (Throwable t) {
				failure = t;
				throw t;
			} finally {
				if (guard != null) {
					if (failure != null) {
						try {
							guard.close();
						} catch (Throwable closeFailure) {
							failure.addSuppressed(closeFailure);
						}
					} else {
						guard.close();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object createUser_aroundBody167$advice(CCExtendedAdminSessionImpl ajc$this, String username,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = createUser_aroundBody166(ajc$this, username, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeUser_aroundBody168(CCExtendedAdminSessionImpl ajc$this, String userNameToRemove,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			if (ajc$this.log.isInfoEnabled()) {
				ajc$this.log.info("Attempting to removeUser - username: " + userNameToRemove);
			}
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable failure = null;
			try {
				Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(),
						ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				Long removedUserId = ajc$this.ccs.getUserManager()
						.removeUser(userNameToRemove, ajc$this.getRoledUserId(), source);
				User user = User.create(removedUserId, userNameToRemove);
				EventLoggerHolder.log(eventLogger -> ajc$this._lambda$removeUser$15(source, user,
						(EventLogger) eventLogger));
			} catch (Throwable t) {
				failure = t;
				throw t;
			} finally {
				if (guard != null) {
					if (failure != null) {
						try {
							guard.close();
						} catch (Throwable closeFailure) {
							failure.addSuppressed(closeFailure);
						}
					} else {
						guard.close();
					}
				}
			}
			if (ajc$this.log.isInfoEnabled()) {
				ajc$this.log.info("Removed user - username: " + userNameToRemove);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeUser_aroundBody169$advice(CCExtendedAdminSessionImpl ajc$this,
			String userNameToRemove, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			removeUser_aroundBody168(ajc$this, userNameToRemove, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final DomainScheduleValue createDomainSchedule_aroundBody170(CCExtendedAdminSessionImpl ajc$this,
			DomainScheduleValue value, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getDomainScheduleManager().createSchedule(value);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object createDomainSchedule_aroundBody171$advice(CCExtendedAdminSessionImpl ajc$this,
			DomainScheduleValue value, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = createDomainSchedule_aroundBody170(ajc$this, value, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final DomainScheduleValue updateDomainSchedule_aroundBody172(CCExtendedAdminSessionImpl ajc$this,
			DomainScheduleValue value, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getDomainScheduleManager().updateSchedule(value);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
