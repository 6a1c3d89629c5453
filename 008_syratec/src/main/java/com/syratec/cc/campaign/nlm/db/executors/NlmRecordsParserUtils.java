/*
 * Maps the columns of one NLM result-set row onto an NlmRecord and its three numbers. Fixed
 * offsets describe the stored-state block and three eight-column number blocks, which parseState
 * fills. parseListsData, parseCrmData and parseTimeZoneAndRegionsCache each start at a given
 * column and return the index after their last read, so callers chain them. Which CRM and
 * time-zone columns exist depends on the restrictions. The time-zone step reads per-number columns
 * whose positions earlier calls stored on the instance.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.NlmRecordNumber;
import com.syratec.cc.campaign.nlm.RecordCrmData;
import com.syratec.cc.campaign.nlm.Utils;
import com.syratec.cc.campaign.nlm.db.RecordSkipReason;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.cc.interfaces.CrmFieldIdToName;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Verify;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NlmRecordsParserUtils {
    /**
     * Static, so it is shared by every instance: equal time-zone, postcode and region strings from
     * many rows collapse to one canonical instance, and the strong interner keeps every value for
     * the life of the class.
     */
    private final static Interner<String> dictionariesCanonicalValues = Interners.newStrongInterner();

    /**
     * Offsets of the stored record state, added to a base index; with base 0 the CRM key is column
     * 1 and the state-change time is column 11.
     */
    public final static int RS_IDX_CRM_FK = 1;
    static final int RS_IDX_STATE = 2;
    static final int RS_IDX_CONSIDERATION_TIME = 3;
    static final int RS_IDX_ACTIVE_NUMBER_INDEX = 4;
    static final int RS_IDX_REDIAL_ATTEMPT = 5;
    static final int RS_IDX_LAST_CALL_ID = 6;
    static final int RS_IDX_LAST_AGENT_ID = 7;
    static final int RS_IDX_SKIP_REASON = 8;
    static final int RS_IDX_SKIP_TIME = 9;
    static final int RS_IDX_CREATE_TIME = 10;
    static final int RS_IDX_STATE_CHANGE_TIME = 11;

    static final int RS_FIELDS_COUNT = 11;

    /**
     * Each of the three numbers has eight columns after the state block (NS_FIELDS_COUNT = 19 - 12
     * + 1). With base 0, number 0 uses columns 12 to 19, number 1 uses 20 to 27 and number 2 uses
     * 28 to 35.
     */
    static final int NS_IDX_NUMBER = RS_IDX_CRM_FK + RS_FIELDS_COUNT;
    static final int NS_IDX_LAST_DISPOSITION = NS_IDX_NUMBER + 1;
    static final int NS_IDX_LAST_DISPOSITION_TIME = NS_IDX_LAST_DISPOSITION + 1;
    static final int NS_IDX_NEXT_DIAL_TIME = NS_IDX_LAST_DISPOSITION_TIME + 1;
    static final int NS_IDX_DIAL_ATTEMPT = NS_IDX_NEXT_DIAL_TIME + 1;
    static final int NS_IDX_IS_DNC = NS_IDX_DIAL_ATTEMPT + 1;
    static final int NS_IDX_TIMEZONE = NS_IDX_IS_DNC + 1;
    static final int NS_IDX_REGION = NS_IDX_TIMEZONE + 1;

    static final int NS_FIELDS_COUNT = NS_IDX_REGION - NS_IDX_NUMBER + 1;

    private final RestrictionsImpl effectiveRestrictions;
    private final int listsAmount;
    private final ExtendedTimeZoneProvider tzProvider;
    private final CrmFieldInfoProvider crmFieldInfoProvider;
    private final Logger logger;
    private final CrmFieldIdToName fieldNameGetter;

    /**
     * Column of each number's time zone and region. These are set by parseState or
     * adjustTzAndRegionIndx and read by parseTimeZoneAndRegionsCache, so one of the first two must
     * run first.
     */
    private final int[] numberTzIdx = new int[3];
    private final int[] regionIdx = new int[3];

    public NlmRecordsParserUtils(final RestrictionsImpl restrictions, final int listsAmount,
                                 final ExtendedTimeZoneProvider tzProvider,
                                 final CrmFieldInfoProvider crmFieldInfoProvider, Logger logger) {
        this.effectiveRestrictions = restrictions;
        this.listsAmount = listsAmount;
        this.crmFieldInfoProvider = crmFieldInfoProvider;
        this.logger = logger;
        this.tzProvider = tzProvider;
        // Resolves a field id to its name through the provider on each call.
        fieldNameGetter = new CrmFieldIdToName() {
            @Override
            public String get(long fieldId) {
                return crmFieldInfoProvider.getCRMFieldInfoById(fieldId).getName();
            }
        };
    }

    /**
     * Yields 0 instead of failing when idx lies past the last column, so shorter result sets are
     * tolerated; a NULL within range also reads as 0 through getLong.
     */
    public Long getLong(ResultSet rs, int idx) throws SQLException {
        return rs.getMetaData().getColumnCount() < idx ? 0L : rs.getLong(idx);
    }

    /**
     * Same bound check as getLong, giving null for a column past the end.
     */
    public String getString(ResultSet rs, int idx) throws SQLException {
        return rs.getMetaData().getColumnCount() < idx ? null : rs.getString(idx);
    }

    /**
     * Last column of the third number's block: base + 11 + 8 * 3, so 35 for base 0.
     */
    public int getLastStateIndx(int baseIndx) {
        return baseIndx + RS_FIELDS_COUNT + NS_FIELDS_COUNT * 3;
    }

    public int parseState(ResultSet rs, NlmRecord result, NlmRecord.ListOwnershipInfo listInfo, Long defaultListId,
                          int baseIndx) throws SQLException {
        // A NULL state reads as 0 through getInt, so hasNoStoredState carries the difference into
        // init; a NULL active number index becomes -1.
        int stateIntValue = rs.getInt(baseIndx + RS_IDX_STATE);
        boolean hasNoStoredState = rs.wasNull();
        int activeNumberInx = rs.getInt(baseIndx + RS_IDX_ACTIVE_NUMBER_INDEX);
        if (rs.wasNull()) {
            activeNumberInx = -1;
        }
        Long lastCallId = rs.getLong(baseIndx + RS_IDX_LAST_CALL_ID);
        lastCallId = rs.wasNull() ? null : lastCallId;
        // wasNull still refers to the last-call read, so the agent column is read only when a last
        // call id is present. The next line then nulls the agent id if its own column is NULL.
        Long lastAgentId = rs.wasNull() ? null : rs.getLong(baseIndx + RS_IDX_LAST_AGENT_ID);
        lastAgentId = rs.wasNull() ? null : lastAgentId;

        Long skipTime = Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_SKIP_TIME));
        skipTime = rs.wasNull() ? null : skipTime;

        result.init(RecordState.getRecordStateById(stateIntValue),
                Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_CONSIDERATION_TIME)), activeNumberInx,
                rs.getInt(baseIndx + RS_IDX_REDIAL_ATTEMPT), lastCallId, lastAgentId, listInfo, defaultListId,
                new RecordCrmData(), RecordSkipReason.getReasonById(rs.getInt(baseIndx + RS_IDX_SKIP_REASON)),
                skipTime, Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_CREATE_TIME)),
                Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_STATE_CHANGE_TIME)), hasNoStoredState);

        for (int idx = 0; idx < 3; idx++) {
            NlmRecordNumber number = result.getNumberStateData(idx);
            // Each number's block starts idx * 8 columns past the first; the disposition time is
            // only read, and kept, when a last disposition exists.
            int offset = idx * NS_FIELDS_COUNT;
            int isDncNumber = rs.getInt(baseIndx + NS_IDX_IS_DNC + offset);
            // A NULL DNC flag stays null rather than false.
            Boolean isInDnc = rs.wasNull() ? null : (isDncNumber == 1);
            Long lastDisposition = rs.getLong(baseIndx + NS_IDX_LAST_DISPOSITION + offset);
            if (rs.wasNull())
                lastDisposition = null;
            Long lastDispositionTime = null;
            if (lastDisposition != null) {
                lastDispositionTime = Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + NS_IDX_LAST_DISPOSITION_TIME + offset));
                if (rs.wasNull())
                    lastDispositionTime = null;
            }
            numberTzIdx[idx] = baseIndx + NS_IDX_TIMEZONE + offset;
            regionIdx[idx] = baseIndx + NS_IDX_REGION + offset;
            number.init(rs.getString(baseIndx + NS_IDX_NUMBER + offset),
                    lastDisposition, lastDispositionTime,
                    Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + NS_IDX_NEXT_DIAL_TIME + offset)),
                    rs.getInt(baseIndx + NS_IDX_DIAL_ATTEMPT + offset),
                    isInDnc);
        }
        // First column after the three number blocks, e.g. 36 for base 0.
        return getLastStateIndx(baseIndx) + 1;
    }

    void adjustTzAndRegionIndx(int idx, int tzIdx, int rgnIdx) {
        numberTzIdx[idx] = tzIdx;
        regionIdx[idx] = rgnIdx;
    }

    /**
     * Each of the listsAmount columns holds space-separated values: upload id, list id and, under
     * the extended strategy, the time the record was added. For "42 7 1000" the record joins list
     * 7 with upload 42, added at 1000. For "0 7" the zero upload id removes it from list 7. The
     * column must not be NULL, as indexOf is called on it.
     */
    public int parseListsData(ResultSet rs, NlmRecord result, int baseIndx) throws SQLException {
        int currentIdx = baseIndx;
        for (int i = 0; i < listsAmount; i++) {
            String str = rs.getString(currentIdx++);
            int limit = effectiveRestrictions.isExtendedStrategy() ? 3 : 2;
            String[] parts = new String[limit];
            final String delimiter = " ";
            for (int j = 0, lastIndex = 0; j < parts.length; j++) {
                // With no further space the part runs to the end of the string.
                int index = str.indexOf(delimiter, lastIndex);
                parts[j] = str.substring(lastIndex, index == -1 ? str.length() : index);
                lastIndex = index + delimiter.length();
            }
            long listUploadId = Long.valueOf(parts[0]);
            Long listId = Long.valueOf(parts[1]);
            Long addedIntoList = limit == 3 ? Long.valueOf(parts[2]) : null;
            if (listUploadId != 0) {
                result.onAddToList(listId,
                        new NlmRecord.ListOwnershipInfo(listUploadId, addedIntoList, listId));
            } else {
                result.onRemovedFromList(listId);
            }
        }
        return currentIdx;
    }

    /**
     * Reads optional CRM columns in a fixed order set by the restrictions: state, zip, the field
     * used as ANI, AMP fields, sort fields when ordering is not simple, condition fields when the
     * criteria use CRM data, then modification time. The index moves only for columns whose flag
     * is set, so this order must match the row layout. Columns past the end read as null or 0.
     */
    public int parseCrmData(ResultSet rs, NlmRecord nlmRecord, int baseIndx)
            throws SQLException {
        int crmDataIndex = baseIndx;

        // read all state and zip from separate columns
        long creationTime = 0, modificationTime = 0;
        CRMFieldInfo fieldInfo;
        Map<String, String> attributes = new HashMap<>();
        if (effectiveRestrictions.isStateFieldRequired()) {
            fieldInfo = crmFieldInfoProvider.getCRMFieldInfo("state");
            attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex++));
        }
        if (effectiveRestrictions.isZipFieldRequired()) {
            fieldInfo = crmFieldInfoProvider.getCRMFieldInfo("zip");
            attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex++));
        }

        CRMFieldInfo mappedToAniFieldInfo = effectiveRestrictions.getContactFieldUsedAsAni();
        if (mappedToAniFieldInfo != null) {
            String fieldValue = getString(rs, crmDataIndex);
            crmDataIndex++;
            attributes.put(mappedToAniFieldInfo.getName(), fieldValue);
        }

        List<CRMFieldInfo> ampCrmFields = effectiveRestrictions.getContactFieldUsedAsAmpCrmFields();
        if (!ampCrmFields.isEmpty()) {
            for (CRMFieldInfo ci : ampCrmFields) {
                String fieldValue = getString(rs, crmDataIndex);
                crmDataIndex++;
                attributes.put(ci.getName(), fieldValue);
            }
        }

        if (!effectiveRestrictions.isOrderBySimple()) {
            for (QueryDbFieldAlias dbFiledAlias: effectiveRestrictions.getSelectSortFields()) {
                fieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(dbFiledAlias.getFieldId());
                attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex));
                crmDataIndex += 1;
            }
        }

        if (effectiveRestrictions.doesCriteriaContainCrm()) {
            for (QueryDbFieldAlias dbFiledAlias : effectiveRestrictions.getSelectConditionFields()) {
                // negative ids are the record's creation and modification time pseudo-fields
                if (dbFiledAlias.getFieldId() == -102L) {
                    creationTime = getLong(rs, crmDataIndex);
                } else if (dbFiledAlias.getFieldId() == -101L) {
                    modificationTime = getLong(rs, crmDataIndex);
                } else {
                    fieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(dbFiledAlias.getFieldId());
                    attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex));
                }
                crmDataIndex += 1;
            }
        }

        // A modification time read here overrides one taken from a -101 condition field.
        if (effectiveRestrictions.isModifiedTimeFieldRequired()) {
            modificationTime = getLong(rs, crmDataIndex);
            crmDataIndex += 1;
        }

        // Copies the numbers already set on the record, so the number data must be parsed before
        // this call.
        for (int i = 0; i < CRMRecordValue.NUMBER_FIELDS.length; i++) {
            attributes.put(CRMRecordValue.NUMBER_FIELDS[i], nlmRecord.getNumberStateData(i).getNumber());
        }

        // Both times stay 0 unless a column was read for them above.
        CRMRecord crmRecord = RecordCrmData.createCrmRecord(nlmRecord.getCrmFk(), creationTime, modificationTime,
                attributes);
        CampaignDialSettings effectiveDialSettings = effectiveRestrictions.getCampaignDialSettings();

        nlmRecord.updateCrmData(crmRecord, effectiveDialSettings, fieldNameGetter);
        return crmDataIndex;
    }

    /**
     * When usedFilter is set and the mode is not by phone number, one extra column at baseIndx
     * holds the postcode or region, chosen by mode; any other mode fails with a verification
     * exception. Per-number time zones and regions come from the recorded columns, not from
     * baseIndx, so the returned index moves past the extra column only.
     */
    public int parseTimeZoneAndRegionsCache(ResultSet rs, NlmRecord nlmRecord, int baseIndx, boolean usedFilter)
            throws SQLException {
        int currentIdx = baseIndx;
        Map<String, String> timeZones = new HashMap<>();
        DialingTimezoneCfg cfg = effectiveRestrictions.getCampaignDialSettings().getDialingTimezoneCfg();
        if (usedFilter && cfg.getMode() != TimeZoneAssignment.PHONE_NUMBER) {
            switch (cfg.getMode()) {
                case POSTCODE_THEN_PHONE_NUMBER:
                    timeZones.put(DialingTimezoneCfg.getPostcodeField(),
                            internIfNotNull(rs.getString(currentIdx)));
                    break;
                case REGION_THEN_PHONE_NUMBER:
                    timeZones.put(DialingTimezoneCfg.getRegionField(),
                            internIfNotNull(rs.getString(currentIdx)));
                    break;
                default:
                    Verify.verify(false, "Unexpected TimeZoneAssignment mode " + cfg.getMode());
            }
            currentIdx++;
        }
        List<String> dialingRulesRegions = new ArrayList<>();
        for (int idx = 0; idx < 3; idx++) {
            timeZones.put(DialingTimezoneCfg.getNumberField(idx),
                    internIfNotNull(rs.getString(numberTzIdx[idx])));
            dialingRulesRegions.add(internIfNotNull(rs.getString(regionIdx[idx])));
        }
        // Logs the time-zone or region dump at debug level only when the matching update call
        // returns true.
        if (nlmRecord.updateTimeZoneInfo(effectiveRestrictions.getCampaignDialSettings().getDialingTimezoneCfg(),
                timeZones)) {
            logger.debug(nlmRecord.dumpTzInfo(tzProvider));
        }
        if (nlmRecord.updateDialingRulesRegionInfo(effectiveRestrictions.getCampaignDialSettings().getDialingRulesCfg(),
                dialingRulesRegions)) {
            logger.debug(nlmRecord.dumpDialingRulesRegionInfo());
        }
        return currentIdx;
    }

    private static String internIfNotNull(String origin) {
        return origin != null ? dictionariesCanonicalValues.intern(origin) : null;
    }
}
