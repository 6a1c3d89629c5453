/*
 * Holds database table names as string constants so that SQL builders such as SqlFactory can place
 * them between backticks instead of repeating literals. Each is a compile-time constant, so code
 * that reads one gets the literal inlined when it is compiled, and a changed value only reaches
 * callers once they are recompiled.
 */
package com.syratec.cc.geo;

/**
 * Class contains names of database tables.
 */
public class GeoTableNames {

    public static final String PHONE_NPANXX_NANP_REGION_TABLE_NAME = "phone_npanxx_nanp_region";
    public static final String REGION_SEARCH_METADATA_TABLE_NAME = "region_search_metadata";
    public static final String POSTCODE_REGION_CORR_TABLE_NAME = "postcode_region_corr";
    public static final String PHONE_NPANXX_REGION_CORR_TABLE_NAME = "phone_npanxx_region_corr";
    /**
     * Several names have a twin with a _latin1 suffix, as here beside postcode_region; each is a
     * separate constant, and nothing in this class links the pair.
     */
    public static final String POSTCODE_REGION_LATIN1_TABLE_NAME = "postcode_region_latin1";
    public static final String POSTCODE_REGION_TABLE_NAME = "postcode_region";
    public static final String PHONE_NPANXX_E164_REGION_LATIN1_TABLE_NAME = "phone_npanxx_e164_region_latin1";
    public static final String PHONE_NPANXX_E164_REGION_TABLE_NAME = "phone_npanxx_e164_region";
    public static final String PHONE_NPANXX_NANP_REGION_LATIN1_TABLE_NAME = "phone_npanxx_nanp_region_latin1";
    public static final String GEO_DATASET_DEFAULT_TABLE_NAME = "geo_dataset_default";
    /**
     * SqlFactory selects and updates this table by its id column, and treats any non-zero version
     * in another table that is missing from these ids as an incomplete dataset.
     */
    public static final String GEO_DATASET_TABLE_NAME = "geo_dataset";
    public static final String PHONE_NPANXX_E164_TZ_LATIN1_TABLE_NAME = "phone_npanxx_e164_tz_latin1";
    public static final String PHONE_NPANXX_E164_TZ_TABLE_NAME = "phone_npanxx_e164_tz";
    public static final String PHONE_NPANXX_NANP_TZ_LATIN1_TABLE_NAME = "phone_npanxx_nanp_tz_latin1";
    public static final String PHONE_NPANXX_NANP_TZ_TABLE_NAME = "phone_npanxx_nanp_tz";
    /**
     * SqlFactory left-joins this table on id to turn stored timezone ids into names, with an empty
     * string when no row matches.
     */
    public static final String OLSON_TZ_DEF_TABLE_NAME = "olson_tz_def";
    public static final String TZ_SEARCH_METADATA_TABLE_NAME = "tz_search_metadata";
    public static final String REGION_TZ_LATIN1_TABLE_NAME = "region_tz_latin1";
    public static final String REGION_TZ_TABLE_NAME = "region_tz";
    public static final String POSTCODE_TZ_LATIN1_TABLE_NAME = "postcode_tz_latin1";
    public static final String POSTCODE_TZ_TABLE_NAME = "postcode_tz";
    public static final String PHONE_INT_E164_TZ_LATIN1_TABLE_NAME = "phone_int_e164_tz_latin1";
    public static final String PHONE_INT_E164_TZ_TABLE_NAME = "phone_int_e164_tz";
    public static final String PHONE_INT_NANP_TZ_LATIN1_TABLE_NAME = "phone_int_nanp_tz_latin1";
    public static final String PHONE_INT_NANP_TZ_TABLE_NAME = "phone_int_nanp_tz";
    public static final String REGION_TZ_CORR_TABLE_NAME = "region_tz_corr";
    public static final String POSTCODE_TZ_CORR_TABLE_NAME = "postcode_tz_corr";
    public static final String PHONE_NPANXX_TZ_CORR_TABLE_NAME = "phone_npanxx_tz_corr";
}
