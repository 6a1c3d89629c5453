/*
 * Wraps a persisted User entity as a local object: most accessors pass straight through to the
 * entity, while the password, group, heartbeat and removal logic is implemented here. Password
 * state is spread over several stores. The hash is written to a separate "main" user record,
 * history entries live in PwdHistory rows tied to the User, and expiration combines the domain's
 * policy with an optional forced timestamp. Setting a password hashes it, checks it against recent
 * history, records and trims that history, writes the hash, and then stamps the change time.
 * Heartbeat settings are read and written through a SatUser entity loaded with the same primary
 * key.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.auth.AuthUtils;
import com.syratec.cc.interfaces.AgentGroupKeyValue;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.interfaces.UserProfileLocal;
import com.syratec.cc.interfaces.impl.UserGroupLocalImpl;
import com.syratec.cc.interfaces.impl.UserProfileLocalImpl;
import com.syratec.cc.interfaces.phoenix.PhoenixMigrationState;
import com.syratec.datamodel.entities.customer.AgentGroup;
import com.syratec.datamodel.entities.customer.PwdHistory;
import com.syratec.datamodel.entities.customer.SatUser;
import com.syratec.datamodel.entities.customer.User;
import com.syratec.datamodel.entities.customer.UserGroup;
import com.syratec.datamodel.entities.customer.UserHeartbeatConfig;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdVerificator;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserHeartbeatConfigValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserLightValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceFeature;
import com.syratec.util.FieldAppender;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Local object for one user, keyed by a Long primary key; the User entity and the Hibernate
 * session come from EntityLocalObject via getEntity() and getCurrentSession().
 */
public class UserLocalImpl extends EntityLocalObject<User, UserLocal, Long> implements UserLocal {

	private static final Logger log = Logger.getLogger(UserLocalImpl.class);

	@Override
	public boolean[] getFlags() {
		return getEntity().getFlags();
	}

	@Override
	public void setFlags(final boolean[] flags) {
		getEntity().setFlags(flags);
	}

	@Override
	public boolean getBackUpFlag(final int flag) {
		return getEntity().getBackUpFlag(flag);
	}

	@Override
	public void setBackUpFlag(final int flag, final boolean value) {
		getEntity().setBackUpFlag(flag, value);
	}

	@Override
	public String getName() {
		return getEntity().getName();
	}

	@Override
	public Long getExpiration() {
		return getEntity().getExpiration();
	}

	@Override
	public void setExpiration(final Long expiration) {
		getEntity().setExpiration(expiration);
	}

	@Override
	public long getLastPasswordTime() {
		return getEntity().getLastPasswordTime();
	}

	@Override
	public void setLastPasswordTime(final long lastPasswordTime) {
		getEntity().setLastPasswordTime(lastPasswordTime);
	}

	@Override
	public Long getDomainId() {
		return getEntity().getDomainId();
	}

	/**
	 * Resolves the domain afresh on every call from the user's domainId, using the domain home
	 * with a false argument. A FinderException is rethrown as the unchecked EJBException, so
	 * callers such as the password expiration and history checks get no checked exception to
	 * handle.
	 */
	@Override
	public DomainLocal getDomain() {
		final Long domainId = getDomainId();
		try {
			return LocalHomes.getDomainHome(false).findByPrimaryKey(domainId);
		} catch (FinderException e) {
			throw new EJBException("User domain not found", e);
		}
	}

	/**
	 * A null or non-positive expiration means the account never expires. Otherwise it has expired
	 * once the current time is strictly past it; for example, expiration 1000 with a current time
	 * of 2000 gives true.
	 */
	@Override
	public boolean hasAccountExpired() {
		final Long expiration = getExpiration();
		return expiration != null && expiration > 0 && System.currentTimeMillis() > expiration;
	}

	/**
	 * Returns the milliseconds left before the password expires; a negative result means it has
	 * already expired, which isPasswordExpired relies on. The clock is read once, so the forced
	 * and regular figures are measured from the same instant. Example: forced expiry 5000 ms away
	 * and regular expiry 3 days away gives 5000, the earlier of the two.
	 */
	@Override
	public long getTimeToPasswordExpiration() {
		final long currentTime = System.currentTimeMillis();

		final Long timeToForcedPasswordExpiration = getTimeToForcedPasswordExpiration(currentTime);
		final long timeToRegularPasswordExpiration = getTimeToRegularPasswordExpiration(currentTime);

		return timeToForcedPasswordExpiration == null ?
				// current user has no forced pwd expiration time
				timeToRegularPasswordExpiration
				: Math.min(timeToForcedPasswordExpiration, timeToRegularPasswordExpiration);
	}

