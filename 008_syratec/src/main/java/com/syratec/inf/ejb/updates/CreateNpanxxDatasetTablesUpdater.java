/*
 * Rebuilds the schema for a set of lookup datasets that map phone prefixes, postcodes and regions
 * to time zone ids or regions, then empties five correction tables named with a sat_ prefix. run
 * pairs each table name with a CREATE TABLE template whose %1$s placeholder receives that name,
 * then drops and recreates every table, so all rows already in them are discarded. Most datasets
 * exist as a latin1 twin and a utf8 twin sharing one column layout. Statements go through mainStmt
 * from the base updater, and the truncation runs only after every table has been recreated without
 * error.
 */
package com.syratec.inf.ejb.updates;

import com.google.common.collect.ImmutableList;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds 25 distinct table names and the DDL templates for them; several names share one template,
 * which is why the templates take the table name as a format argument instead of embedding it.
 */
public class CreateNpanxxDatasetTablesUpdater extends MainDBUpdater {

    /**
     * Table names come in pairs: the _latin1 name gets a template declaring latin1 columns and the
     * plain name gets the utf8 template of the same shape, so both encodings of a dataset can be
     * queried side by side.
     */
    private final String phoneNpanxxNanpTzLatin1Table = "phone_npanxx_nanp_tz_latin1";
    private final String phoneNpanxxNanpTzTable = "phone_npanxx_nanp_tz";

    private final String phoneNpanxxE164TzLatin1Table = "phone_npanxx_e164_tz_latin1";
    private final String phoneNpanxxE164TzTable = "phone_npanxx_e164_tz";

    /**
     * The phone_int tables are built from templates without a version column, so unlike the npanxx
     * tables they hold a single unversioned set keyed only by prefix.
     */
    private final String phoneIntNanpTzLatin1Table = "phone_int_nanp_tz_latin1";
    private final String phoneIntNanpTzTable = "phone_int_nanp_tz";

    private final String phoneIntE164TzLatin1Table = "phone_int_e164_tz_latin1";
    private final String phoneIntE164TzTable = "phone_int_e164_tz";

    private final String postcodeTzLatin1Table = "postcode_tz_latin1";
    private final String postcodeTzTable = "postcode_tz";

    private final String regionTzLatin1Table = "region_tz_latin1";
    private final String regionTzTable = "region_tz";

    /**
     * Both metadata tables use the same template, so they have identical columns and differ only
     * in name.
     */
    private final String tzSearchMetadataTable = "tz_search_metadata";
    private final String regionSearchMetadataTable = "region_search_metadata";

    private final String phoneNpanxxNanpRegionLatin1Table = "phone_npanxx_nanp_region_latin1";
    private final String phoneNpanxxNanpRegionTable = "phone_npanxx_nanp_region";

    private final String phoneNpanxxE164RegionLatin1Table = "phone_npanxx_e164_region_latin1";
    private final String phoneNpanxxE164RegionTable = "phone_npanxx_e164_region";

    private final String postcodeRegionLatin1Table = "postcode_region_latin1";
    private final String postcodeRegionTable = "postcode_region";

    /**
     * The _corr tables hold utf8 and latin1 forms of a key in one row rather than in twin tables.
     */
    private final String phoneNpanxxTzCorrTable = "phone_npanxx_tz_corr";
    private final String postcodeTzCorrTable = "postcode_tz_corr";
    private final String regionTzCorrTable = "region_tz_corr";

    private final String phoneNpanxxRegionCorrTable = "phone_npanxx_region_corr";
    private final String postcodeRegionCorrTable = "postcode_region_corr";

