/*
 * Serializable snapshot of per-domain status entries, stamped with the time of creation.
 */
package com.syratec.ha;

import com.syratec.util.FieldAppender;

import java.io.Serializable;
import java.util.List;

public class MgrDomainNotification implements Serializable {
	public MgrDomainNotification(List<MgrDomainStatus> status) {
		this.status = status;
		// Stamped in epoch milliseconds at construction; the list is stored as passed.
		this.timestamp = System.currentTimeMillis();
	}

	public final List<MgrDomainStatus> status;

	public List<MgrDomainStatus> getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	private final long timestamp;

	@Override
	public String toString() {
		return FieldAppender.objectToString(this);
	}
}
// vim: ts=2
