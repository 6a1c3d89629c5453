package com.syratec.cc.campaign.services;

import com.google.common.base.Joiner;

/**
 * SQL factory for the {@link TimeZoneCorrectorService}.
 */
@SuppressWarnings({"SpellCheckingInspection"})
public class TimeZoneSqlFactory {

    /**
     * Time zone ID used when neither the time zone name nor the GMT offset of an intl_bill_rate row
     * matches a known time zone.
     */
    private static final int UNSPECIFIED_TZ_ID = -1;

    /**
     * GMT offset could contain minutes and milliseconds parts. All time zones with non empty minutes and milliseconds parts
     * will be ignored. {@code Etc/GMT} time zones do not contain minutes or milliseconds parts from GMT offset.
     */
    static final String GET_TZ_BY_GMT_OFFSET
            = "IF ((s.gmt_offset mod 3600000) <> 0 , NULL, "
            + "IF (s.gmt_offset div 1000 div 60 div 60 > 0 , "
            + "CONCAT('Etc/GMT-', ABS(s.gmt_offset) div 1000 div 60 div 60), "
            + "CONCAT('Etc/GMT+', ABS(s.gmt_offset) div 1000 div 60 div 60))"
            + ")";
    // Etc/GMT names invert the sign: gmt_offset 7200000 gives Etc/GMT-2 and -18000000 gives
    // Etc/GMT+5. 19800000 gives NULL and falls through to -1. The prefix is 011, then the country
    // code, then the city code, so 44 and 20 give 0114420.
    static final String SELECT_INT_NANP
            = "SELECT "
            + "CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as prefix, "
            + "COALESCE(" +
            "(SELECT id FROM olson_tz_def WHERE s.time_zone = name), " +
            "(SELECT id FROM olson_tz_def WHERE name = " + GET_TZ_BY_GMT_OFFSET + " )" +
            ", " + UNSPECIFIED_TZ_ID + ") as tz_id " +
            "FROM intl_bill_rate s";

    // Same time zone lookup as SELECT_INT_NANP; only the prefix differs, e.g. +4420.
    static final String SELECT_INT_E164
            = "SELECT "
            + "CONCAT('+', countrycode_fk, COALESCE(citycode, '')) as prefix, "
            + "COALESCE(" +
            "(SELECT id FROM olson_tz_def WHERE s.time_zone = name), " +
            "(SELECT id FROM olson_tz_def WHERE name = " + GET_TZ_BY_GMT_OFFSET + " )" +
            ", " + UNSPECIFIED_TZ_ID + ") as tz_id " +
            "FROM intl_bill_rate s";

    private TimeZoneSqlFactory() {
    }

    static String updateOlsonGmtOffsetSql() {
        return "UPDATE olson_tz_def SET gmt_offset = ? WHERE name = ?";
    }

    // Backticks quote the table name as a MySQL identifier.
    static String removeDataSql(String tableName) {
        return "DELETE FROM `" + tableName + '`';
    }

    // The INSERT has no column list, so source must yield the target table's columns in their
    // order.
    static String insertFromSourceSql(String source, String tableName) {
        return "INSERT INTO `" + tableName + "` " + source;
    }

    public static String insertNewTimeZoneSql() {
        return "INSERT INTO `olson_tz_def` (id,name,gmt_offset) VALUES (?,?,?)";
    }

    public static String getOlsonValuesSql(String... columns) {
        return "SELECT " + Joiner.on(',').join(columns) + " FROM `olson_tz_def`";
    }

    // LIMIT 1 returns at most one row even if a name occurs more than once.
    public static String getGmtOffsetByOlsonValueSql() {
        return "SELECT gmt_offset FROM `olson_tz_def` WHERE name = ? LIMIT 1";
    }
}
