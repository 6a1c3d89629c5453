/*
 * Key combining a backup group, host and participation, with equality and hashing over all three
 * fields for use in sets or maps.
 */
package com.syratec.ha;

import com.syratec.inf.interfaces.BackupGroupBeanPK;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents one specific participation of the host in the BG.
 * 
 */
class BgHostPartTuple {
	public BackupGroupBeanPK bg;
	public Long host;
	public BGParticipation bgPart;

	public BgHostPartTuple(BackupGroupBeanPK bg, Long host, BGParticipation part) {
		this.bg = bg;
		this.host = host;
		this.bgPart = part;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison means a subclass instance never equals this one. EqualsBuilder
		// treats two null fields as equal.
		if (obj.getClass() != getClass()) {
			return false;
		}
		BgHostPartTuple rhs = (BgHostPartTuple) obj;
		return new EqualsBuilder().append(bg, rhs.bg).append(host, rhs.host)
				.append(bgPart, rhs.bgPart).isEquals();
	}

	@Override
	public int hashCode() {
		 // The fields are public and not final. Changing one after the object is stored as a hash
		 // key changes this value.
		 return new HashCodeBuilder(23, 43).
           append(bg).
           append(host).
           append(bgPart).
           toHashCode();
	}
}
