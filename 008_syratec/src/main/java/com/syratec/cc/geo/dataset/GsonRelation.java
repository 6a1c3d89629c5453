/*
 * Carries one relation's name and its valid, minor, major and fatal counts for Gson. The
 * interpreter uses validCount to print a percentage of the source's processed rows.
 */
package com.syratec.cc.geo.dataset;

import com.google.gson.annotations.SerializedName;

public class GsonRelation {

    private String name;
    /**
     * Gson maps these counts to the JSON keys "valid", "minor", "major" and "fatal". Keys missing
     * from the JSON leave the count at 0 from the implicit constructor.
     */
    @SerializedName("valid")
    private int validCount;
    @SerializedName("minor")
    private int minorWarningCount;
    @SerializedName("major")
    private int majorWarningCount;
    @SerializedName("fatal")
    private int fatalCount;

    public String getName() {
        return name;
    }

    public GsonRelation withName(String name) {
        this.name = name;
        return this;
    }

    public int getValidCount() {
        return validCount;
    }

    public GsonRelation withValidCount(int validCount) {
        this.validCount = validCount;
        return this;
    }

    public int getMinorWarningCount() {
        return minorWarningCount;
    }

    public GsonRelation withMinorWarningCount(int minorWarningCount) {
        this.minorWarningCount = minorWarningCount;
        return this;
    }

    public int getMajorWarningCount() {
        return majorWarningCount;
    }

    public GsonRelation withMajorWarningCount(int majorWarningCount) {
        this.majorWarningCount = majorWarningCount;
        return this;
    }

    public int getFatalCount() {
        return fatalCount;
    }

    public GsonRelation withFatalCount(int fatalCount) {
        this.fatalCount = fatalCount;
        return this;
    }

}