    /**
     * Versioned prefix-to-tz layout: the composite key (version, prefix) lets several dataset
     * versions coexist while allowing each prefix only once per version. latin1_bin makes prefix
     * comparison binary, so matches are exact byte for byte with no case folding. Used for both
     * the NANP and E.164 latin1 tables.
     */
    private final String createPhoneNpanxxTzLatin1Table =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`prefix` varchar(20) character set latin1 collate latin1_bin NOT NULL," +  // phone number prefix, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                // time zone reference
            ",PRIMARY KEY  (`version`, `prefix`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    /**
     * Same shape as the latin1 template, but prefix uses utf8_bin, so lookups are still exact
     * while the table default is the case-insensitive utf8_unicode_ci.
     */
    private final String createPhoneNpanxxTzTable =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`prefix` varchar(20) character set utf8 collate utf8_bin NOT NULL," +  // phone number prefix, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                // time zone reference
            ",PRIMARY KEY  (`version`, `prefix`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Keyed by prefix alone, so a second row for the same prefix is rejected even if it belongs to
     * another dataset load.
     */
    private final String createPhoneIntTzLatin1Table =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`prefix` varchar(20) character set latin1 collate latin1_bin NOT NULL," +  // phone number prefix, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                        // time zone reference
            ",PRIMARY KEY  (`prefix`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    private final String createPhoneIntTzTable =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`prefix` varchar(20) character set utf8 collate utf8_bin NOT NULL," +  // phone number prefix, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                        // time zone reference
            ",PRIMARY KEY  (`prefix`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Region is stored as text up to 255 characters rather than as an id; only the prefix is
     * binary-collated, while region uses the table's latin1 default collation.
     */
    private final String createPhoneNpanxxRegionLatin1Table =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`prefix` varchar(20) character set latin1 collate latin1_bin NOT NULL," +  // phone number prefix, primary key
            "`region` varchar(255) character set latin1 NOT NULL" +                 // region reference
            ",PRIMARY KEY  (`version`, `prefix`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    /**
     * Here region uses utf8_unicode_ci, so comparisons on region are case-insensitive, while
     * prefix stays binary.
     */
    private final String createPhoneNpanxxRegionTable =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`prefix` varchar(20) character set utf8 collate utf8_bin NOT NULL," +  // phone number prefix, primary key
            "`region` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL" +   // region reference
            ",PRIMARY KEY  (`version`, `prefix`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * The key (version, prefix_type) allows one row per prefix type within each version; for
     * example version 3 can hold prefix_type 1 and 2 once each.
     */
    private final String createSearchMetaTable =
            "CREATE TABLE if not exists `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +              // dataset version, primary key
            "`prefix_type` TINYINT(3) NOT NULL" +           // prefix type, primary key
            ",PRIMARY KEY (`version`, `prefix_type`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Region is part of the primary key, so each region maps to exactly one tz_id per version.
     */
    private final String createRegionTzLatin1Table =
            "CREATE TABLE if not exists `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`region` varchar(255) character set latin1 NOT NULL," +                // region, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                // time zone reference
            ",PRIMARY KEY  (`version`, `region`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    /**
     * Because region uses utf8_unicode_ci, two region values that differ only in letter case count
     * as duplicates of the primary key within a version.
     */
    private final String createRegionTzTable =
            "CREATE TABLE if not exists `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`region` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +  // region, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                        // time zone reference
            ",PRIMARY KEY  (`version`, `region`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Postcodes are free text up to 255 characters, one tz_id per postcode per version.
     */
    private final String createPostcodeTzLatin1Table =
            "CREATE TABLE if not exists `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`postcode` varchar(255) character set latin1 NOT NULL," +              // postcode, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                // time zone reference
            ",PRIMARY KEY  (`version`, `postcode`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    /**
     * As with the utf8 region table, postcodes differing only in case collide on the primary key.
     */
    private final String createPostcodeTzTable =
            "CREATE TABLE if not exists `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`postcode` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +    // postcode, primary key
            "`tz_id` SMALLINT(6) NOT NULL" +                                        // time zone reference
            ",PRIMARY KEY  (`version`, `postcode`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Maps each postcode to one region name per version.
     */
    private final String createPostcodeRegionLatin1Table =
            "CREATE TABLE if not exists `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`postcode` varchar(255) character set latin1 NOT NULL," +              // postcode, primary key
            "`region` varchar(255) character set latin1 NOT NULL" +                 // region reference
            ",PRIMARY KEY  (`version`, `postcode`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    /**
     * Both postcode and region use the case-insensitive utf8_unicode_ci collation.
     */
    private final String createPostcodeRegionTable =
            "CREATE TABLE if not exists `%1$s` (" +
            "`version` BIGINT(20) NOT NULL," +                              // dataset version, primary key
            "`postcode` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +    // postcode, primary key
            "`region` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL" +       // region reference
            ",PRIMARY KEY  (`version`, `postcode`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Unversioned correction rows: each of the four prefix forms has its own unique key, so a
     * given prefix can appear in at most one row in each form. id has no AUTO_INCREMENT, so every
     * insert must supply it.
     */
    private final String createPhoneNpanxxTzCorrTable =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`id` BIGINT(20) NOT NULL," +                                            // id, primary key
            "`prefix` varchar(20) character set utf8 collate utf8_bin NOT NULL," +                      // phone number prefix
            "`prefix_latin1` varchar(20) character set latin1 collate latin1_bin NOT NULL," +          // phone number prefix in latin1 collation
            "`prefix_nanp` varchar(20) character set utf8 collate utf8_bin NOT NULL," +                 // phone number prefix as NANP
            "`prefix_nanp_latin1` varchar(20) character set latin1 collate latin1_bin NOT NULL," +     // phone number prefix as NANP in latin1 collation
            "`tz_id` SMALLINT(6) NOT NULL" +                                     // time zone reference
            ",PRIMARY KEY  (`id`)" +
            ",UNIQUE KEY `prefix` (`prefix`)" +
            ",UNIQUE KEY `prefix_latin1` (`prefix_latin1`)" +
            ",UNIQUE KEY `prefix_nanp` (`prefix_nanp`)" +
            ",UNIQUE KEY `prefix_nanp_latin1` (`prefix_nanp_latin1`)" +
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Same four unique prefix keys as the tz correction table, but region carries no unique key,
     * so many prefixes may point at one region.
     */
    private final String createPhoneNpanxxRegionCorrTable =
            "CREATE TABLE IF NOT EXISTS `%1$s` (" +
            "`id` BIGINT(20) NOT NULL," +                                            // id, primary key
            "`prefix` varchar(20) character set utf8 collate utf8_bin NOT NULL," +                      // phone number prefix
            "`prefix_latin1` varchar(20) character set latin1 collate latin1_bin NOT NULL," +          // phone number prefix in latin1 collation
            "`prefix_nanp` varchar(20) character set utf8 collate utf8_bin NOT NULL," +                 // phone number prefix as NANP
            "`prefix_nanp_latin1` varchar(20) character set latin1 collate latin1_bin NOT NULL," +     // phone number prefix as NANP in latin1 collation
            "`region` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +              // region
            "`region_latin1` varchar(255) character set latin1 NOT NULL" +                         // region latin1
            ",PRIMARY KEY  (`id`)" +
            ",UNIQUE KEY `prefix` (`prefix`)" +
            ",UNIQUE KEY `prefix_latin1` (`prefix_latin1`)" +
            ",UNIQUE KEY `prefix_nanp` (`prefix_nanp`)" +
            ",UNIQUE KEY `prefix_nanp_latin1` (`prefix_nanp_latin1`)" +
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Both region forms are unique, so each region has at most one correcting tz_id.
     */
    private final String createRegionTzCorrTable =
            "CREATE TABLE if not exists `%1$s` (" +
            "`id` BIGINT(20) NOT NULL," +                                        // id, primary key
            "`region` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +          // region, unique
            "`region_latin1` varchar(255) character set latin1 NOT NULL," +                         // region latin1
            "`tz_id` SMALLINT(6) NOT NULL" +                                  // time zone reference
            ",PRIMARY KEY  (`id`)" +
            ",UNIQUE KEY `region` (`region`)" +
            ",UNIQUE KEY `region_latin1` (`region_latin1`)" +
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Both postcode forms are unique, giving at most one correcting tz_id per postcode.
     */
    private final String createPostcodeTzCorrTable =
            "CREATE TABLE if not exists `%1$s` (" +
            "`id` BIGINT(20) NOT NULL," +                                        // id, primary key
            "`postcode` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +        // postcode, unique
            "`postcode_latin1` varchar(255) character set latin1 NOT NULL," +                       // postcode latin1
            "`tz_id` SMALLINT(6) NOT NULL" +                                  // time zone reference
            ",PRIMARY KEY  (`id`)" +
            ",UNIQUE KEY `postcode` (`postcode`)" +
            ",UNIQUE KEY `postcode_latin1` (`postcode_latin1`)" +
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Unique keys cover only the postcode forms, so many postcodes can share one region value.
     */
    private final String createPostcodeRegionCorrTable =
            "CREATE TABLE if not exists `%1$s` (" +
            "`id` BIGINT(20) NOT NULL," +                                        // id, primary key
            "`postcode` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +        // postcode
            "`postcode_latin1` varchar(255) character set latin1 NOT NULL," +                       // postcode latin1
            "`region` varchar(255) character set utf8 collate utf8_unicode_ci NOT NULL," +          // region
            "`region_latin1` varchar(255) character set latin1 NOT NULL" +                         // region latin1
            ",PRIMARY KEY  (`id`)" +
            ",UNIQUE KEY `postcode` (`postcode`)" +
            ",UNIQUE KEY `postcode_latin1` (`postcode_latin1`)" +
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

