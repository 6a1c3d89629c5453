package com.syratec.cc.interfaces;

/**
 * Web analytics partners a domain can use. The id is what the domain settings store (1 is the
 * column default).
 */
public enum WebAnalyticsAppType {
    ALTOCLOUD(1, "Altocloud");

    private final int id;
    private final String appName;

    WebAnalyticsAppType(int id, String appName) {
        // ids must stay unique, since getById returns the first match.
        this.id = id;
        this.appName = appName;
    }

    public int getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * @throws IllegalArgumentException for an id that stands for no partner
     */
    public static WebAnalyticsAppType getById(int id) {
        // This is a linear search over all constants. An id with no constant throws instead of
        // returning null.
        for (WebAnalyticsAppType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown web analytics application type: " + id);
    }
}
