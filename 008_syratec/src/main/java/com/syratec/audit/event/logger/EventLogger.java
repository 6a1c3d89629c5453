/*
 * Turns domain changes into AuditEvent objects and passes each one to the consumer given at
 * construction. Each public method picks an event type string and one of four private builders:
 * object, group, userEvent or change, all of which start from event. Object and group events take
 * the acting user and client address and build their Source through actor, which reads the
 * thread's AuditParameters for the application type. User and settings events take a Source that
 * the caller has already built. The data centre id and host name fixed at construction are stamped
 * on every event.
 */
package com.syratec.audit.event.logger;

import com.syratec.audit.AuditParameters;
import com.syratec.audit.event.AgentGroupFullValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Turns audited changes into {@link AuditEvent}s and hands them to its sink. Obtained through
 * {@link EventLoggerHolder#log}; the methods never block on the transport.
 * <p>
 * Changes made through a session carry the acting user and client address; when the thread has
 * {@link AuditParameters}, their application type is added to such a source.
 */
public class EventLogger {

	/**
	 * Copied onto every event, together with hostName, by event().
	 */
	private final long dataCenterId;
	private final String hostName;
	/**
	 * Receives every built event, called directly on the calling thread; how the event is
	 * delivered is up to this consumer.
	 */
	private final Consumer<AuditEvent> sink;

	public EventLogger(long dataCenterId, String hostName, Consumer<AuditEvent> sink) {
		this.dataCenterId = dataCenterId;
		this.hostName = hostName;
		// A null sink fails at construction rather than at the first published event.
		this.sink = Objects.requireNonNull(sink, "sink");
	}

	// ---- campaigns, campaign profiles, lists, skills, user profiles, workflow rules ----

	public void onCampaignAdded(Long domainId, Long campaignId, String name, User user, String clientIp) {
		// Object events fill objectType, objectId and objectName, and actor turns the user and
		// client IP into the source.
		publish(object("CAMPAIGN_ADDED", domainId, user, clientIp, "Campaign", campaignId, name));
	}

	public void onCampaignUpdated(Long domainId, Long campaignId, String name, User user, String clientIp) {
		publish(object("CAMPAIGN_UPDATED", domainId, user, clientIp, "Campaign", campaignId, name));
	}

	public void onCampaignRemoved(Long domainId, Long campaignId, String name, User user, String clientIp) {
		publish(object("CAMPAIGN_REMOVED", domainId, user, clientIp, "Campaign", campaignId, name));
	}

	/**
	 * Start, stop and reset pass no name, so objectName stays null on these events.
	 */
	public void onCampaignStart(Long domainId, Long campaignId, User user, String clientIp) {
		publish(object("CAMPAIGN_STARTED", domainId, user, clientIp, "Campaign", campaignId, null));
	}

	public void onCampaignStop(Long domainId, Long campaignId, User user, String clientIp) {
		publish(object("CAMPAIGN_STOPPED", domainId, user, clientIp, "Campaign", campaignId, null));
	}

	public void onCampaignReset(Long domainId, Long campaignId, User user, String clientIp) {
		publish(object("CAMPAIGN_RESET", domainId, user, clientIp, "Campaign", campaignId, null));
	}

	public void onCampaignProfileAdded(Long domainId, Long profileId, String name, User user, String clientIp) {
		publish(object("CAMPAIGN_PROFILE_ADDED", domainId, user, clientIp, "CampaignProfile", profileId, name));
	}

	public void onCampaignProfileUpdated(Long domainId, Long profileId, String name, String description, User user, String clientIp) {
		// detail() skips a null value, so a null description leaves the key out of the details
		// instead of storing null.
		publish(object("CAMPAIGN_PROFILE_UPDATED", domainId, user, clientIp, "CampaignProfile", profileId, name)
				.detail("description", description));
	}

	public void onCampaignProfileRemoved(Long domainId, Long profileId, String name, User user, String clientIp) {
		publish(object("CAMPAIGN_PROFILE_REMOVED", domainId, user, clientIp, "CampaignProfile", profileId, name));
	}

	public void onListAdded(Long domainId, Long listId, String name, User user, String clientIp) {
		publish(object("LIST_ADDED", domainId, user, clientIp, "List", listId, name));
	}

	public void onListUpdated(Long domainId, Long listId, String name, User user, String clientIp) {
		publish(object("LIST_UPDATED", domainId, user, clientIp, "List", listId, name));
	}

	public void onListRemoved(Long domainId, Long listId, String name, User user, String clientIp) {
		publish(object("LIST_REMOVED", domainId, user, clientIp, "List", listId, name));
	}

	public void onSkillAdded(Long domainId, Long skillId, String name, User user, String clientIp) {
		publish(object("SKILL_ADDED", domainId, user, clientIp, "Skill", skillId, name));
	}

	public void onSkillUpdated(Long domainId, Long skillId, String name, String description, long flags,
			long keepVMailsDaysInterval, long keepVMailsWeeksInterval, int keepVMailsIntervalType, User user, String clientIp) {
		// The numbers are primitives and get autoboxed, so all four always appear, even as 0; only
		// the description can be left out.
		publish(object("SKILL_UPDATED", domainId, user, clientIp, "Skill", skillId, name)
				.detail("description", description)
				.detail("flags", flags)
				.detail("keepVMailsDaysInterval", keepVMailsDaysInterval)
				.detail("keepVMailsWeeksInterval", keepVMailsWeeksInterval)
				.detail("keepVMailsIntervalType", keepVMailsIntervalType));
	}

	public void onSkillRemoved(Long domainId, Long skillId, String name, User user, String clientIp) {
		publish(object("SKILL_REMOVED", domainId, user, clientIp, "Skill", skillId, name));
	}

	public void onUserProfileAdded(Long domainId, Long profileId, String name, String description, User user, String clientIp) {
		publish(object("USER_PROFILE_ADDED", domainId, user, clientIp, "UserProfile", profileId, name)
				.detail("description", description));
	}

	public void onUserProfileUpdated(Long domainId, Long profileId, String name, String description, User user, String clientIp) {
		publish(object("USER_PROFILE_UPDATED", domainId, user, clientIp, "UserProfile", profileId, name)
				.detail("description", description));
	}

	public void onUserProfileRemoved(Long domainId, Long profileId, String name, User user, String clientIp) {
		publish(object("USER_PROFILE_REMOVED", domainId, user, clientIp, "UserProfile", profileId, name));
	}

	public void onWorkflowRuleAdded(Long domainId, Long ruleId, String name, String description, String conditions,
			String actions, User user, String clientIp) {
		// Conditions and actions are stored as the strings given; any of the three details that is
		// null is left out.
		publish(object("WORKFLOW_RULE_ADDED", domainId, user, clientIp, "WorkflowRule", ruleId, name)
				.detail("description", description)
				.detail("conditions", conditions)
				.detail("actions", actions));
	}

	// ---- agent groups ----

	public void onUserGroupCreated(Long domainId, User user, String clientIp, AgentGroupFullValue group) {
		// Group events reuse the object fields under the "AgentGroup" object type, and the
		// description goes into details.
		publish(group("AGENT_GROUP_CREATED", domainId, user, clientIp, group));
	}

	public void onUserGroupUpdated(Long domainId, User user, String clientIp, AgentGroupFullValue group) {
		publish(group("AGENT_GROUP_UPDATED", domainId, user, clientIp, group));
	}

	public void onUserGroupRemoved(Long domainId, User user, String clientIp, AgentGroupFullValue group) {
		publish(group("AGENT_GROUP_REMOVED", domainId, user, clientIp, group));
	}

	// ---- users ----

	public void onUserCreated(Long domainId, Source source, User user) {
		// Uses the caller's Source as it is, with no AuditParameters lookup. The affected user
		// goes in the user field, and the object fields stay null.
		publish(userEvent("USER_CREATED", domainId, source, user));
	}

	public void onUserRemoved(Long domainId, Source source, User user) {
		publish(userEvent("USER_REMOVED", domainId, source, user));
	}

	/** @param success false for a change that was attempted and failed */
	public void onChangePassword(Long domainId, Source source, User user, boolean success) {
		// The boolean is boxed and never null, so success is always recorded, false included.
		publish(userEvent("PASSWORD_CHANGED", domainId, source, user).detail("success", success));
	}

	public void onResetVoicemailPin(Long domainId, Source source, User user) {
		publish(userEvent("VOICEMAIL_PIN_RESET", domainId, source, user));
	}

	public void onUserPermissionChanged(Long domainId, Source source, User user, Collection<UserPermission> permissions) {
		// The collection is copied, so later changes to the caller's collection do not reach the
		// event. A null collection becomes an empty list, so the permissions detail is always
		// present.
		List<UserPermission> copy = permissions == null ? new ArrayList<>() : new ArrayList<>(permissions);
		publish(userEvent("USER_PERMISSIONS_CHANGED", domainId, source, user).detail("permissions", copy));
	}

	public void onFederationIdChanged(Long domainId, Source source, User user, String oldFederationId, String newFederationId) {
		// Either id may be null and is then left out; a first assignment, for example, records
		// only newValue.
		publish(userEvent("FEDERATION_ID_CHANGED", domainId, source, user)
				.detail("oldValue", oldFederationId)
				.detail("newValue", newFederationId));
	}

	/** A platform staff member (the super user) was refused access to the organization. */
	public void onProxyUserAccessForbidden(Long orgId, Source source, User superUser) {
		// The organization id goes into the event's domain field, and the super user into its user
		// field.
		publish(userEvent("PROXY_USER_ACCESS_FORBIDDEN", orgId, source, superUser));
	}

	// ---- domain settings ----

	public void onPasswordPoliciesChanged(Long domainId, Source source, PasswordPolicies oldPolicies, PasswordPolicies newPolicies) {
		// Settings events keep the whole old and new objects as details, with no user or object
		// fields.
		publish(change("PASSWORD_POLICIES_CHANGED", domainId, source, oldPolicies, newPolicies));
	}

	public void onFtpParamsChanged(Long domainId, Source source, FtpChange change) {
		// A null change gives an event with neither oldValue nor newValue, since both nulls are
		// skipped.
		publish(change("FTP_PARAMS_CHANGED", domainId, source,
				change == null ? null : change.getOldValue(), change == null ? null : change.getNewValue()));
	}

	public void onFive9AccessSettingsChanged(Long domainId, Source source, Five9AccessSettingsChange change) {
		publish(change("FIVE9_ACCESS_SETTINGS_CHANGED", domainId, source,
				change == null ? null : change.getOldValue(), change == null ? null : change.getNewValue()));
	}

	public void onSsoParamsChanged(Long domainId, Source source, List<SsoParams> oldParams, List<SsoParams> newParams) {
		publish(change("SSO_PARAMS_CHANGED", domainId, source, oldParams, newParams));
	}

	public void onTrustedIpListChanged(Long domainId, Source source, TrustedIpList oldList, TrustedIpList newList) {
		publish(change("TRUSTED_IP_LIST_CHANGED", domainId, source, oldList, newList));
	}

	// ---- building ----

	private AuditEvent event(String type, Long domainId, Source source) {
		// The id and timestamp come from AuditEvent's own field initialisers, so they are fixed at
		// this point, when the event is built.
		AuditEvent e = new AuditEvent();
		e.setEventType(type);
		e.setDomainId(domainId);
		e.setDataCenterId(dataCenterId);
		e.setHostName(hostName);
		e.setSource(source);
		return e;
	}

	/** The source of a change made by the user from the client address. */
	private static Source actor(User user, String clientIp) {
		// Read from the current thread on each call; with no parameters the application type in
		// the source is null.
		AuditParameters params = AuditParameters.get();
		return new Source(user, params == null ? null : params.getApplicationType(), clientIp);
	}

	private AuditEvent object(String type, Long domainId, User user, String clientIp, String objectType, Long id, String name) {
		AuditEvent e = event(type, domainId, actor(user, clientIp));
		e.setObjectType(objectType);
		e.setObjectId(id);
		e.setObjectName(name);
		return e;
	}

	private AuditEvent group(String type, Long domainId, User user, String clientIp, AgentGroupFullValue group) {
		// A null group gives an event with a null id and name and no description, instead of a
		// NullPointerException.
		return object(type, domainId, user, clientIp, "AgentGroup", group == null ? null : group.getId(),
				group == null ? null : group.getName())
				.detail("description", group == null ? null : group.getDescription());
	}

	private AuditEvent userEvent(String type, Long domainId, Source source, User user) {
		AuditEvent e = event(type, domainId, source);
		e.setUser(user);
		return e;
	}

	private AuditEvent change(String type, Long domainId, Source source, Object oldValue, Object newValue) {
		// Either value may be null and is then left out of the details.
		return event(type, domainId, source).detail("oldValue", oldValue).detail("newValue", newValue);
	}

	/** Whether the thread asked for no events (see {@link AuditParameters#isSendEvent()}). */
	static boolean isSuppressed() {
		AuditParameters params = AuditParameters.get();
		// True only when parameters exist and say not to send; a thread with no parameters is not
		// suppressed.
		return params != null && !params.isSendEvent();
	}

	private void publish(AuditEvent event) {
		// Any exception from the sink propagates to the caller of the public on... method.
		sink.accept(event);
	}
}
