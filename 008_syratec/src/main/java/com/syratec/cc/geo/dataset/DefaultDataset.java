/*
 * Dataset implementation that pairs an id with the names of the seven lookup tables, taken from
 * DbTable constants. Every instance reports the same names whatever its id, so two instances
 * differ only in id.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.db.DbTable;

public class DefaultDataset implements Dataset {

    private final long id;

    /**
     * The nanp fields back the phone NANP getters, and the zip fields back the postcode getters.
     */
    private final String nanpTzName;
    private final String nanpRegionName;
    private final String zipTzName;
    private final String zipRegionName;
    private final String regionTzName;
    private final String phoneE164RegionName;
    private final String phoneE164TzName;

    /**
     * Table names are read from the DbTable constants at construction. The id is stored unchecked,
     * so zero and negative ids are accepted.
     */
    public DefaultDataset(long id) {
        this.id = id;

        nanpTzName = DbTable.PHONE_NANP_TZ_TABLE.getName();
        nanpRegionName = DbTable.PHONE_NANP_REGION_TABLE.getName();
        zipTzName = DbTable.POSTCODE_TZ_TABLE.getName();
        zipRegionName = DbTable.POSTCODE_REGION_TABLE.getName();
        regionTzName = DbTable.REGION_TZ_TABLE.getName();
        phoneE164RegionName = DbTable.PHONE_E164_REGION_TABLE.getName();
        phoneE164TzName = DbTable.PHONE_E164_TZ_TABLE.getName();

    }

    @Override
    public String getPhoneNanpTzName() {
        return nanpTzName;
    }

    @Override
    public String getPhoneNanpRegionName() {
        return nanpRegionName;
    }

    @Override
    public String getPhoneE164RegionName() {
        return phoneE164RegionName;
    }

    @Override
    public String getPhoneE164TzName() {
        return phoneE164TzName;
    }

    @Override
    public String getPostcodeTzName() {
        return zipTzName;
    }

    @Override
    public String getPostcodeRegionName() {
        return zipRegionName;
    }

    @Override
    public String getRegionTzName() {
        return regionTzName;
    }

    @Override
    public long getId() {
        return id;
    }


    /**
     * Puts the id and all seven table names on a single line, for logging.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DefaultDataset{");
        sb.append(", id='").append(id).append('\'');
        sb.append(", nanpTzName='").append(nanpTzName).append('\'');
        sb.append(", nanpRegionName='").append(nanpRegionName).append('\'');
        sb.append(", zipTzName='").append(zipTzName).append('\'');
        sb.append(", zipRegionName='").append(zipRegionName).append('\'');
        sb.append(", regionTzName='").append(regionTzName).append('\'');
        sb.append(", phoneE164RegionName='").append(phoneE164RegionName).append('\'');
        sb.append(", phoneE164TzName='").append(phoneE164TzName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
