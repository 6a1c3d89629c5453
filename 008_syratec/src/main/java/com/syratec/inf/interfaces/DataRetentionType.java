/*
 * Defines the fixed set of data retention categories. Each category carries a database id, a
 * display label, default, minimum and maximum retention in days, an optional infinity value and
 * four flags. Day counts come from the nested Constants holder, which counts a month as 30 days
 * and a year as 365. Callers can look up a category by id, list the categories not marked
 * reserved, or build one MySQL upsert that writes every category's id, label and day limits.
 */
package com.syratec.inf.interfaces;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

//ENUM, -1 means infinity
public enum DataRetentionType {
    /**
     * The booleans after the infinity value are, in order, required, usedByVccCleanup and
     * affectedByPurgeFlag, followed by reserved when a tenth argument is given. So CDR is not
     * required, has usedByVccCleanup set and is not reserved.
     */
    CDR(1L, "CDR Data", Constants.TWO_MONTHS, Constants.ONE_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER,false, true, false),

    CDR_IVR(2L, "CDR IVR Details", Constants.TWO_MONTHS, Constants.HALF_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER, false, true, false),

    CDR_COMMENTS(3L, "CDR Session Comments", Constants.THREE_MONTHS, Constants.ONE_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER, false, true, false, true),

    CALLBACKS(4L, "Callbacks", Constants.FOUR_MONTHS, Constants.ONE_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER, false,true, false),

    AGENT_AUDIT(5L, "Agent Audit", Constants.TWO_MONTHS, Constants.ONE_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER,false,true, false),

    /**
     * Recordings allow a minimum of 0 days and pass null as the infinity value, so
     * isInfinityAllowed returns false for them.
     */
    RECORDINGS(6L, "Recordings", Constants.ONE_MONTH, 0, Constants.TEN_YEARS, null, false, false, false),

    RECORDINGS_DELETED(7L, "Recordings - Deleted", Constants.ONE_MONTH, 0, Constants.TEN_YEARS, null, false, false, false),

    /**
     * The default of -1 equals Constants.INFINITY, so contact records default to infinite
     * retention, which INFINITY_INTEGER as the infinity value permits.
     */
    CRM_RECORDS(8L, "Contact Records", -1 , Constants.ONE_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER, false, true, false),

    CRM_LISTS(9L, "CRM List Records", -1, Constants.ONE_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER, false, true, false, true),

    CAMPAIGN_DIALING_STATE(10L, "Campaign Dialing State", -1, Constants.ONE_MONTH, Constants.TEN_YEARS, Constants.INFINITY_INTEGER, false, true, false, true),

    /**
     * ATTACHMENTS and ATTACHMENTS_DELETED are the only entries with affectedByPurgeFlag set.
     */
    ATTACHMENTS(11L, "Attachments", Constants.TWO_MONTHS, 0, Constants.TEN_YEARS, null, false, false, true),

    ATTACHMENTS_DELETED(12L, "Attachments - Deleted", Constants.TWO_MONTHS, 0, Constants.TEN_YEARS, null, false, false, true),

    /**
     * TEXT_DATA is the only entry with required set; it has usedByVccCleanup false and no infinity
     * value.
     */
    TEXT_DATA(13L, "Text Channels", Constants.TWO_YEARS, Constants.ONE_MONTH, Constants.TEN_YEARS, null, true, false, false),

    OMNICHANNEL_INTERACTIONS(14L, "Omnichannel Interactions", Constants.TWO_YEARS, Constants.ONE_MONTH, Constants.TEN_YEARS, null, false, true, false, true),

    OMNICHANNEL_AUDIT(15L, "Omnichannel Audit", Constants.TWO_MONTHS, Constants.ONE_MONTH, Constants.TEN_YEARS, null, false, true, false, true),

    /**
     * Ids here run from 1 to 15 with no repeats, which findByDbId relies on to return a single
     * match.
     */
    ;

    private final long dbId;
    private final String displayName;
    private final int defaultValueDays;
    private final int minValueDays;
    private final int maxValueDays;
    /**
     * Null means infinite retention is not allowed for the category; every non-null entry here
     * holds -1.
     */
    private final Integer infinityValue;
    private final boolean reserved;
    private final boolean required;
    private final boolean usedByVccCleanup;
    private final boolean affectedByPurgeFlag;


    /**
     * 1095 is 3 × 365 and 3650 is 10 × 365, so leap days are not counted.
     */
    public static class Constants {

