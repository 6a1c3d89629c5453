package com.syratec.cc.geo.dataset;

import com.google.gson.annotations.SerializedName;

/**
 * Type of data set
 */
public enum GsonDatasetType {

    /**
     * Data set created by a migration
     */
    @SerializedName("0")
    INITIAL(0),

    /**
     * Data set imported from a third party ZIP
     */
    @SerializedName("1")
    VENDOR(1);

    /**
     * Mirrors the SerializedName value, so both must change together.
     */
    private final int value;

    public int getValue() {
        return value;
    }

    private GsonDatasetType(int value) {
        this.value = value;
    }

}
