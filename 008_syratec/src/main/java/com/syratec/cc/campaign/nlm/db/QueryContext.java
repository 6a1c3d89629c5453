/*
 * Bundles the restrictions, cached NLM records and restriction calculator for one query. It also
 * derives an exclude list of CRM keys from cached records flagged as changed.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.RestrictionCalculator;

import gnu.trove.impl.unmodifiable.TUnmodifiableLongSet;
import gnu.trove.set.TLongSet;
import gnu.trove.set.hash.TLongHashSet;

import java.util.Set;

public class QueryContext {

	public final RestrictionsImpl restrictions;
	public final Set<NlmRecord> cachedRecords;
	public final RestrictionCalculator restrictionCalculator;
	private TLongSet blockedRecordIds;

	public QueryContext(RestrictionsImpl restrictions, Set<NlmRecord> cachedRecords, RestrictionCalculator restrictionCalculator) {
		this.restrictions = restrictions;
		this.cachedRecords = cachedRecords;
		this.restrictionCalculator = restrictionCalculator;
		this.blockedRecordIds = null;
	}

	/**
	 * Built on the first call and reused afterwards, so later changes to cachedRecords are not
	 * reflected; the returned set is unmodifiable.
	 */
	public TLongSet getExcludeList() {
		if(blockedRecordIds == null) {
			final TLongHashSet recordIds = new TLongHashSet();
			for (NlmRecord record : cachedRecords) {
				if (record.isChanged()) {
					recordIds.add(record.getCrmFk());
				}
			}
			blockedRecordIds = new TUnmodifiableLongSet(recordIds);
		}
		return blockedRecordIds;
	}

	public RestrictionsImpl getRestrictions() {
		return restrictions;
	}

	public Set<NlmRecord> getCachedRecords() {
		return cachedRecords;
	}

	public RestrictionCalculator getRestrictionCalculator() {
		return restrictionCalculator;
	}

	/**
	 * Returns null until getExcludeList has been called once.
	 */
	public TLongSet getBlockedRecordIds() {
		return blockedRecordIds;
	}
}