    /**
     * Formatted with a table name, e.g. "region_tz" yields DROP TABLE IF EXISTS `region_tz`; IF
     * EXISTS keeps the first run on an empty schema from failing.
     */
    private final String dropTale = "DROP TABLE IF EXISTS `%1$s`";

    /**
     * Filled by run; puts with the same keys overwrite, so calling run again still yields 25
     * entries.
     */
    private final Map<String, String> createTablesMap = new HashMap<String, String>();

    /**
     * Issues 50 DDL statements (one drop and one create per table) and then five truncations, all
     * on the inherited mainStmt. An SQLException stops the run midway: tables already handled stay
     * recreated and empty, a table dropped but not recreated is left missing, and no truncation
     * happens.
     */
    @Override
    public void run() throws Exception {
        createTablesMap.put(phoneNpanxxNanpTzLatin1Table, createPhoneNpanxxTzLatin1Table);
        createTablesMap.put(phoneNpanxxNanpTzTable, createPhoneNpanxxTzTable);

        // The E.164 tables reuse the NANP templates, so both prefix styles share one column
        // layout.
        createTablesMap.put(phoneNpanxxE164TzLatin1Table, createPhoneNpanxxTzLatin1Table);
        createTablesMap.put(phoneNpanxxE164TzTable, createPhoneNpanxxTzTable);

        createTablesMap.put(phoneIntNanpTzLatin1Table, createPhoneIntTzLatin1Table);
        createTablesMap.put(phoneIntNanpTzTable, createPhoneIntTzTable);

        createTablesMap.put(phoneIntE164TzLatin1Table, createPhoneIntTzLatin1Table);
        createTablesMap.put(phoneIntE164TzTable, createPhoneIntTzTable);

        createTablesMap.put(postcodeTzLatin1Table, createPostcodeTzLatin1Table);
        createTablesMap.put(postcodeTzTable, createPostcodeTzTable);

        createTablesMap.put(regionTzLatin1Table, createRegionTzLatin1Table);
        createTablesMap.put(regionTzTable, createRegionTzTable);

        // Two different table names mapped to the same template yield two separate tables with
        // identical columns.
        createTablesMap.put(tzSearchMetadataTable, createSearchMetaTable);
        createTablesMap.put(regionSearchMetadataTable, createSearchMetaTable);

        createTablesMap.put(phoneNpanxxNanpRegionLatin1Table, createPhoneNpanxxRegionLatin1Table);
        createTablesMap.put(phoneNpanxxNanpRegionTable, createPhoneNpanxxRegionTable);

        createTablesMap.put(phoneNpanxxE164RegionLatin1Table, createPhoneNpanxxRegionLatin1Table);
        createTablesMap.put(phoneNpanxxE164RegionTable, createPhoneNpanxxRegionTable);

        createTablesMap.put(postcodeRegionLatin1Table, createPostcodeRegionLatin1Table);
        createTablesMap.put(postcodeRegionTable, createPostcodeRegionTable);

        createTablesMap.put(phoneNpanxxTzCorrTable, createPhoneNpanxxTzCorrTable);
        createTablesMap.put(postcodeTzCorrTable, createPostcodeTzCorrTable);
        createTablesMap.put(regionTzCorrTable, createRegionTzCorrTable);

        createTablesMap.put(phoneNpanxxRegionCorrTable, createPhoneNpanxxRegionCorrTable);
        createTablesMap.put(postcodeRegionCorrTable, createPostcodeRegionCorrTable);

        // HashMap iteration order is unspecified, so the order in which tables are rebuilt is not
        // fixed; nothing here depends on it because each table is handled on its own.
        for (Map.Entry<String, String> entry : createTablesMap.entrySet()) {
            String tableName = entry.getKey();

            String createStmnt = entry.getValue();

            // Dropping first means the IF NOT EXISTS in each template never skips creation, so
            // every table comes back empty with the schema defined here, even if an older layout
            // existed.
            mainStmt.executeUpdate(String.format(dropTale, tableName));
            // %1$s is the first format argument, so the name fills every placeholder in the
            // template; the backticks around it quote the name as an identifier.
            mainStmt.executeUpdate(String.format(createStmnt, tableName));
        }

        // Runs only after all tables were recreated without error.
        synchronizeSatCorrectionTables();
    }

    /**
     * Removes every row from five fixed tables this class never creates; in MySQL TRUNCATE has no
     * IF EXISTS form, so each table must already exist or an SQLException ends the loop.
     */
    private void synchronizeSatCorrectionTables() throws SQLException {
        String correctionTables[] = { "sat_phone_region_corr", "sat_phone_tz_corr",
                "sat_postcode_region_corr", "sat_postcode_tz_corr", "sat_region_tz_corr" };
        // Copying the array into an ImmutableList only changes what is iterated; the tables are
        // emptied in array order, one statement each.
        for (String satCorrTableName : ImmutableList.copyOf(correctionTables))
            mainStmt.executeUpdate((new StringBuilder()).append("TRUNCATE `").append(satCorrTableName).append('`').toString());

    }
}
