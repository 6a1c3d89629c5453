package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.FieldIsNotDefinedException;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.VerintPackagesException;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserValue;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

	/**
	 * Body of getLoggedInUserValue: the logged in user's value, or the system user's value
	 * when no user is logged in.
	 */
	private static final UserValue getLoggedInUserValue_aroundBody110(CCAdminSessionImpl ajc$this, JoinPoint point)
	{
		ajc$this.checkAccessSession();
		return ajc$this.getUser() != null ? ajc$this.getUser().getUserValue(false)
				: ajc$this.getUserMain().getSystemUserValue();
	}

	/**
	 * UI client logging around getLoggedInUserValue; runtime failures are logged and
	 * rethrown as VCCServerRuntimeException.
	 */
	private static final Object getLoggedInUserValue_aroundBody111$advice(CCAdminSessionImpl ajc$this,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = getLoggedInUserValue_aroundBody110(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of createUser: creates a new user with the given name and writes an audit event.
	 */
	private static final UserValue createUser_aroundBody112(CCAdminSessionImpl ajc$this, String username,
			JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();

			if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attempting to createUser - username: " + username);

			try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
				Source source = Source.create(
						ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());

				UserValue user = ajc$this.ccs.getUserManager().createUser(username);
				EventLoggerHolder.log(eventLogger -> ajc$this._lambda$createUser$2(source, user, username, eventLogger));

				if (ajc$this.log.isInfoEnabled())
					ajc$this.log.info("Created user - username: " + user.getName() + ", extension: " + user.getExtension()
							+ ", id: " + user.getId());

				return user;
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object createUser_aroundBody113$advice(CCAdminSessionImpl ajc$this, String username,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = createUser_aroundBody112(ajc$this, username, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of getUsers: a copy of all users held in the objects cache.
	 */
	private static final Collection<UserValue> getUsers_aroundBody114(CCAdminSessionImpl ajc$this, JoinPoint point)
	{
		ajc$this.checkAccessSession();

		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attempting to getUsers");
		Collection<UserValue> users = new ArrayList<>(ajc$this.ccs.getObjectsManager().getCache().getUsers().getValues());
		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Got " + users.size() + " user(s)");
		return users;
	}

	private static final Object getUsers_aroundBody115$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
			UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = getUsers_aroundBody114(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of removeUser: removes the user having the given name and writes an audit event.
	 */
	private static final void removeUser_aroundBody116(CCAdminSessionImpl ajc$this, String userNameToRemove,
			JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();

			if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attempting to removeUser - username: " + userNameToRemove);

			try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
				Source source = Source.create(
						ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getClientIp());
				Long userId = ajc$this.ccs.getUserManager().removeUser(userNameToRemove, ajc$this.getRoledUserId(), source);
				User user = User.create(userId, userNameToRemove);
				EventLoggerHolder.log(eventLogger -> ajc$this._lambda$removeUser$3(source, user, eventLogger));
			}

			if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Removed user - username: " + userNameToRemove);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object removeUser_aroundBody117$advice(CCAdminSessionImpl ajc$this, String userNameToRemove,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			removeUser_aroundBody116(ajc$this, userNameToRemove, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of resetPin(Long, String): resets the user's PIN to the given one
	 * (<code>null</code> to generate a new pin); the PIN itself is never logged.
	 */
	private static final void resetPin_aroundBody118(CCAdminSessionImpl ajc$this, Long id, String pin, JoinPoint point)
	{
		MgrSwitchoverAdminRestrictions.aspectOf()
				.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
		ajc$this.checkAccess();

		if (ajc$this.log.isInfoEnabled()) {
			ajc$this.log.info("Attempting to reset PIN - userId: " + id + " to " +
					((null == pin) ? "null" : "*"));
		}

		Source source = Source.create(
				ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getClientIp());
		ajc$this.ccs.getUserManager().resetUserPin(id, pin);
		if (id != null) {
			EventLoggerHolder.log(eventLogger -> ajc$this._lambda$resetPin$4(id, source, eventLogger));
		}

		if (ajc$this.log.isInfoEnabled()) {
			ajc$this.log.info("PIN successfully reset to " + ((null == pin) ? "null" : "*"));
		}
	}

	private static final Object resetPin_aroundBody119$advice(CCAdminSessionImpl ajc$this, Long id, String pin,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			resetPin_aroundBody118(ajc$this, id, pin, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of resetPin(Long): resets the user's PIN to a newly generated one.
	 */
	private static final void resetPin_aroundBody120(CCAdminSessionImpl ajc$this, Long id, JoinPoint point)
	{
		MgrSwitchoverAdminRestrictions.aspectOf()
				.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
		ajc$this.resetPin(id, null);
	}

	private static final Object resetPin_aroundBody121$advice(CCAdminSessionImpl ajc$this, Long id,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			resetPin_aroundBody120(ajc$this, id, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of saveUser: persists the given user.
	 */
	private static final void saveUser_aroundBody122(CCAdminSessionImpl ajc$this, UserValue user, JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();
			ajc$this.log.infov("Attempting to saveUser - username: {0}", user.getName());
			try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
				Source source = Source.create(
						ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				ajc$this.ccs.getUserManager().saveUser(user, ajc$this.userId, ajc$this.sessionType, ajc$this.isSystemUser(), source);
			}
			ajc$this.log.infov("Saved user: {0}", user);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object saveUser_aroundBody123$advice(CCAdminSessionImpl ajc$this, UserValue user,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			saveUser_aroundBody122(ajc$this, user, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of getUserAttributes: the attributes of the given user, with the Verint packages
	 * filled in when neither they nor a user profile are set.
	 */
	private static final UserValue getUserAttributes_aroundBody124(CCAdminSessionImpl ajc$this, Long userId,
			JoinPoint point)
	{
		ajc$this.checkAccessSession();

		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attemping to getUserAttributes for user with id " + userId);

		UserValue attr = ajc$this.ccs.getUserManager().getUserAttributes(userId);
		if(attr.getVerintPackages() == null && attr.getUserProfileKey() == null) {
			try {
				attr.setVerintPackages(ajc$this.getVerintPackages(userId));
			}catch(RemoteException | VerintPackagesException e) {
				ajc$this.log.error("Unable to update VerintPackages for user", e);
			}
		}

		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Got attributes for user with id " + userId);
		return attr;
	}

	private static final Object getUserAttributes_aroundBody125$advice(CCAdminSessionImpl ajc$this, Long userId,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = getUserAttributes_aroundBody124(ajc$this, userId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final boolean userHasGreeting_aroundBody126(CCAdminSessionImpl ajc$this, long userId,
			JoinPoint point)
	{
		ajc$this.checkAccessSession();

		if (ajc$this.log.isDebugEnabled()) {
			ajc$this.log.debug("Attemping to check greeting for user " + userId);
		}

		return ajc$this.ccs.getGreetingManager().userHasGreeting(userId);
	}

	private static final Object userHasGreeting_aroundBody127$advice(CCAdminSessionImpl ajc$this, long userId,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = Conversions.booleanObject(userHasGreeting_aroundBody126(ajc$this, userId, thisJoinPoint));
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void resetUserGreeting_aroundBody128(CCAdminSessionImpl ajc$this, long userId, JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();

			if (ajc$this.log.isDebugEnabled()) {
				ajc$this.log.debug("Attemping to reset greeting for user " + userId);
			}

			ajc$this.ccs.getGreetingManager().resetUserGreeting(userId);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object resetUserGreeting_aroundBody129$advice(CCAdminSessionImpl ajc$this, long userId,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			resetUserGreeting_aroundBody128(ajc$this, userId, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of getUserGreeting: the user's greeting file; a missing greeting is reported
	 * as FieldIsNotDefinedException.
	 */
	private static final RemoteBlockFile getUserGreeting_aroundBody130(CCAdminSessionImpl ajc$this, String userName,
			JoinPoint point)
	{
		try {
			ajc$this.checkAccessSession();

			if (ajc$this.log.isDebugEnabled()) {
				ajc$this.log.debug("Attemping to getUserGreeting for user " + userName);
			}

			try {
				return ajc$this.ccs.getGreetingManager().getUserGreetingFile(userName);
			}catch (NullPointerException e){
				FieldIsNotDefinedException ex = new FieldIsNotDefinedException(e.getMessage());
				ex.initCause(e);
				ajc$this.log.debug(userName + " doesn't have greeting");
				throw ex;
			}catch (FileNotFoundException e){
				FieldIsNotDefinedException ex = new FieldIsNotDefinedException(e.getMessage());
				ex.initCause(e);
				ajc$this.log.debug(userName + " doesn't have greeting");
				throw ex;
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
