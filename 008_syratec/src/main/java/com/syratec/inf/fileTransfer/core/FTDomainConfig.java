package com.syratec.inf.fileTransfer.core;

import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.database.FTDomain;

import java.util.EnumSet;

/**
 * File transfer settings of a domain: the schedule of its transfers, kept in the domain's settings.
 */
public class FTDomainConfig {

	/**
	 * A period of the schedule, [begin, end) in milliseconds since the epoch, in which transfer is
	 * enabled or disabled. Periods are ordered by their begin.
	 */
	public static class PeriodDesc implements Comparable<PeriodDesc> {
		private final long begin;
		private final long end;
		private final boolean enabled;

		public PeriodDesc(long begin, long end, boolean enabled) {
			this.begin = begin;
			this.end = end;
			this.enabled = enabled;
		}

		public long getBegin() {
			return begin;
		}

		public long getEnd() {
			return end;
		}

		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * @return whether the moment lies strictly inside the period; its bounds are not inside, so
		 *         periods that only touch do not overlap
		 */
		public boolean isInside(long moment) {
			return begin < moment && moment < end;
		}

		@Override
		public int compareTo(PeriodDesc o) {
			// Orders by begin, then end, then enabled, with false before true. This makes equals
			// agree with compareTo, so a sorted set keeps two periods that differ only in enabled.
			if (begin != o.begin)
				return begin < o.begin ? -1 : 1;
			if (end != o.end)
				return end < o.end ? -1 : 1;
			return Boolean.compare(enabled, o.enabled);
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof PeriodDesc))
				return false;
			return compareTo((PeriodDesc) obj) == 0;
		}

		@Override
		public int hashCode() {
			// Uses the same three fields as equals. Each long is folded to an int by xoring its
			// high and low halves.
			return (int) (begin ^ (begin >>> 32)) * 31 + (int) (end ^ (end >>> 32)) + (enabled ? 1 : 0);
		}

		@Override
		public String toString() {
			return FTScheduleParser.tostring(this);
		}
	}

	private final Long domainId;
	private final FTAssistant assistant;
	private volatile FTSchedule schedule;

	/**
	 * Reads the schedule of the domain.
	 */
	public FTDomainConfig(Long domainId, FTAssistant assistant) throws DatabaseException {
		this.domainId = domainId;
		this.assistant = assistant;
		// Throws DatabaseException if the domain cannot be read. The new FTSchedule plans its
		// first change as soon as it is constructed.
		FTDomain domain = assistant.getDBAssistant().getDomainById(domainId);
		this.schedule = new FTSchedule(domain.scheduleText, assistant);
	}

	public FTSchedule getSchedule() {
		return schedule;
	}

	/**
	 * Sets a new schedule text for the domain: it is parsed first (a bad text changes nothing), then
	 * stored in the domain's settings and used from now on.
	 *
	 * @param notify whether the file transfer service of the domain is told that the schedule has
	 *        changed (it reads the schedule again)
	 */
	public void setConfig(String config, boolean notify) throws DatabaseException {
		FTSchedule newSchedule = new FTSchedule(config, assistant);
		try {
			DBAssistant dbAssistant = assistant.getDBAssistant();
			FTDomain domain = dbAssistant.getDomainById(domainId);
			domain.scheduleText = config;
			dbAssistant.saveScheduleText(domain);
		} catch (DatabaseException e) {
			// The new schedule has already planned its first change, so closing it here stops that
			// timer when saving fails.
			newSchedule.close();
			throw e;
		}
		FTSchedule oldSchedule = schedule;
		// The new schedule is published before the old one is closed, so getSchedule never returns
		// the closed one after this point.
		schedule = newSchedule;
		oldSchedule.close();
		if (notify) {
			FTNotification.onDomainSettingsChanged(domainId, null, EnumSet.of(FTDataPart.Part.Schedule));
		}
	}
}
