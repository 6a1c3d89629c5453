package com.syratec.inf.cdr.interfaces;

/**
 * What a new call detail record participant starts with. Each kind of participant has its own
 * params, made by a builder; update() gives a builder over a copy, to hand changed params to each
 * listener.
 */
public abstract class ParticipantParamsBase implements Cloneable {

	private long id;
	private long createTime;
	private final ParticipantType participantType;
	/**
	 * VOICE unless the builder sets another media.
	 */
	private MediaType mediaType = MediaType.VOICE;
	private long campaignId;
	private String ctiSegmentId;
	private CDRParticipant createdBy;

	protected ParticipantParamsBase(ParticipantType participantType) {
		this.participantType = participantType;
	}

	public long getId() {
		return id;
	}

	/**
	 * One of the few fields that can be changed on params that are already built.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public ParticipantType getParticipantType() {
		return participantType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public String getCtiSegmentId() {
		return ctiSegmentId;
	}

	public void setCtiSegmentId(String ctiSegmentId) {
		this.ctiSegmentId = ctiSegmentId;
	}

	/** The participant that made this one (e.g. the ACD that offered a call to an agent). */
	public CDRParticipant getCreatedBy() {
		return createdBy;
	}

	/**
	 * Shallow clone through Object.clone, which works because this class implements Cloneable;
	 * createdBy and other references are shared with the copy.
	 */
	@SuppressWarnings("unchecked")
	protected <P extends ParticipantParamsBase> P copy() {
		try {
			return (P) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; wrapping it spares callers a
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	/** Builder of params; its setters return the concrete builder. */
	@SuppressWarnings("unchecked")
	public abstract static class Builder<P extends ParticipantParamsBase, B extends Builder<P, B>> {

		protected final P params;

		protected Builder(P params) {
			this.params = params;
		}

		/**
		 * The cast to the base class reaches its private fields, which a reference typed as P
		 * cannot.
		 */
		public B setId(long id) {
			((ParticipantParamsBase) params).id = id;
			// The unchecked cast holds only if each subclass builder passes itself as B.
			return (B) this;
		}

		public B setCreateTime(long createTime) {
			((ParticipantParamsBase) params).createTime = createTime;
			return (B) this;
		}

		public B setMediaType(MediaType mediaType) {
			((ParticipantParamsBase) params).mediaType = mediaType;
			return (B) this;
		}

		public B setCampaignId(long campaignId) {
			((ParticipantParamsBase) params).campaignId = campaignId;
			return (B) this;
		}

		public B setCtiSegmentId(String ctiSegmentId) {
			((ParticipantParamsBase) params).ctiSegmentId = ctiSegmentId;
			return (B) this;
		}

		public B setCreatedBy(CDRParticipant createdBy) {
			((ParticipantParamsBase) params).createdBy = createdBy;
			return (B) this;
		}

		/**
		 * Returns the same object every time, not a copy, so setters called after build() change
		 * params already built.
		 */
		public P build() {
			return params;
		}
	}
}
