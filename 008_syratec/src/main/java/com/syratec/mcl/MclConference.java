package com.syratec.mcl;

import lombok.Data;

/**
 * Conference identifiers together with the conference media lock.
 */
@Data
public class MclConference {
	/**
	 * Each conference owns one lock instance for its lifetime; it is final and never replaced.
	 */
	final MclMediaLock mediaLock = new MclMediaLock();

	/**
	 * conference id
	 */
	String id;
	String eventId;
	String confRegion;

	public MclConference(String confId, String confEventId, String confRegion) {
		this.id = confId;
		this.eventId = confEventId;
		this.confRegion = confRegion;
	}
}
