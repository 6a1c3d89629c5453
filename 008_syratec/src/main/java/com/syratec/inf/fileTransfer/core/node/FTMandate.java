package com.syratec.inf.fileTransfer.core.node;

import java.io.Serializable;

/**
 * Permission for this host to transfer the files of an entity (a domain or a NAS) until the end of
 * a period. Mandates are equal when they are for the same entity, so a newer mandate replaces the
 * older one in sets and maps.
 */
public class FTMandate implements Serializable {

	private static final long serialVersionUID = 1L;

	public final FTEntity entity;
	private final long periodEnd;
	/** the host the mandate was granted to; 0 when unknown (a revocation) */
	private final long hostId;

	public FTMandate(FTEntity entity, long periodEnd, long hostId) {
		this.entity = entity;
		this.periodEnd = periodEnd;
		this.hostId = hostId;
	}

	public FTMandate(FTEntity entity, long periodEnd) {
		this(entity, periodEnd, 0L);
	}

	/**
	 * @return end of the mandate, milliseconds since the epoch
	 */
	public long getPeriodEnd() {
		return periodEnd;
	}

	public long getHostId() {
		return hostId;
	}

	@Override
	public int hashCode() {
		// Only the entity counts, not periodEnd or hostId, matching equals. A set or map of
		// mandates therefore holds one per entity.
		return entity == null ? 0 : entity.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so a subclass mandate never equals an FTMandate.
		if (obj == null || getClass() != obj.getClass())
			return false;
		FTMandate other = (FTMandate) obj;
		return entity == null ? other.entity == null : entity.equals(other.entity);
	}

	@Override
	public String toString() {
		return "Mandate[" + entity + ", periodEnd=" + periodEnd + ", host#" + hostId + "]";
	}
}
