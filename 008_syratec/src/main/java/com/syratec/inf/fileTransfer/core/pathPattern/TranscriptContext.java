/*
 * Holds per-account settings for transcript queries: ids, a time zone with its matching Calendar,
 * and whether storage is UTF-8, which is read from account flags at construction. It also builds
 * per-account table names and extra SQL join conditions that limit lookup tables to this domain or
 * partition.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.util.FlagsUtil;

import java.util.Calendar;
import java.util.TimeZone;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class TranscriptContext {
	private static final Logger log = Logger.getLogger(TranscriptContext.class);
	private long accountId;
	private long domainId;
	private long localeId;

	private Long partitionId;

	private Calendar calendar;
	private TimeZone tz;

	private boolean isUTF8Storage = true;

	/**
	 * Starts in the JVM default zone and reads the account flags before returning, so every
	 * instance has already made a database lookup.
	 */
	TranscriptContext(long accountId, long domainId, long partitionId) {
		this.accountId = accountId;
		this.domainId = domainId;
	    this.partitionId = partitionId;

	    this.tz = TimeZone.getDefault();
	    setCalendar(Calendar.getInstance(tz));

	    loadDetails();
	}

	private void loadDetails() {
		// get account's flags; storage is UTF-8 only when bit 50 is set
		try {
			// Goes from partition to account to extents to flags; the storage flag stays true
			// unless this succeeds and bit 50 is unset.
			long extFlags = LocalHomes.getPartitionHome(false).findById(partitionId).getAccount().getExtents().getFlags();
			if (FlagsUtil.isNotSet(extFlags, 50))
				isUTF8Storage = false;
		} catch (FinderException e) {
			// On a failed lookup the error is logged and UTF-8 storage stays true.
			log.error("Error while getting account.flags");
		}
	}

    /**
     * For domain-scoped tables, alias "u", key "id" and domain 7 give " (u.domain_fk=7 OR u.id=0)
     * ", which keeps this domain's rows plus the key-0 row; dispositions match this partition or a
     * null partition; user groups must be in the domain's group list or be 0; any other table
     * gives null.
     */
    public String getAdditionalJoinCondition(String lookupTable, String lookupTableAlias, String lookupKey) {
	    if("user_cust".equals(lookupTable)) {
	        return (" (" + lookupTableAlias + ".domain_fk=" + getDomainId() + " OR " + lookupTableAlias + "." + lookupKey + "=0) ");
        }
        if("pd_campaign".equals(lookupTable)) {
	        return (" (" + lookupTableAlias + ".domain_fk=" + getDomainId() + " OR " + lookupTableAlias + "." + lookupKey + "=0) ");
        }
        if("pd_disposition".equals(lookupTable)) {
	        return (" (" + lookupTableAlias + ".partition_fk=" + getPartitionId() + " or " + lookupTableAlias + ".partition_fk is null) ");
        }
        if("user_group".equals(lookupTable)) {
	        return (" (" + lookupTableAlias + "." + lookupKey + " IN (SELECT user_group_fk FROM domain_user_groups WHERE domain_fk=" + getDomainId() + " UNION ALL SELECT 0)) ");
        }
        return null;
    }

	public long getDomainId() {
		return domainId;
	}

	public long getLocaleId() {
	    return localeId;
	}

	public String getMultiChannelTableName() {
		// Account 12 gives "account_12_multi_channel_data".
		return "account_" + accountId + "_multi_channel_data";
	}

	public String getMultiChannelActionTableName() {
		return "account_" + accountId + "_multi_channel_action";
	}

	public Long getPartitionId() {
		return partitionId;
	}

	public synchronized Calendar createCalendar() {
		// Returns a new Calendar on each call, so callers can change it without touching the
		// shared one.
		return Calendar.getInstance(tz);
	}

	public synchronized Calendar getCalendar () {
	    return calendar;
	}

	private synchronized void setCalendar(Calendar calendar) {
	    this.calendar = calendar;
	}

	public synchronized TimeZone getTimeZone() {
	    return tz;
	}

	public synchronized void setTimeZone(TimeZone tz) {
	    this.tz = tz;
	    // Replaces the calendar rather than changing its zone, so a Calendar handed out earlier
	    // keeps its old zone.
	    setCalendar(Calendar.getInstance(tz));
	}

	public boolean isUTF8Storage() {
		return isUTF8Storage;
	}
}
