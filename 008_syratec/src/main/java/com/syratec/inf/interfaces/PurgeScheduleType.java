package com.syratec.inf.interfaces;

import java.util.Calendar;
import java.util.stream.Stream;

/**
 * Types of week days for purge bean.
 */
public enum PurgeScheduleType {

    /**
     * Ids run 1 to 7 starting at Monday, unlike Calendar where Sunday is 1; the default flags give
     * one bit per hour, with bit 0 as hour 0.
     */
    MONDAY(1L, "Monday", 0x000000), //
    TUESDAY(2L, "Tuesday", 0x000000), //
    WEDNESDAY(3L, "Wednesday", 0x000000), //
    THURSDAY(4L, "Thursday", 0x000000), //
    FRIDAY(5L, "Friday", 0x000000), //
    /**
     * 0x00C00000 sets bits 22 and 23, so by default Saturday is enabled for hours 22 and 23 only.
     */
    SATURDAY(6L, "Saturday", 0x00C00000), //
    /**
     * 0x1F sets bits 0 to 4, so by default Sunday is enabled for hours 0 through 4.
     */
    SUNDAY(7L, "Sunday", 0x1F);
    
    private final long dbId;
    private final String displayName;
    private final int defaultHourFlags;

    /**
     * Default hour flag values.
     */
    static class Defaults {
        
        /** '00000000-00000000-00000000'  bit representation */
        public static final int DEFAULT_SCHEDULE_DISABLED = 0x000000;

        /** '11000000-00000000-00000000' bit representation */
        public static final int DEFAULT_SCHEDULE_ENABLED_EVENING = 0x00C00000;

        /** '00000000-00000000-00011111'  bit representation */
        public static final int DEFAULT_SCHEDULE_ENABLED_MORNING = 0x1F;
        
        private Defaults() {
            
        }
    }
    
    /**
     * Constructor with params to define values
     * 
     * @param dbId identifier in database
     * @param displayName name
     * @param defaultHourFlags default hour flags
     */
    private PurgeScheduleType(long dbId, String displayName, int defaultHourFlags) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.defaultHourFlags = defaultHourFlags;
    }
    
    /**
     * Returns identifier in database.
     */
    public long getDbId() {
        return dbId;
    }
    
    /**
     * Returns name to be displayed.
     */
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     *  
     * @return default week hour flags for this week day 
     */
    public int getDefaultHourFlags() {
        return defaultHourFlags;
    }
    
    /**
     * Finds an instance by id in database.
     */
    public static PurgeScheduleType findByDbId(long dbId) {
        
        // Returns null when no day has this id, so callers must check for null.
        return Stream.of(PurgeScheduleType.values()) //
                .filter(v -> v.getDbId() == dbId) //
                .findAny() //
                .orElse(null);
    }
    
    /**
     * Finds an instance by Calendar day of week; unknown values map to Sunday.
     */
    public static PurgeScheduleType findByCalendarDayOfWeek(int dayOfWeek) {

        // Maps Calendar numbering (SUNDAY = 1) onto this enum, whose ids start at Monday, so the
        // ordinal or id must never be used as a Calendar value.
        switch (dayOfWeek) {
        case Calendar.SUNDAY:
            return SUNDAY;
        case Calendar.MONDAY:
            return MONDAY;
        case Calendar.TUESDAY:
            return TUESDAY;
        case Calendar.WEDNESDAY:
            return WEDNESDAY;
        case Calendar.THURSDAY:
            return THURSDAY;
        case Calendar.FRIDAY:
            return FRIDAY;
        case Calendar.SATURDAY:
            return SATURDAY;
        default:
            return SUNDAY;
        }

    }

    /**
     * Creates a string of sql insert statement. Note that generated insert statement rewrites previously defined data!
     */
    public static String createInsertSQL() {

        final StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO purge_schedule_type (id, name, default_hour_flags) VALUES ");

        boolean first = true;
        for (final PurgeScheduleType item : PurgeScheduleType.values()) {
            if (!first) {
                sql.append(",");
            }
            // Display names are pasted in with no quote escaping, so a name containing an
            // apostrophe would break the statement.
            sql.append("(" + item.getDbId() + ",'" + item.getDisplayName() + "'," + item.getDefaultHourFlags() + ")");
            first = false;
        }
        // This MySQL upsert overwrites the name and default flags of existing rows with the same
        // id, so hand edits to those columns are lost when it runs.
        sql.append(" ON DUPLICATE KEY UPDATE name = VALUES(name), default_hour_flags = VALUES(default_hour_flags)");

        return sql.toString();
    }

}
