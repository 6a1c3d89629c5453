/*
 * Contract for a component that loads, creates and saves dialing rules. It also answers whether
 * calls are restricted at a given time for a region, a time zone and a manual or automatic call.
 * It extends the observable source of restrictive time intervals.
 */
package com.syratec.cc.conf.dr;

import com.syratec.cc.campaign.interfaces.ObservableRestrictiveTimeIntervalsSource;
import com.syratec.cc.campaign.interfaces.TimeZoneProvider;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface DialingRulesManager extends ObservableRestrictiveTimeIntervalsSource {
	/**
	 * These are sentinels for the long-valued getRestrictionResult. -1 lies below any real time in
	 * seconds, and Long.MAX_VALUE lies above it.
	 */
	public static final long CALLS_ALLOWED_NOW = -1;
	public static final long CALLS_ALLOWED_NEVER = Long.MAX_VALUE;

	public static final String anyContactText = "";

    void init() throws Exception;

	Collection<DialingRule> getDialingRules();

	public DialingRule createDialingRule() throws Exception;

	/**
	 * The save can fail with any of the EJB finder, create or remove exceptions, or with
	 * InvalidDialingRuleException.
	 */
	void saveDialingRules(Collection<DialingRule> dialingRules) throws RemoveException, InvalidDialingRuleException, CreateException, FinderException;

    long getRestrictionResult(long timeToCheckInSeconds, boolean isManualCall, TimeZoneProvider tzProvider);

	public DialingRuleRestrictionResult getRestrictionResultOfRulesWithAnyRegion(TimeZoneProvider tzProvider, String contactTimeZoneId, boolean isManualCall, long timeToCheckInSeconds);

	public DialingRuleRestrictionResult getRestrictionResult(TimeZoneProvider tzProvider, String contactRegion, String contactTimeZoneId, boolean isManualCall, long timeToCheckInSeconds);

	public abstract Collection<DialingRuleRestrictionResult> getAllRestrictionResultsForManualCalls(TimeZoneProvider tzProvider, String contactTimeZoneId, long timeToCheckInSeconds);
}
