/*
 * Works out the region and time zone id that the dialing rules need for one phone number. calc()
 * first asks the campaign's cached data, keyed by contact record and number. For non-campaign
 * calls it then fills whatever is still missing: the region comes from the CRM record's state
 * field, and the time zone from a geo lookup on the phone number. The results are kept in mutable
 * fields, so getRegion and getTimeZoneId return meaningful values only after calc() has run.
 */
package com.syratec.cc.conf.dr;

import com.syratec.cc.campaign.nlm.interfaces.CachedDataProvider;
import com.syratec.cc.geo.sql.GeoTimeZoneReader;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.util.Pair;
import com.google.common.base.Verify;

import java.util.concurrent.ExecutionException;

import org.jboss.logging.Logger;

public class DialingRulesParamsCalculator {
    private final CallCenterService ccs;
    private final Logger log;
    private final String phoneNumber;
    private final Long contactRecordId;
    private final Long campaignId;
    private final boolean regionNeeded;
    private final boolean isCampaignCall;

    private String region;
    private String tzId;

    public DialingRulesParamsCalculator(CallCenterService ccs, String number, Long contactRecordId, Long campaignId,
                                        boolean regionNeeded, boolean isCampaignCall) {
        // Only the number is checked here. ccs must also be non-null, because its logger is read
        // on the next line.
        Verify.verifyNotNull(number);
        this.ccs = ccs;
        this.log = Logger.getLogger(ccs.getLogger().getName(), "DialingRulesParamsCalculator");
        this.phoneNumber = number;
        this.contactRecordId = contactRecordId;
        this.campaignId = campaignId;
        this.regionNeeded = regionNeeded;
        this.isCampaignCall = isCampaignCall;
    }

    /**
     * Needs both ids. If the cache answers, both fields are overwritten, possibly with nulls taken
     * from the pair.
     */
    private void findInCampaignCache() {
        // try to get the number region and time zone from the campaign cached data
        if (campaignId != null && contactRecordId != null) {
            CachedDataProvider dataProvider = ccs.getCampaignController().getCampaignCachedData(campaignId);
            if (dataProvider != null) {
                Pair<String, String> tzAndRegion = dataProvider.getDialingNumberTimeZoneAndDialingRulesNumberRegion(contactRecordId, phoneNumber);
                if (tzAndRegion != null) {
                    this.region = tzAndRegion.second;
                    this.tzId = tzAndRegion.first;
                }
            }
        }
    }

    private void findInGeoCache() {
        // && binds tighter than ||, so this runs when the region is wanted but missing, or when
        // the time zone is missing.
        if (region == null && regionNeeded || tzId == null) {
            StateDialingRule stateDialingRuleCfg = StateDialingRule.REGION;
            TimeZoneAssignment timeZoneAssignmentCfg = TimeZoneAssignment.PHONE_NUMBER;

            boolean needToReadCrm = region == null && regionNeeded;

            CRMRecordValue record = null;
            // The CRM record is read only for a region that is wanted and missing. A read failure
            // is logged and leaves record null, so the region then stays null.
            if (contactRecordId != null && needToReadCrm) {
                try {
                    record = ccs.getCRMManager().getCRMRecord(contactRecordId);
                } catch (InfException ex) {
                    log.error("Unexpected exception on getting CRM record (id=" + contactRecordId + "): ", ex);
                }
            }

            if (region == null && regionNeeded) {
                region = findRegion(record, phoneNumber, stateDialingRuleCfg);
            }

            // A lookup failure is logged as a warning and leaves tzId null, which getTimeZoneId
            // later replaces with its default.
            if (tzId == null) {
                try {
                    tzId = findTimeZone(record, phoneNumber, timeZoneAssignmentCfg);
                } catch (ExecutionException e) {
                    log.warn("Could not find timezone", e);
                }
            }
        }
    }

    public void calc() {
        findInCampaignCache();

        // Campaign calls rely only on the campaign cache, so region and tzId may stay null.
        if (!isCampaignCall)
            findInGeoCache();
    }

    private String findRegion(CRMRecordValue record, String phoneNumber, StateDialingRule cfg) {
        // findInGeoCache fixes cfg to REGION, so this check passes on that path.
        Verify.verify(cfg == StateDialingRule.REGION, "Only StateDialingRule.REGION is supported now");

        // The region comes from the CRM field named state; phoneNumber is not used.
        return record != null ? record.getField("state") : null;
    }

    private String findTimeZone(CRMRecordValue record, String phoneNumber, TimeZoneAssignment cfg) throws ExecutionException {
        Verify.verify(cfg == TimeZoneAssignment.PHONE_NUMBER, "Only TimeZoneAssignment.PHONE_NUMBER is supported now");

        // record is not used here; the zone depends only on the number.
        return ccs.getGeoInfoLookupManager().getTzBy(GeoTimeZoneReader.WantedResult.Type.NUMBER_TZ, phoneNumber);
    }

    public String getRegion() {
        return this.region;
    }

    public String getTimeZoneId() {
        // Fallback used when no zone was found, for example for a campaign call with no cached
        // entry.
        return this.tzId == null ? "Etc/GMT+8" : tzId;
    }
}