        public static final int INFINITY = -1;
        public static final int HALF_MONTH = 15;
        public static final int ONE_MONTH = 30;
        public static final int TWO_MONTHS = 60;
        public static final int THREE_MONTHS = 90;
        public static final int FOUR_MONTHS = 120;
        public static final int ONE_YEAR = 365;
        public static final int TWO_YEARS = 730;
        public static final int THREE_YEARS = 1095;
        public static final int TEN_YEARS = 3650;
        public static final int DEF_MAX_DAYS = TEN_YEARS;
        public static final int DEF_MIN_DAYS = 30;
        /**
         * Boxed form of INFINITY, so it can be passed where the constructor expects an Integer
         * infinity value.
         */
        public static final Integer INFINITY_INTEGER = INFINITY;

        private Constants() {
            //prevent from instantiating
        }

    }

    /**
     * The nine-argument form delegates with reserved false, so only entries that pass a tenth
     * argument of true are reserved.
     */
    DataRetentionType(long dbId, String displayName, int defaultValueDays, int minValueDays, int maxValueDays, Integer infinityValue, boolean required, boolean usedByVccCleaup, boolean affectedByPurgeFlag) {
        this(dbId, displayName, defaultValueDays, minValueDays, maxValueDays, infinityValue, required, usedByVccCleaup, affectedByPurgeFlag, false);
    }

    DataRetentionType(long dbId, String displayName, int defaultValueDays, int minValueDays, int maxValueDays, Integer infinityValue, boolean required, boolean usedByVccCleaup, boolean affectedByPurgeFlag, boolean reserved) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.defaultValueDays = defaultValueDays;
        this.minValueDays = minValueDays;
        this.maxValueDays = maxValueDays;
        this.infinityValue = infinityValue;
        this.required = required;
        this.usedByVccCleanup = usedByVccCleaup;
        this.affectedByPurgeFlag = affectedByPurgeFlag;
        this.reserved = reserved;
    }

    public long getDbId() {
        return dbId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDefaultValueDays() {
        return defaultValueDays;
    }

    public int getMinValueDays() {
        return minValueDays;
    }

    public int getMaxValueDays() {
        return maxValueDays;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isUsedByVccCleanup() {
        return usedByVccCleanup;
    }

    public boolean isAffectedByPurgeFlag() {
        return affectedByPurgeFlag;
    }

    /**
     * Derived from infinityValue rather than stored: CDR returns true and RECORDINGS returns
     * false.
     */
    public boolean isInfinityAllowed() {
        return infinityValue != null;
    }

    public Integer getInfinityValue() {
        return infinityValue;
    }

    public boolean isReserved() {
        return reserved;
    }

    /**
     * Scans values() in order and returns null, not an exception, when no category has the id, so
     * callers must check the result.
     */
    public static DataRetentionType findByDbId(long dbId) {
        return Stream.of(values()).filter(v -> v.getDbId() == dbId).findAny().orElse(null);
    }

    /**
     * Builds one multi-row INSERT covering all categories, reserved ones included, with only the
     * id, name and three day limits. The trailing ON DUPLICATE KEY UPDATE clause (MySQL syntax)
     * makes a rerun overwrite those columns instead of failing.
     */
    public static String createInsertSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO data_retention_type (id, name, default_value_days, min_value_days, max_value_days) VALUES ");
        boolean first = true;
        for (DataRetentionType item : values()) {
            // The first flag puts a comma before every row except the first. So CDR yields (1,'CDR
            // Data',60,30,3650) and CDR_IVR follows as ,(2,'CDR IVR Details',60,15,3650).
            if (!first) {
                sb.append(",");
            }
            sb.append("(")
                    .append(item.getDbId())
                    .append(",\'")
                    .append(item.getDisplayName())
                    .append("\',")
                    .append(item.getDefaultValueDays())
                    .append(",")
                    .append(item.getMinValueDays())
                    .append(",")
                    .append(item.getMaxValueDays())
                    .append(")");
            first = false;
        }
        sb.append(" ON DUPLICATE KEY UPDATE name = VALUES(name), default_value_days = VALUES(default_value_days), min_value_days = VALUES(min_value_days), max_value_days = VALUES(max_value_days)");
        return sb.toString();
    }

    /**
     * Returns a new list in declaration order without the five reserved entries, which leaves ten
     * categories.
     */
    public static List<DataRetentionType> nonReservedValues() {
        return Stream.of(values()).filter(v -> !v.reserved).collect(Collectors.toList());
    }
}
