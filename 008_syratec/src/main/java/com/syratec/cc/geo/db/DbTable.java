package com.syratec.cc.geo.db;

import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn;
import com.syratec.cc.geo.npanxxdotcom.UscaColumn;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Map;

/**
 * Names of generic tables and corresponding columns available at database
 * The columns originally set as keys and values
 * are set as BiMap
 */
public enum DbTable {
    /**
     * Stores relation between phone number in e164 format and iana region id.
     */
    PHONE_E164_REGION_TABLE("phone_npanxx_e164_region", ImmutableBiMap.of(
            DbColumn.PREFIX, NpaNxxColumn.PREFIX,
            DbColumn.REGION, NpaNxxColumn.STATE)),
    /**
     * Stores relation between phone number in e164 format and iana timezone id.
     */
    PHONE_E164_TZ_TABLE("phone_npanxx_e164_tz", ImmutableBiMap.of(
            DbColumn.PREFIX, NpaNxxColumn.PREFIX,
            DbColumn.TZ_ID, NpaNxxColumn.TZ_ID)),
    /**
     * Stores relation between phone nanp format and iana region id.
     */
    PHONE_NANP_REGION_TABLE("phone_npanxx_nanp_region", ImmutableBiMap.of(
            DbColumn.PREFIX, NpaNxxColumn.PREFIX,
            DbColumn.REGION, NpaNxxColumn.STATE)),
    /**
     * Stores relation between phone number in nanp format and iana timezone id.
     */
    PHONE_NANP_TZ_TABLE("phone_npanxx_nanp_tz", ImmutableBiMap.of(
            DbColumn.PREFIX, NpaNxxColumn.PREFIX,
            DbColumn.TZ_ID, NpaNxxColumn.TZ_ID)),
    /**
     * Stores relation between postal code and iana timezone id.
     */
    POSTCODE_TZ_TABLE("postcode_tz", ImmutableBiMap.of(
            DbColumn.POSTCODE, UscaColumn.POSTAL_CODE,
            DbColumn.TZ_ID, UscaColumn.TZ_ID)),
    /**
     * Stores relation between postal code and iana region id.
     */
    POSTCODE_REGION_TABLE("postcode_region", ImmutableBiMap.of(
            DbColumn.POSTCODE, UscaColumn.POSTAL_CODE,
            DbColumn.REGION, UscaColumn.STATE_PROVINCE)),
    /**
     * Stores relation between iana region id and iana timezone id.
     */
    REGION_TZ_TABLE("region_tz", ImmutableBiMap.of(
            DbColumn.REGION, NpaNxxColumn.STATE,
            DbColumn.TZ_ID, NpaNxxColumn.TZ_ID));

    private final String name;
    private final ImmutableList<String> dbColumnNames;

    private final ImmutableBiMap<String, String> dbToSourceColumnNames;

    /**
     * The builder rejects a duplicate db or source column name, failing enum initialization.
     */
    DbTable(String name, Map<DbColumn, Column> dbToSourceColumns) {
        this.name = name;

        ImmutableBiMap.Builder<String, String> dbToSourceNameBuilder = ImmutableBiMap.builder();
        for (Map.Entry<DbColumn, Column> entry : dbToSourceColumns.entrySet()) {
            dbToSourceNameBuilder.put(entry.getKey().column(), entry.getValue().column());
        }
        this.dbToSourceColumnNames = dbToSourceNameBuilder.build();

        // The version column always comes first, followed by the mapped db columns in the order
        // they were declared.
        this.dbColumnNames = ImmutableList.<String>builder()
                .add(DbColumn.VERSION.column())
                .addAll(dbToSourceColumnNames.keySet())
                .build();
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Includes the version column, which has no source column in the map.
     */
    public Collection<String> columns() {
        return dbColumnNames;
    }

    public ImmutableBiMap<String, String> getDbToSourceColumnNames() {
        return dbToSourceColumnNames;
    }
}
