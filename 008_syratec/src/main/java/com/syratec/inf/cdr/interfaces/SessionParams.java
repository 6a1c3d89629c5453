/*
 * Carries the starting values of a call detail record session: ids, call type, creation time,
 * list, campaign and contact ids, preview task, and the parent session. Builder fills one private
 * instance field by field, and build() returns that same instance, so setters called after build()
 * change params already handed out. Unset numbers stay 0 and unset references null, except the
 * type, which starts as CallType.UNKNOWN.
 */
package com.syratec.inf.cdr.interfaces;

/**
 * What a new call detail record session starts with, made by its Builder.
 */
public class SessionParams {

	private long id;
	private String uuid;
	private CallType type = CallType.UNKNOWN;
	private long createTime;
	private long listId;
	private long campaignId;
	private long crmId;
	private String previewTaskId;
	private long parentSessionId;
	private CDRSession.Relation parentSessionRelation;
	private CDRSession parentSessionForCallTypeProxy;

	private SessionParams() {
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * The same as builder().setType(type); passing null leaves the type null, not UNKNOWN.
	 */
	public static Builder builder(CallType type) {
		return new Builder().setType(type);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public CallType getType() {
		return type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getListId() {
		return listId;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public long getCrmId() {
		return crmId;
	}

	public String getPreviewTaskId() {
		return previewTaskId;
	}

	public long getParentSessionId() {
		return parentSessionId;
	}

	public CDRSession.Relation getParentSessionRelation() {
		return parentSessionRelation;
	}

	/** The session whose call type a proxy of the new session follows, null for none. */
	public CDRSession getParentSessionForCallTypeProxy() {
		return parentSessionForCallTypeProxy;
	}

	public static class Builder {

		private final SessionParams params = new SessionParams();

		public Builder setId(long id) {
			params.id = id;
			return this;
		}

		public Builder setUUID(String uuid) {
			params.uuid = uuid;
			return this;
		}

		public Builder setType(CallType type) {
			params.type = type;
			return this;
		}

		public Builder setCreateTime(long createTime) {
			params.createTime = createTime;
			return this;
		}

		public Builder setListId(long listId) {
			params.listId = listId;
			return this;
		}

		public Builder setCampaignId(long campaignId) {
			params.campaignId = campaignId;
			return this;
		}

		/** No contact (null) is stored as 0. */
		public Builder setCrmId(Long crmId) {
			// The null check comes before unboxing, so null cannot throw: setCrmId(null) stores 0
			// and setCrmId(42L) stores 42.
			params.crmId = crmId == null ? 0 : crmId;
			return this;
		}

		public Builder setPreviewTaskId(String previewTaskId) {
			params.previewTaskId = previewTaskId;
			return this;
		}

		/** The session this one was made from (a returned missed call, a visual IVR callback). */
		public Builder setParentSession(long parentSessionId, CDRSession.Relation relation) {
			// Id and relation are set in one call, so a parent id never comes without the relation
			// given with it.
			params.parentSessionId = parentSessionId;
			params.parentSessionRelation = relation;
			return this;
		}

		public Builder setParentSessionForCallTypeProxy(CDRSession parentSession) {
			params.parentSessionForCallTypeProxy = parentSession;
			return this;
		}

		public SessionParams build() {
			return params;
		}
	}
}
