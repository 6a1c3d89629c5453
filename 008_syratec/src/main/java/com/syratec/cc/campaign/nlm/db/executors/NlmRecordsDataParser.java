/*
 * Rebuilds an already-known NLM record from one result-set row. The CRM key in column 1 picks the
 * record through the supplied finder, then the three phone numbers, list memberships, CRM
 * attributes and time-zone/region data are read. A fresh NlmRecordsParserUtils runs the later
 * stages, each taking a column index and returning the one after its last read, so they must run
 * in this order.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.NlmRecordNumber;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.util.interfaces.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

public class NlmRecordsDataParser {
    private final RestrictionsImpl effectiveRestrictions;
    private final ExtendedTimeZoneProvider tzProvider;
    private final CrmFieldInfoProvider crmFieldInfoProvider;
    private final Logger logger;
    private final Function<Long, NlmRecord> recordsFinder;

    public NlmRecordsDataParser(final RestrictionsImpl restrictions, final ExtendedTimeZoneProvider tzProvider,
                                final CrmFieldInfoProvider crmFieldInfoProvider, Logger logger,
                                Function<Long, NlmRecord> recordsFinder) {
        this.effectiveRestrictions = restrictions;
        this.crmFieldInfoProvider = crmFieldInfoProvider;
        this.logger = logger;
        this.tzProvider = tzProvider;
        this.recordsFinder = recordsFinder;
    }

    /**
     * Returns null, reading nothing past column 1, when the finder knows no record for the key.
     * Each number takes four columns (number, DNC flag, time zone, region), so the numbers fill
     * columns 2 to 13 and list data starts at 14.
     */
    public NlmRecord parse(ResultSet rs, int listsAmount, long currentTime) throws SQLException {
        int currentIdx = NlmRecordsParserUtils.RS_IDX_CRM_FK;
        NlmRecord result = recordsFinder.apply(rs.getLong(currentIdx));
        currentIdx++;
        if (result == null) {
            return result;
        }

        final NlmRecordsParserUtils parser =
                new NlmRecordsParserUtils(effectiveRestrictions, listsAmount, tzProvider, crmFieldInfoProvider, logger);
        for (int idx = 0; idx < 3; idx++) {
            NlmRecordNumber number = result.getNumberStateData(idx);
            String phoneNumber = rs.getString(currentIdx);
            currentIdx++;

            int isDncNumber = rs.getInt(currentIdx);
            currentIdx++;
            // NULL is kept apart from 0: it clears the DNC mark with a zero time, while a value is
            // stamped with wall-clock time rather than currentTime.
            Boolean isInDnc = rs.wasNull() ? null : (isDncNumber == 1);
            number.setNumber(phoneNumber);
            if (isInDnc != null)
            {
                number.setInDnc(isInDnc, System.currentTimeMillis());
            }
            else
            {
                number.setInDnc(false, 0);
            }
            // These columns are only recorded here; parseTimeZoneAndRegionsCache reads them later.
            final int numTzIndx = currentIdx++;
            final int rgnIndx = currentIdx++;
            parser.adjustTzAndRegionIndx(idx, numTzIndx, rgnIndx);
        }
        int idx = currentIdx;

        idx = parser.parseListsData(rs, result, idx);
        idx = parser.parseCrmData(rs, result, idx);
        parser.parseTimeZoneAndRegionsCache(rs, result, idx, true);
        result.setDbReadTimestamp(currentTime);
        return result;
    }
}
