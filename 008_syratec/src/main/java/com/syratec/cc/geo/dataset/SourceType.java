/*
 * Key-to-value mappings a dataset can hold, each with UI names for its key and value sides.
 */
package com.syratec.cc.geo.dataset;

public enum SourceType {
    PHONE_TZ("Phone", "TZ"),
    PHONE_REGION("Phone", "Region"),
    REGION_TZ("Region", "TZ"),
    POSTCODE_TZ("Postcode", "TZ"),
    POSTCODE_REGION("Postcode", "Region");


    private final String keyUiName;
    private final String valueUiName;

    SourceType(String keyUiName, String valueUiName) {
        this.keyUiName = keyUiName;
        this.valueUiName = valueUiName;
    }

    public String getKeyUiName() {
        return keyUiName;
    }

    public String getValueUiName() {
        return valueUiName;
    }

    @Override
    public String toString() {
        // Lower-cased constant name, e.g. POSTCODE_TZ becomes "postcode_tz".
        return this.name().toLowerCase();
    }
}