	/**
	 * Remaining time under the domain's regular password policy, measured from the last password
	 * change. Example: a 90-day policy with the password set 10 days ago gives 80 days in
	 * milliseconds; set 100 days ago, it gives minus 10 days.
	 */
	private long getTimeToRegularPasswordExpiration(final long currentTime) {
		final DomainLocal domain = getDomain();
		final Integer passwordExpirationInDays = domain.getDomainSettings().getPasswordExpiration();

		if (PwdVerificator.isEndlessTimeLife(passwordExpirationInDays)) {
			log.trace("password expiration: policy is switched off for domain (id = "
					+ domain.getPrimaryKey() + "), so user (id = " + getPrimaryKey() + ") password is non-expired");
			// When the domain policy is endless, a fixed 365 days (31,536,000,000 ms) is returned
			// instead of a real deadline. This stays positive, so the password never counts as
			// expired, and it still works as an operand of Math.min with a forced expiration.
			return 365 * 24 * 60 * 60 * 1000L;
		}

		final long lastPasswordTime = getLastPasswordTime();
		// The 24L makes the multiplication long; 90 days is 7,776,000,000 ms, which would overflow
		// int arithmetic.
		final long passwordExpiration = passwordExpirationInDays * 24L * 60 * 60 * 1000L;

		// The guard skips building the FieldAppender and the message string when trace logging is
		// off.
		if (log.isTraceEnabled()) {
			final FieldAppender fa = new FieldAppender();
			fa.append("id", getPrimaryKey());
			fa.append("name", getName());
			fa.append("lastPasswordTime", lastPasswordTime);
			fa.append("passwordExpiration", passwordExpiration);
			fa.append("currentTime", currentTime);
			log.trace("password expiration: " + fa);
		}

		return lastPasswordTime + passwordExpiration - currentTime;
	}

	/**
	 * Returns null when no forced expiration is set, so the caller falls back to the regular
	 * policy alone. A forced timestamp already in the past gives a negative value.
	 */
	private Long getTimeToForcedPasswordExpiration(final long currentTime) {
		final Long forcedPwdExpirationTs = getEntity().getForcedPasswordExpirationTimestamp();
		return forcedPwdExpirationTs != null ? forcedPwdExpirationTs - currentTime : null;
	}

	/**
	 * The order of steps matters. The history check runs first and can throw
	 * PwdMatchPreviousException before the hash is stored anywhere. Next the new hash is written
	 * onto the main user record found through getUserMainHome(true). Last, lastPasswordTime is set
	 * to now, which restarts the regular expiration period used by
	 * getTimeToRegularPasswordExpiration.
	 */
	private void internalHashAndSetPassword(final String password, final boolean allowDupes)
			throws PwdMatchPreviousException {

		log.infof("internalHashAndSetPassword(): allowDupes=%s, userId=%d", allowDupes, getPrimaryKey());
		// The plaintext is passed on to the history step as well as the new hash, because history
		// matching uses AuthUtils.verifyPassword against each stored hash rather than comparing
		// hash strings.
		final String newHash = AuthUtils.createPasswordHash(password);
		historyPasswordHash(newHash, password, allowDupes);

		try {
			// If the main user record is missing, the failure becomes an EJBException naming the
			// user and domain ids, and lastPasswordTime is left unchanged.
			LocalHomes.getUserMainHome(true).findByPrimaryKey(getPrimaryKey()).setPasswordHash(newHash);
		} catch (FinderException e) {
			throw new EJBException("Unable to find main part of user with ID "
					+ getPrimaryKey() + ", domainId: " + getDomainId());
		}
		setLastPasswordTime(System.currentTimeMillis());
		log.infof("Changed password for userId=%d", getPrimaryKey());
	}

