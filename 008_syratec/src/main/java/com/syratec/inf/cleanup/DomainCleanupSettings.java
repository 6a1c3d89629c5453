/*
 * Holds one domain's cleanup configuration: ids, switches decoded from domain and partition flag
 * columns, legal-hold dates, a retention period per data type and an hourly purge schedule per
 * weekday. Static methods compose three queries, and a Builder, prefilled with a default for every
 * retention and schedule type, reads their rows before build() fixes the result with a creation
 * timestamp. Schedule rows consult customSchedule, and TEXT_DATA is set only from the domain row,
 * so readDomainSettingsRow should run before the retention and schedule readers. Instances then
 * decide whether cleanup may run for a type at a given moment, judging days and hours in a
 * scheduling time zone taken from configuration through a cached value, and update() turns an
 * instance back into an editable Builder.
 */
package com.syratec.inf.cleanup;

import com.syratec.cc.conf.CachedValue;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.PurgeScheduleType;
import com.syratec.time.SystemTime;
import com.syratec.util.FlagsUtil;
import com.syratec.util.VccConfigUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class DomainCleanupSettings {
    private long domainId;
    private long partitionId;
    private long accountId;
    private DBInfo dbInfo;
    private boolean domainEnabled;
    private boolean purgeEnabled;
    private boolean cleanupServiceEnabled;
    private boolean customSchedule;
    /**
     * Stamped by build() from SystemTime; isUpdateTimeoutExpired measures age against it, and
     * update() does not carry it over, so each rebuild gets a fresh stamp.
     */
    private long lastUpdateTimestamp;
    private Long legalHoldEffectiveDate; //milis. "null" means disabled
    private Long legalHoldExpirationDate; //milis. "null" means disabled
    /**
     * Days of text-channel retention; readDomainSettingsRow stores 730 here when the column is
     * NULL.
     */
    private int textDataRetention;
    private boolean domainPurged;

    /**
     * Evaluated once at class initialisation, so it is the JVM default zone at that moment, used
     * when the property is absent.
     */
    public static final String DEFAULT_SCHEDULING_TIME_ZONE_NAME = TimeZone.getDefault().getID();
    public static final String SCHEDULING_TIME_ZONE_PROPERTY_NAME = "com.syratec.inf.cleanup.DataCleanupService.timezone";
    public static final String VCC_CLEANUP_SERVICE_ENABLED_FOR_NEW_DOMAINS_PROPERTY_NAME
            = "com.syratec.inf.cleanup.DataCleanupService.enable_for_new_domains";
    public static final boolean VCC_CLEANUP_SERVICE_ENABLED_FOR_NEW_DOMAINS_DEFAULT_VALUE = false;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
     */
    private static final long CACHED_CLEANUP_SCHEDULE_TIMEZONE_CACHE_MILLIS = 30 * 60 * 1000;
    /**
     * The supplier reads the scheduling zone property and falls back to the JVM default zone id;
     * getSchedulingTimeZoneId is the only reader.
     */
    private static CachedValue<String> cachedCleanupScheduleTimezoneValue = new CachedValue<>(CACHED_CLEANUP_SCHEDULE_TIMEZONE_CACHE_MILLIS,
            () -> VccConfigUtils.getPropertyValue(SCHEDULING_TIME_ZONE_PROPERTY_NAME, DEFAULT_SCHEDULING_TIME_ZONE_NAME));

    private static final long ENABLE_VCC_CLEANUP_SERVICE_FOR_NEW_DOMAIN_CACHE_MILLIS = 30 * 60 * 1000;
    /**
     * Supplier reads the new-domain switch, defaulting to false; replaced with a fixed false by
     * overrideSchedulingTimeZoneId.
     */
    private static CachedValue<Boolean> cachedVccCleanupServiceEnableForNewDomain = new CachedValue<>(ENABLE_VCC_CLEANUP_SERVICE_FOR_NEW_DOMAIN_CACHE_MILLIS,
            () -> VccConfigUtils.getBooleanValue(VCC_CLEANUP_SERVICE_ENABLED_FOR_NEW_DOMAINS_PROPERTY_NAME, VCC_CLEANUP_SERVICE_ENABLED_FOR_NEW_DOMAINS_DEFAULT_VALUE));

    /**
     * EnumMaps keyed by type; a Builder fills them with an entry for every enum constant, so
     * lookups by a real constant find a value.
     */
    private Map<DataRetentionType, DataRetentionTypeSettingValue> periodByType;
    private Map<PurgeScheduleType, PurgeScheduleTypeSettingValue> scheduleByType;

    private DomainCleanupSettings() {
    }

    /**
     * A null id yields an empty string, so the composed query covers every domain; otherwise the
     * numeric id is concatenated directly, with a trailing space so the following ORDER BY stays
     * separate.
     */
    public static String makeDomainIdFilter(Long domainId) {
        if (domainId == null) {
            return "";
        }
        return "WHERE d.id=" + domainId + " ";
    }

    /**
     * Shared FROM clause; each fragment ends in a newline so pieces can be appended. A domain
     * yields one row for every matching partition, tenant, account and extent combination.
     */
    public static final String SETTINGS_READ_SQL_DOMAIN_PART
            = "from domain d \n"
            + "join partition_domains pd on pd.domain_fk=d.id \n"
            + "join tenant p on pd.partition_fk = p.id \n"
            + "join account a on a.id=p.account_fk \n"
            + "join extents e on a.id=e.account_fk \n";

    /**
     * Cross join gives each domain one row per retention type; the left join leaves
     * domain_retention_period NULL when no custom value is stored. Column order (domain id, type
     * id, default days, domain days) is what readRetentionSettingsRow reads from column 2 on.
     */
    public static String getReadRetentionSettingsSQL(Long domainId) {
        return "SELECT d.id domain_id, rt.id retention_type_id, \n"
                + "rt.default_value_days def_retention_period, \n"
                + "rp.retention_period_days domain_retention_period \n"
                + SETTINGS_READ_SQL_DOMAIN_PART
                + "cross join data_retention_type rt \n"
                + "left join domain_retention_period rp on rp.domain_fk=d.id and rt.id=rp.data_retention_type_fk \n"
                + makeDomainIdFilter(domainId)
                + "order by d.id, rt.id";
    }

    /**
     * Same shape as the retention query, with hour flags instead of days; readScheduleSettingsRow
     * relies on domain_hour_flags being the last column.
     */
    public static String getReadScheduleSettingsSQL(Long domainId) {
        return "SELECT d.id domain_id, st.id schedule_type_id, \n"
                + "st.default_hour_flags def_hour_flags, \n"
                + "ds.hour_flags domain_hour_flags \n"
                + SETTINGS_READ_SQL_DOMAIN_PART
                + "cross join purge_schedule_type st \n"
                + "left join domain_purge_schedule ds on ds.domain_fk=d.id and st.id=ds.purge_schedule_type_fk \n"
                + makeDomainIdFilter(domainId)
                + "order by d.id, st.id";
    }

    /**
     * Selects eight columns in the exact order readDomainSettingsRow reads them: ids, domain
     * flags, the two legal-hold dates, partition flags, text retention.
     */
    public static String getReadDomainCleanupSettingsSQL(Long domainId) {
        return "SELECT d.id domain_id, p.id partition_id, a.id account_id, d.flags domain_flags, d.legal_hold_effective_date legal_hold_effective_date, d.legal_hold_expiration_date legal_hold_expiration_date \n"
                + ", p.flags \n"
                + ", d.txt_channel_data_retention \n"
                + SETTINGS_READ_SQL_DOMAIN_PART
                + makeDomainIdFilter(domainId)
                + "order by d.id";
    }

    /**
     * Mutable counterpart of the settings; obtained through builder() or update(), since its
     * constructor is private.
     */
    public static class Builder {
        private long domainId;
        private long partitionId;
        private long accountId;
        private DBInfo dbInfo;
        private boolean domainEnabled;
        private boolean purgeEnabled;
        private boolean cleanupServiceEnabled;
        private boolean customSchedule;
        private Long legalHoldEffectiveDate;
        private Long legalHoldExpirationDate;
        private boolean domainPurged;
        private int textDataRetention;

        private Map<DataRetentionType, DataRetentionTypeSettingValue> periodByType = new EnumMap<>(DataRetentionType.class);
        private Map<PurgeScheduleType, PurgeScheduleTypeSettingValue> scheduleByType;

        /**
         * Every retention and schedule type gets a default entry first, so types with no row in a
         * result set still have a value after reading.
         */
        private Builder() {
            for (DataRetentionType t : DataRetentionType.values()) {
                periodByType.put(t, DataRetentionTypeSettingValue.createDefault(t));
            }

            scheduleByType = new EnumMap<>(PurgeScheduleType.class);
            for (PurgeScheduleType t : PurgeScheduleType.values()) {
                scheduleByType.put(t, PurgeScheduleTypeSettingValue.createDefault(t));
            }
        }

        /**
         * The built object receives this builder's two maps themselves, not copies, so setter or
         * read calls on this builder after build() also change the built object.
         */
        public DomainCleanupSettings build() {
            DomainCleanupSettings v = new DomainCleanupSettings();
            v.domainId = this.domainId;
            v.partitionId = this.partitionId;
            v.accountId = this.accountId;
            v.dbInfo = this.dbInfo;
            v.domainEnabled = this.domainEnabled;
            v.purgeEnabled = this.purgeEnabled;
            v.cleanupServiceEnabled = this.cleanupServiceEnabled;
            v.customSchedule = this.customSchedule;
            v.periodByType = this.periodByType;
            v.scheduleByType = this.scheduleByType;
            v.lastUpdateTimestamp = SystemTime.asMillis();
            v.legalHoldEffectiveDate = this.legalHoldEffectiveDate;
            v.legalHoldExpirationDate = this.legalHoldExpirationDate;
            v.domainPurged = this.domainPurged;
            v.textDataRetention = this.textDataRetention;
            return v;
        }

        /**
         * Replaces whatever entry exists for the value's own type; the value must be non-null
         * because getType() is called on it.
         */
        public Builder setRetentionPeriod(DataRetentionTypeSettingValue value) {
            periodByType.put(value.getType(), value);
            return this;
        }

        public Builder setPurgeSchedule(PurgeScheduleTypeSettingValue value) {
            scheduleByType.put(value.getType(), value);
            return this;
        }

        public long getDomainId() {
            return domainId;
        }

        public Builder setDomainId(long domainId) {
            this.domainId = domainId;
            return this;
        }

        public long getPartitionId() {
            return partitionId;
        }

        public long getAccountId() {
            return accountId;
        }

        public Builder setPartitionId(long partitionId) {
            this.partitionId = partitionId;
            return this;
        }

        public Builder setAccountId(long accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setDBInfo(DBInfo dbInfo) {
            this.dbInfo = dbInfo;
            return this;
        }

        public Builder setDomainPurged(boolean partitionPurged) {
            this.domainPurged = partitionPurged;
            return this;
        }

        public Builder setDomainEnabled(boolean domainEnabled) {
            this.domainEnabled = domainEnabled;
            return this;
        }

        public Builder setPurgeEnabled(boolean purgeEnabled) {
            this.purgeEnabled = purgeEnabled;
            return this;
        }

        public Builder setLegalHoldEffectiveDate(Long ts) {
            legalHoldEffectiveDate = ts;
            return this;
        }

        public Builder setLegalHoldExpirationDate(Long ts) {
            legalHoldExpirationDate = ts;
            return this;
        }

        public Builder setTextDataRetention(int days) {
            textDataRetention = days;
            return this;
        }


        public Builder setCleanupServiceEnabled(boolean cleanupServiceEnabled) {
            this.cleanupServiceEnabled = cleanupServiceEnabled;
            return this;
        }

        public Builder setCustomSchedule(boolean customSchedule) {
            this.customSchedule = customSchedule;
            return this;
        }

        /**
         * Consumes all remaining rows; rows are keyed only by type, so if the result set spans
         * several domains each later domain's row overwrites the earlier one for that type.
         */
        public void readRetentionSettings(ResultSet rs) throws SQLException {
            while (rs.next()) {
                readRetentionSettingsRow(rs);
            }
        }

        /**
         * Column 1, the domain id, is not read. getInt returns 0 for SQL NULL, so NULL is detected
         * with wasNull after the last read.
         */
        public void readRetentionSettingsRow(ResultSet rs) throws SQLException {
            int col = 2;
            int typeId = rs.getInt(col++);
            int defDays = rs.getInt(col++);
            int domainDays = rs.getInt(col++);

            // Unknown type ids are ignored, leaving the prefilled default in place. Omnichannel
            // rows are skipped because OMNICHANNEL_AUDIT is copied from AGENT_AUDIT below. Text
            // retention comes from the domain row, not the period table, so the period that
            // readDomainSettingsRow set is kept.
            DataRetentionType type = DataRetentionType.findByDbId(typeId);
            if (type == null
                    || type == DataRetentionType.TEXT_DATA
                    || type == DataRetentionType.OMNICHANNEL_AUDIT
                    || type == DataRetentionType.OMNICHANNEL_INTERACTIONS) {
                // do not run internal data retention for OMNICHANNEL_AUDIT
                // clean domains using agent audit
                return;
            }
            // wasNull refers to the last column read, domain_retention_period.
            if (rs.wasNull()) {
                // No stored value: the type's database default applies, for example 365 days when
                // default_value_days is 365.
                setRetentionPeriod(DataRetentionTypeSettingValue.createDefault(type, defDays));
                if (type == DataRetentionType.AGENT_AUDIT) { // fill omnichannel retention with agent_audit retention
                    setRetentionPeriod(DataRetentionTypeSettingValue.createDefault(DataRetentionType.OMNICHANNEL_AUDIT, defDays));
                }
            } else {
                // Custom value kept with its default; for AGENT_AUDIT with 90 domain days and 365
                // default, both AGENT_AUDIT and OMNICHANNEL_AUDIT become custom 90 with default
                // 365.
                setRetentionPeriod(DataRetentionTypeSettingValue.createCustom(type, domainDays, defDays));
                if (type == DataRetentionType.AGENT_AUDIT) { // fill omnichannel retention with agent_audit retention
                    setRetentionPeriod(DataRetentionTypeSettingValue.createCustom(DataRetentionType.OMNICHANNEL_AUDIT, domainDays, defDays));
                }
            }
        }

        /**
         * Like readRetentionSettings, every row is applied in turn, so with several domains the
         * last domain's row wins for each weekday type.
         */
        public void readScheduleSettings(ResultSet rs) throws SQLException {
            while (rs.next()) {
                readScheduleSettingsRow(rs);
            }
        }

        /**
         * The custom flags apply only when the domain has a stored row (domain_hour_flags not
         * NULL) and customSchedule is set; a domain with stored flags but customSchedule false
         * still gets the default flags.
         */
        public void readScheduleSettingsRow(ResultSet rs) throws SQLException {
            int col = 2;
            int typeId = rs.getInt(col++);
            int defFlags = rs.getInt(col++);
            int domainFlags = rs.getInt(col++);

            PurgeScheduleType type = PurgeScheduleType.findByDbId(typeId);

            if (rs.wasNull() || !customSchedule) {
                setPurgeSchedule(PurgeScheduleTypeSettingValue.createDefault(type, defFlags));
            } else {
                setPurgeSchedule(PurgeScheduleTypeSettingValue.createCustom(type, domainFlags));
            }
        }

        /**
         * Reads at most one row; with no id filter that is the lowest domain id, and further join
         * duplicates are ignored. An empty result leaves the builder unchanged.
         */
        public void readDomainSettings(ResultSet rs) throws SQLException {
            if (rs.next()) {
                readDomainSettingsRow(rs);
            }
        }

        /**
         * Reads columns 1 to 8 in query order; the order of the getXxx calls must match the SELECT
         * list of getReadDomainCleanupSettingsSQL.
         */
        public void readDomainSettingsRow(final ResultSet rs) throws SQLException {
            int col = 1;
            domainId = rs.getLong(col++);
            partitionId = rs.getLong(col++);
            accountId = rs.getLong(col++);
            final long domainFlags = rs.getLong(col++);

            // bit positions within the domain flags column
            domainEnabled = !FlagsUtil.isSet(domainFlags, 17);
            // Bit 17 is the only inverted test: domainEnabled is true when that bit is clear,
            // while the other three switches are true when their bit is set.
            purgeEnabled = FlagsUtil.isSet(domainFlags, 51);
            cleanupServiceEnabled = FlagsUtil.isSet(domainFlags, 54);
            customSchedule = FlagsUtil.isSet(domainFlags, 55);

            // wasNull separates a NULL date from 0, so NULL maps to a null Long, which means legal
            // hold is disabled.
            long effectiveDate = rs.getLong(col++);
            if (!rs.wasNull()) {
                legalHoldEffectiveDate = Long.valueOf(effectiveDate);
            } else {
                legalHoldEffectiveDate = null;
            }

            long expirationDate = rs.getLong(col++);
            if (!rs.wasNull()) {
                legalHoldExpirationDate = Long.valueOf(expirationDate);
            } else {
                legalHoldExpirationDate = null;
            }

            // Purged state comes from the partition flags (bit 5), not from the domain flags.
            final long partitionFlags = rs.getLong(col++);
            domainPurged = FlagsUtil.isSet(partitionFlags, 5);

            textDataRetention = rs.getInt(col++);

            // NULL column: 730 days stored as the default. Otherwise the column value is custom
            // with 730 as its default, e.g. 180 gives custom 180 days, default 730.
            if (rs.wasNull()) {
                textDataRetention = 730;
                setRetentionPeriod(DataRetentionTypeSettingValue.createDefault(DataRetentionType.TEXT_DATA, textDataRetention));
            } else {
                setRetentionPeriod(DataRetentionTypeSettingValue.createCustom(DataRetentionType.TEXT_DATA, textDataRetention, 730));
            }
        }
    }

    /**
     * Copies every field except lastUpdateTimestamp into a new Builder; the maps are copied into
     * fresh EnumMaps so edits do not reach this instance, though the map values and dbInfo are
     * shared references.
     */
    public Builder update() {
        Builder v = new Builder();

        v.domainId = this.domainId;
        v.partitionId = this.partitionId;
        v.accountId = this.accountId;
        v.dbInfo = this.dbInfo;
        v.domainEnabled = this.domainEnabled;
        v.purgeEnabled = this.purgeEnabled;
        v.cleanupServiceEnabled = this.cleanupServiceEnabled;
        v.customSchedule = this.customSchedule;
        v.periodByType = new EnumMap<>(DataRetentionType.class);
        v.scheduleByType = new EnumMap<>(PurgeScheduleType.class);
        v.periodByType.putAll(this.periodByType);
        v.scheduleByType.putAll(this.scheduleByType);
        v.legalHoldEffectiveDate = this.legalHoldEffectiveDate;
        v.legalHoldExpirationDate = this.legalHoldExpirationDate;
        v.domainPurged = this.domainPurged;
        v.textDataRetention = this.textDataRetention;
        return v;
    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Ids stay 0, domainEnabled and customSchedule stay false, every type keeps its default, and
     * only purge and the cleanup service are switched on.
     */
    public static DomainCleanupSettings createDefault() {
        return DomainCleanupSettings.builder().
                setPurgeEnabled(true).
                setCleanupServiceEnabled(true).
                build();
    }

    public long getDomainId() {
        return domainId;
    }

    public long getPartitionId() {
        return partitionId;
    }

    public long getAccountId() {
        return accountId;
    }

    public DBInfo getDBInfo() {
        return dbInfo;
    }

    public boolean isDomainEnabled() {
        return domainEnabled;
    }

    public boolean isPurgeEnabled() {
        return purgeEnabled;
    }

    public boolean isCleanupServiceEnabled() {
        return cleanupServiceEnabled;
    }

    public boolean isCustomSchedule() {
        return customSchedule;
    }

    public boolean isDomainPurged() {
        return domainPurged;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public Long getLegalHoldEffectiveDate() {
        return legalHoldEffectiveDate;
    }

    public Long getLegalHoldExpirationDate() {
        return legalHoldExpirationDate;
    }

    public int getTextDataRetention() {
        return textDataRetention;
    }

    /**
     * True only when strictly more than timeout ms have passed since build(): built at 1,000 with
     * timeout 500, it is false at 1,500 and true at 1,501.
     */
    public boolean isUpdateTimeoutExpired(long timeout) {
        long currentTime = SystemTime.asMillis();
        return lastUpdateTimestamp + timeout < currentTime;
    }

    /**
     * String.replace substitutes every occurrence of each placeholder with the matching id.
     */
    public String replaceQueryPlaceholders(String sql) {
        return sql.replace("{account_id}", String.valueOf(accountId))
                .replace("{partition_id}", String.valueOf(partitionId))
                .replace("{domain_id}", String.valueOf(domainId));
    }

    /**
     * Returns null only for a type without an entry, which does not occur for a map filled by a
     * Builder.
     */
    public DataRetentionTypeSettingValue getPeriodSettingsForType(final DataRetentionType type) {
        return this.periodByType.get(type);
    }

    public PurgeScheduleTypeSettingValue getScheduleSettingsForType(final PurgeScheduleType type) {
        return this.scheduleByType.get(type);
    }

    /**
     * The timestamp is read in the scheduling zone: Tuesday 14:30 there gives DAY_OF_WEEK 3
     * (Calendar counts Sunday as 1) and HOUR_OF_DAY 14, so Tuesday's schedule is asked whether
     * hour 14 is enabled.
     */
    public boolean isCleanupEnabledForTime(long timeStamp) {
        if (!this.isCleanupServiceEnabled()) {
            return false;
        }
        Calendar cal = DomainCleanupSettings.getSchedulingCalendar();
        cal.setTimeInMillis(timeStamp);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        PurgeScheduleType type = PurgeScheduleType.findByCalendarDayOfWeek(dayOfWeek);
        PurgeScheduleTypeSettingValue value = this.getScheduleSettingsForType(type);
        return value.isHourEnabled(hour);
    }

    public boolean isCleanupEnabledFor(DataRetentionType type, long timeStamp) {
        return this.isCleanupEnabledFor(type, timeStamp, false);
    }


    /**
     * Checks run in order: service off or domain purged always refuses; the hourly schedule is
     * skipped only when forceRunNow is true; unlimited retention refuses last. domainEnabled,
     * purgeEnabled and legal hold are not consulted here.
     */
    public boolean isCleanupEnabledFor(DataRetentionType type, long timeStamp, boolean forceRunNow) {
        if (!isCleanupServiceEnabled() || this.isDomainPurged()) {
            return false;
        }
        if (!forceRunNow && !isCleanupEnabledForTime(timeStamp)) {
            return false;
        }
        DataRetentionTypeSettingValue retention = this.getPeriodSettingsForType(type);
        if (retention.isUnlimited()) { // skip unlimited retention
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DomainCleanupSettings [domainId=" + domainId + ", partitionId=" + partitionId + ", accountId=" + accountId + ", dbInfo=" + dbInfo + ", domainEnabled=" + domainEnabled + ", purgeEnabled=" + purgeEnabled
                + ", cleanupServiceEnabled=" + cleanupServiceEnabled + ", customSchedule=" + customSchedule + ", legalHoldEffectiveDate=" + legalHoldEffectiveDate
                + ", legalHoldExpirationDate=" + legalHoldExpirationDate + ", textDataRetention=" + textDataRetention + ", domainPurged=" + domainPurged
                + ", periodByType=" + periodByType + ", scheduleByType=" + scheduleByType + "]";
    }

    /**
     * Covers every field except lastUpdateTimestamp, matching equals, so two builds of the same
     * data at different times are equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(accountId, cleanupServiceEnabled, customSchedule, dbInfo, domainEnabled, domainId,
                legalHoldEffectiveDate, legalHoldExpirationDate, partitionId, periodByType, textDataRetention,
                purgeEnabled, scheduleByType, domainPurged);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DomainCleanupSettings other = (DomainCleanupSettings) obj;
        return accountId == other.accountId && cleanupServiceEnabled == other.cleanupServiceEnabled && customSchedule == other.customSchedule && Objects.equals(dbInfo, other.dbInfo) && domainEnabled == other.domainEnabled
                && domainId == other.domainId && Objects.equals(legalHoldEffectiveDate, other.legalHoldEffectiveDate)
                && Objects.equals(legalHoldExpirationDate, other.legalHoldExpirationDate) && partitionId == other.partitionId
                && Objects.equals(periodByType, other.periodByType) && purgeEnabled == other.purgeEnabled
                && Objects.equals(scheduleByType, other.scheduleByType)
                && domainPurged == other.domainPurged && Objects.equals(textDataRetention, other.textDataRetention);
    }

    /**
     * Midnight in the scheduling zone of today shifted by daysOffset days, e.g. -1 for yesterday's
     * midnight.
     */
    public static long startOfDay(final int daysOffset) {
        return startOfDay(SystemTime.asMillis(), daysOffset);
    }

    /**
     * Truncates to midnight in the scheduling zone before adding days; adding to Calendar.DATE
     * keeps the time at midnight across month ends and daylight-saving changes, e.g. offset -30
     * gives midnight thirty calendar days earlier.
     */
    public static long startOfDay(long timeStamp, final int daysOffset) {
        Calendar cal = DomainCleanupSettings.getSchedulingCalendar();
        cal.setTimeInMillis(timeStamp);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DATE, daysOffset);
        return cal.getTimeInMillis();
    }

    /**
     * TimeZone.getTimeZone returns GMT for an unrecognised id, so a mistyped property value
     * silently schedules in GMT.
     */
    public static TimeZone getSchedulingTimeZone() {
        return TimeZone.getTimeZone(getSchedulingTimeZoneId());
    }

    /**
     * A new Calendar on each call, so callers may mutate it freely.
     */
    public static Calendar getSchedulingCalendar() {
        return Calendar.getInstance(getSchedulingTimeZone());
    }

    public static String getSchedulingTimeZoneId() {
        return cachedCleanupScheduleTimezoneValue.get();
    }

    /**
     * Package-private; swaps both cached values at once, fixing the zone to tz and also forcing
     * the new-domain switch to false.
     */
    static void overrideSchedulingTimeZoneId(final String tz) {
        cachedCleanupScheduleTimezoneValue = new CachedValue<>(CACHED_CLEANUP_SCHEDULE_TIMEZONE_CACHE_MILLIS, () -> tz);
        cachedVccCleanupServiceEnableForNewDomain = new CachedValue<>(ENABLE_VCC_CLEANUP_SERVICE_FOR_NEW_DOMAIN_CACHE_MILLIS, () -> false);
    }

    /**
     * Unboxes the cached Boolean; the configured default is false.
     */
    public static boolean isVccCleanupServiceEnabledForNewDomain() {
        return cachedVccCleanupServiceEnableForNewDomain.get().booleanValue();
    }
}