	/**
	 * A null limit turns the history check off and returns false. Otherwise only the newest
	 * `limit` entries, taken from the descending query, are tested. With a limit of 3, a password
	 * last used four changes ago passes. The current password is among the entries when it was set
	 * through this class, so reusing it also fails the check.
	 */
	private boolean hasPwdHistory(final String password, final Integer limit) {
		if (limit == null) {
			return false;
		}

		final List<?> results = getNamedQuery("User.selectPwdHistoriesDesc")
				.setParameter("id", getPrimaryKey())
				.setMaxResults(limit).list();

		for (final Object item : results) {
			final PwdHistory e = (PwdHistory) item;
			if (AuthUtils.verifyPassword(e.getPasswordHash(), password)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Trims history to the maximum given by PwdPolicyEntry.REUSELIFE, deleting the oldest rows
	 * first because the query sorts ascending. Example: with 13 entries and a maximum of 12,
	 * removeCount starts at 1 and only the oldest entry is deleted. When the size is at or below
	 * the maximum, removeCount is zero or negative and the loop never runs.
	 */
	private void clearPwdHistory() {
		final List<?> results = getNamedQuery("User.selectPwdHistoriesAsc")
				.setParameter("id", getPrimaryKey()).list();
		int removeCount = results.size() - PwdPolicyEntry.REUSELIFE.getMaxValue();

		for (final Iterator<?> it = results.iterator(); removeCount > 0 && it.hasNext(); removeCount--) {
			final PwdHistory e = (PwdHistory) it.next();
			getCurrentSession().delete(e);
		}
	}

	/**
	 * The duplicate check runs before the new entry is added, so the new password is never
	 * compared against its own record. When allowDupes is true, the domain history size is not
	 * read at all.
	 */
	private void historyPasswordHash(final String newHash, final String newPassword, final boolean allowDupes)
			throws PwdMatchPreviousException {

		log.debug("historyPasswordHash() allowDupes=" + allowDupes);
		if (!allowDupes && hasPwdHistory(newPassword, getDomain().getDomainSettings().getPasswordHistorySize())) {
			throw new PwdMatchPreviousException("new password is matched to previous passwords");
		}

		final PwdHistory pwdHistory = new PwdHistory();
		pwdHistory.setPasswordHash(newHash);
		pwdHistory.setTime(System.currentTimeMillis());
		pwdHistory.setUser(getEntity());
		// The entry is added to the user's in-memory collection and also persisted explicitly, so
		// both the association and the session hold it before trimming runs.
		getEntity().getPwdHistories().add(pwdHistory);
		getCurrentSession().persist(pwdHistory);
		// Trimming comes after the insert, so the new entry counts toward the retained maximum.
		clearPwdHistory();
	}

	/**
	 * Enforces the domain's password-history rule and throws PwdMatchPreviousException on a match.
	 */
	@Override
	public void hashAndSetPassword(final String password) throws PwdMatchPreviousException {
		internalHashAndSetPassword(password, false);
	}

	/**
	 * Skips the history comparison but still records the new hash in history and trims it. With
	 * allowDupes true, historyPasswordHash cannot throw PwdMatchPreviousException, so the catch
	 * only satisfies the checked signature.
	 */
	@Override
	public void hashAndSetPasswordWithoutDupeCheck(final String password) {
		try {
			internalHashAndSetPassword(password, true);
		} catch (PwdMatchPreviousException e) {
			throw new RuntimeException(
					"Unexpected PwdMatchPreviousException exception while hashAndSetPasswordWithoutDupeCheck()");
		}
	}

	/**
	 * Runs the same history test that hashAndSetPassword applies, but changes nothing, so a
	 * candidate password can be validated before it is set. The result is true when the password
	 * is acceptable.
	 */
	@Override
	public boolean checkPwdMeetHistoryPolicy(final String password) {
		return !hasPwdHistory(password, getDomain().getDomainSettings().getPasswordHistorySize());
	}

	@Override
	public String getFirstName() {
		return getEntity().getFirstName();
	}

	@Override
	public void setFirstName(final String firstName) {
		getEntity().setFirstName(firstName);
	}

	@Override
	public String getLastName() {
		return getEntity().getLastName();
	}

	@Override
	public void setLastName(final String lastName) {
		getEntity().setLastName(lastName);
	}

	@Override
	public String getFullName() {
		return getEntity().getFullName();
	}

	@Override
	public void setFullName(final String fullName) {
		getEntity().setFullName(fullName);
	}

	@Override
	public String getExtension() {
		return getEntity().getExtension();
	}

	@Override
	public void setExtension(final String extension) {
		getEntity().setExtension(extension);
	}

	@Override
	public String getEMail() {
		return getEntity().getEMail();
	}

	@Override
	public void setEMail(final String email) {
		getEntity().setEMail(email);
	}

	@Override
	public Long getStartDate() {
		return getEntity().getStartDate();
	}

	@Override
	public String getSupervisorSettings() {
		return getEntity().getSupervisorSettings();
	}

	@Override
	public void setSupervisorSettings(final String supervisorSettings) {
		getEntity().setSupervisorSettings(supervisorSettings);
	}

	@Override
	public String getAgentSettings() {
		return getEntity().getAgentSettings();
	}

	@Override
	public void setAgentSettings(final String agentSettings) {
		getEntity().setAgentSettings(agentSettings);
	}

	@Override
	public boolean getForwardCalls() {
		return getEntity().getForwardCalls();
	}

	@Override
	public void setForwardCalls(final boolean forwardCalls) {
		getEntity().setForwardCalls(forwardCalls);
	}

	@Override
	public String getForwardCallTo() {
		return getEntity().getForwardCallTo();
	}

	@Override
	public void setForwardCallTo(final String forwardCallTo) {
		getEntity().setForwardCallTo(forwardCallTo);
	}

	@Override
	public int getForwardRingTimeout() {
		return getEntity().getForwardRingTimeout();
	}

	@Override
	public void setForwardRingTimeout(final int forwardRingTimeout) {
		getEntity().setForwardRingTimeout(forwardRingTimeout);
	}

	@Override
	public boolean getAutoLogin() {
		return getEntity().getAutoLogin();
	}

	@Override
	public void setAutoLogin(final boolean autoLogin) {
		getEntity().setAutoLogin(autoLogin);
	}

	@Override
	public String getAgentLaunchStationType() {
		return getEntity().getAgentLaunchStationType();
	}

	@Override
	public void setAgentLaunchStationType(final String agentLaunchStationType) {
		getEntity().setAgentLaunchStationType(agentLaunchStationType);
	}

	@Override
	public String getAgentLaunchStation() {
		return getEntity().getAgentLaunchStation();
	}

	@Override
	public void setAgentLaunchStation(final String agentLaunchStation) {
		getEntity().setAgentLaunchStation(agentLaunchStation);
	}

	@Override
	public String getSupervisorLaunchStationType() {
		return getEntity().getSupervisorLaunchStationType();
	}

	@Override
	public void setSupervisorLaunchStationType(final String supervisorLaunchStationType) {
		getEntity().setSupervisorLaunchStationType(supervisorLaunchStationType);
	}

	@Override
	public String getSupervisorLaunchStation() {
		return getEntity().getSupervisorLaunchStation();
	}

	@Override
	public void setSupervisorLaunchStation(final String supervisorLaunchStation) {
		getEntity().setSupervisorLaunchStation(supervisorLaunchStation);
	}

	@Override
	public int getFailedLoginCount() {
		return getEntity().getFailedLoginCount();
	}

	@Override
	public void setFailedLoginCount(final int failedLoginCount) {
		getEntity().setFailedLoginCount(failedLoginCount);
	}

	@Override
	public int incFailedLoginCount() {
		return getEntity().incFailedLoginCount();
	}

	@Override
	public void resetFailedLoginCount() {
		getEntity().resetFailedLoginCount();
	}

	@Override
	public int getFailedSecurityQuestionAnswerCount() {
		return getEntity().getFailedSecurityQuestionAnswerCount();
	}

	@Override
	public void setFailedSecurityQuestionAnswerCount(final int failedSecurityQuestionAnswerCount) {
		getEntity().setFailedSecurityQuestionAnswerCount(failedSecurityQuestionAnswerCount);
	}

	@Override
	public int incFailedSecurityQuestionAnswerCount() {
		return getEntity().incFailedSecurityQuestionAnswerCount();
	}

	@Override
	public void resetFailedSecurityQuestionAnswerCount() {
		getEntity().resetFailedSecurityQuestionAnswerCount();
	}

	@Override
	public Long getPasswordResetLockTimestamp() {
		return getEntity().getPasswordResetLockTimestamp();
	}

	@Override
	public void setPasswordResetLockTimestamp(final Long loginLockTimestamp) {
		getEntity().setPasswordResetLockTimestamp(loginLockTimestamp);
	}

	@Override
	public Long getLockoutExpirationTimestamp() {
		return getEntity().getLockoutExpirationTimestamp();
	}

	@Override
	public void setLockoutExpirationTimestamp(final Long lockoutExpirationTimestamp) {
		getEntity().setLockoutExpirationTimestamp(lockoutExpirationTimestamp);
	}

	@Override
	public Long getPasswordValidationTimestamp() {
		return getEntity().getPasswordValidationTimestamp();
	}

	@Override
	public void setPasswordValidationTimestamp(final Long pwdValidationTimestamp) {
		getEntity().setPasswordValidationTimestamp(pwdValidationTimestamp);
	}

	@Override
	public Long getForcedPasswordExpirationTimestamp() {
		return getEntity().getForcedPasswordExpirationTimestamp();
	}


	@Override
	public void setForcedPasswordExpirationTimestamp(final Long forcedPwdExpirationTimestamp) {
		getEntity().setForcedPasswordExpirationTimestamp(forcedPwdExpirationTimestamp);
	}

	@Override
	public String getPin() {
		return getEntity().getPin();
	}

	@Override
	public void setPin(final String pin) {
		getEntity().setPin(pin);
	}

	@Override
	public String getVmCcEmail() {
		return getEntity().getVmCcEmail();
	}

	@Override
	public void setVmCcEmail(final String vmCcEmail) {
		getEntity().setVmCcEmail(vmCcEmail);
	}

	/**
	 * Takes one of two queries depending on whether the user has a profile. With a profile
	 * assigned, the group ids come from the profile query; otherwise they come from the user's own
	 * group query. Only ids are loaded, and each is wrapped as a UserGroupLocalImpl in this
	 * object's partition.
	 */
	@Override
	public Collection<UserGroupLocal> getUserGroups() {
		final List<?> results;
		if (getEntity().getUserProfile() != null) {
			results = getNamedQuery("User.selectUserProfileUserGroupsIds").setParameter("id", getPrimaryKey()).list();
		} else {
			results = getNamedQuery("User.selectUserGroupsIds").setParameter("id", getPrimaryKey()).list();
		}
		final List<UserGroupLocal> locals = new ArrayList<UserGroupLocal>(results.size());
		for (final Object item : results) {
			final Long id = (Long) item;
			locals.add(createLocalObject(UserGroupLocalImpl.class, getPartitionId(), id));
		}
		// The list is rebuilt on every call and returned read-only, so callers cannot change group
		// membership through it.
		return Collections.unmodifiableCollection(locals);
	}

	@Override
	public Long getSecurityQuestionId() {
		return getEntity().getSecurityQuestionId();
	}

	@Override
	public void setSecurityQuestionId(final Long securityQuestionId) {
		getEntity().setSecurityQuestionId(securityQuestionId);
	}

	@Override
	public String getSecurityQuestionAnswerHash() {
		return getEntity().getSecurityQuestionAnswerHash();
	}

	@Override
	public void setSecurityQuestionAnswerHash(final String securityQuestionAnswerHash) {
		getEntity().setSecurityQuestionAnswerHash(securityQuestionAnswerHash);
	}

	/**
	 * The entity receives the current session so it can carry out its own persistence work for the
	 * reset request; removePwdResetRequest does the same.
	 */
	@Override
	public void addPwdResetRequest(final String requestHash, final long expirationTime) {
		getEntity().addPwdResetRequest(getCurrentSession(), requestHash, expirationTime);
	}

	@Override
	public void removePwdResetRequest() {
		getEntity().removePwdResetRequest(getCurrentSession());
	}

	@Override
	public EnumSet<NiceFeature> getNiceFeatures() {
		return getEntity().getNiceFeatures();
	}

	@Override
	public void setNiceFeatures(final EnumSet<NiceFeature> niceFeatures) {
		getEntity().setNiceFeatures(niceFeatures);
	}

	/**
	 * The entity builds the value, and the home helper then adds levels and roles. The value is
	 * wrapped in a singleton collection so the same helper can be reused, with useEjbReadWrite
	 * passed through to it.
	 */
	@Override
	public UserValue getUserValue(final boolean useEjbReadWrite) {
		final UserValue value = getEntity().getUserValue();
		UserLocalHomeImpl.fillUserValueWithLevelsAndRoles(
				getCurrentSession(), Collections.singleton(value), useEjbReadWrite);
		return value;
	}

	@Override
	public boolean setUserValue(final UserValue userValue) {
		return getEntity().setUserValue(getCurrentSession(), userValue);
	}

	@Override
	public UserLightValue getUserLightValue() {
		return getEntity().getUserLightValue();
	}

	@Override
	public void setUserLightValue(UserLightValue newUserLightValue) {
		getEntity().setUserLightValue(getCurrentSession(), newUserLightValue);
	}

	@Override
	public UserKeyValue getUserKeyValue() {
		return getEntity().getUserKeyValue();
	}

	/**
	 * A remaining time of exactly zero still counts as not expired; only a negative result counts
	 * as expired.
	 */
	@Override
	public boolean isPasswordExpired() {
		return getTimeToPasswordExpiration() < 0;
	}

	@Override
	public Long getUserProfileId() {
		return getEntity().getUserProfileId();
	}

	/**
	 * Returns null when no profile id is stored; otherwise it wraps the id as a
	 * UserProfileLocalImpl in this object's partition without loading the profile itself.
	 */
	@Override
	public UserProfileLocal getUserProfile() {
		final Long userProfileId = getEntity().getUserProfileId();
		return userProfileId != null ? createLocalObject(UserProfileLocalImpl.class, getPartitionId(), userProfileId)
				: null;
	}

	@Override
	public void copyUserGroupsFromUserProfile() {
		getEntity().copyUserGroupsFromUserProfile();
	}

	@Override
	public void resetUserGroups() {
		getEntity().resetUserGroups();
	}


	/**
	 * Loads the same user row as a SatUser, because all heartbeat settings are read and written
	 * through that type rather than through User.
	 */
	private SatUser loadBackwardCompatibleEntity() {
		return loadEntity(SatUser.class, getPrimaryKey());
	}

	@Override
	public UserHeartbeatConfigValue getAdminHeartbeatConfigValue() {
		return convert(loadBackwardCompatibleEntity().getAdminHeartbeatConfig());
	}

	@Override
	public void setAdminHeartbeatConfigValue(final UserHeartbeatConfigValue config) {
		final SatUser user = loadBackwardCompatibleEntity();
		setHeartbeatConfigValue(config, user::getAdminHeartbeatConfig, user::setAdminHeartbeatConfig);
	}

	@Override
	public UserHeartbeatConfigValue getAgentHeartbeatConfigValue() {
		return convert(loadBackwardCompatibleEntity().getAgentHeartbeatConfig());
	}

	@Override
	public void setAgentHeartbeatConfigValue(final UserHeartbeatConfigValue config) {
		final SatUser user = loadBackwardCompatibleEntity();
		setHeartbeatConfigValue(config, user::getAgentHeartbeatConfig, user::setAgentHeartbeatConfig);
	}

	@Override
	public UserHeartbeatConfigValue getSupervisorHeartbeatConfigValue() {
		return convert(loadBackwardCompatibleEntity().getSupervisorHeartbeatConfig());
	}

	@Override
	public void setSupervisorHeartbeatConfigValue(final UserHeartbeatConfigValue config) {
		final SatUser user = loadBackwardCompatibleEntity();
		setHeartbeatConfigValue(config, user::getSupervisorHeartbeatConfig, user::setSupervisorHeartbeatConfig);
	}

	/**
	 * Copies the three heartbeat fields into a value object; a missing config gives null rather
	 * than a default value.
	 */
	private static UserHeartbeatConfigValue convert(final UserHeartbeatConfig config) {
		return config == null ? null : new UserHeartbeatConfigValue(
				config.getHeartbeatPongTimeoutMSec(), config.getCheckHeartbeatPong(), config.getVccConfigHasHighPriority());
	}

	/**
	 * Updates an existing config in place; if none exists, it first creates and persists a new one
	 * and then fills it. The setter is always called, which links a new config to the user and
	 * simply re-assigns an existing one. configValue must not be null, since its getters are
	 * called directly.
	 */
	private void setHeartbeatConfigValue(UserHeartbeatConfigValue configValue,
			Supplier<UserHeartbeatConfig> getter, Consumer<UserHeartbeatConfig> setter) {
		UserHeartbeatConfig config = getter.get();
		if (config == null) {
			config = new UserHeartbeatConfig();
			getCurrentSession().persist(config);
		}
		config.setCheckHeartbeatPong(configValue.getCheckHeartbeatPong());
		config.setHeartbeatPongTimeoutMSec(configValue.getHeartbeatPongTimeoutMSec());
		config.setVccConfigHasHighPriority(configValue.getVccConfigHasHighPriority());
		setter.accept(config);
	}

	/**
	 * Returns a new mutable list of key values built from the entity's agent groups, so changing
	 * the list does not change membership.
	 */
	@Override
	public Collection<AgentGroupKeyValue> getAgentGroupValues() {
		final Collection<AgentGroup> entities = getEntity().getAgentGroups();
		final Collection<AgentGroupKeyValue> values = new ArrayList<>(entities.size());
		for (final AgentGroup e : entities) {
			values.add(e.getAgentGroupKeyValue());
		}
		return values;
	}

	/**
	 * Starts from getUserValue, so levels and roles are already filled. The same useEjbReadWrite
	 * flag selects which home is used to read the main user record.
	 */
	@Override
	public UserValue getUserAttributes(final boolean useEjbReadWrite) {
		try {
			final UserValue value = getUserValue(useEjbReadWrite);
			// with flag 17 set, the password hash is added to the attributes
			if (FlagsUtil.isSet(value.getFlags(), 17)) {
				final String passwd = LocalHomes.getUserMainHome(useEjbReadWrite)
						.findByPrimaryKey(getPrimaryKey()).getPasswordHash();
				// The hash is stored under the attribute key "Password"; if the main record cannot
				// be found, an EJBException is thrown and no value is returned.
				value.setAttribute("Password", passwd);
			}
			return value;
		} catch (FinderException e) {
			throw new EJBException("Unable to find main part of user " + getPrimaryKey(), e);
		}
	}

	@Override
	public void updateSccConfigValue(final SccUserConfigValue sccUserConfig) {
		getEntity().updateSccConfigValue(getCurrentSession(), sccUserConfig);
	}

	/**
	 * Before super.remove() deletes the entity, the user is taken out of the user collection of
	 * every agent group and user group it belongs to. This way the group side of each link no
	 * longer refers to the deleted user.
	 */
	@Override
	public void remove() {
		final User user = getEntity();
		for (final AgentGroup x : user.getAgentGroups()) {
			x.getUsers().remove(user);
		}
		for (final UserGroup x : user.getUserGroups()) {
			x.getUsers().remove(user);
		}
		super.remove();
	}

	@Override
	public String getSamlFederationId() {
		return getEntity().getSamlFederationId();
	}

	@Override
	public void setSamlFederationId(final String federationId) {
		getEntity().setSamlFederationId(federationId);
	}

	@Override
	public void setIncomingCallAudioFile(final Long incomingCallAudiFile) {
		getEntity().setIncomingCallAudioFile(incomingCallAudiFile);
	}

	@Override
	public Long getIncomingCallAudioFile() {
		return getEntity().getIncomingCallAudioFile();
	}

	@Override
	public void setIncomingVmAudioFile(final Long incomingVmAudioFile) {
		getEntity().setIncomingVmAudioFile(incomingVmAudioFile);
	}

	@Override
	public Long getIncomingVmAudioFile() {
		return getEntity().getIncomingVmAudioFile();
	}

	@Override
	public void setReminderAudioFile(final Long reminderAudioFile) {
		getEntity().setReminderAudioFile(reminderAudioFile);
	}

	@Override
	public Long getReminderAudioFile() {
		return getEntity().getReminderAudioFile();
	}

	/**
	 * The count query's single result is cast to Number, so any numeric type the query returns is
	 * accepted and turned into a long.
	 */
	@Override
	public long getSecurityAnswersCount() {
		return ((Number) getNamedQuery("User.countSecurityAnswers").setParameter("id", getPrimaryKey()).uniqueResult())
				.longValue();
	}

	/**
	 * Maps the raw migration state stored on the entity to a PhoenixMigrationState through
	 * getByState.
	 */
	@Override
	public PhoenixMigrationState getPhoenixMigrationState() {
		return PhoenixMigrationState.getByState(getEntity().getPhoenixMigrationState());
	}

}
