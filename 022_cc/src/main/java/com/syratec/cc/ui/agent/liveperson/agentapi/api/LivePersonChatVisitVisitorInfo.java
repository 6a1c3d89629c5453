/*
 * Immutable record of the visitor details for a chat visit. It holds twelve strings, eleven named
 * with a geo prefix plus contactID, all set once in the constructor and read back through getters.
 * Nothing is parsed or checked, so each value stays exactly as the caller's string, null included.
 * toString hands the whole object to FieldAppender.objectToString instead of listing fields by
 * hand.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

public class LivePersonChatVisitVisitorInfo {

    /**
     * Coordinates are held as strings rather than numbers, so no range or format check happens
     * anywhere in this class.
     */
    private final String geoLat;

    private final String geoLong;

    private final String geoIP;

    private final String geoTimeZone;

    private final String geoConType;

    private final String geoCity;

    private final String geoOrg;

    private final String geoReg;

    private final String geoPost;

    private final String geoISP;

    private final String geoCountry;

    private final String contactID;

    /**
     * All twelve parameters are Strings and purely positional, so swapping two arguments still
     * compiles; call sites must follow exactly this order.
     */
    public LivePersonChatVisitVisitorInfo(
            String geoLat,
            String geoLong,
            String geoIP,
            String geoTimeZone,
            String geoConType,
            String geoCity,
            String geoOrg,
            String geoReg,
            String geoPost,
            String geoISP,
            String geoCountry,
            String contactID) {

        this.geoLat = geoLat;
        this.geoLong = geoLong;
        this.geoIP = geoIP;
        this.geoTimeZone = geoTimeZone;
        this.geoConType = geoConType;
        this.geoCity = geoCity;
        this.geoOrg = geoOrg;
        this.geoReg = geoReg;
        this.geoPost = geoPost;
        this.geoISP = geoISP;
        this.geoCountry = geoCountry;
        this.contactID = contactID;
    }

    public String getGeoLat() {
        return this.geoLat;
    }

    public String getGeoLong() {
        return this.geoLong;
    }

    public String getGeoIP() {
        return this.geoIP;
    }

    public String getGeoTimeZone() {
        return this.geoTimeZone;
    }

    public String getGeoConType() {
        return this.geoConType;
    }

    public String getGeoCity() {
        return this.geoCity;
    }

    public String getGeoOrg() {
        return this.geoOrg;
    }

    public String getGeoReg() {
        return this.geoReg;
    }

    public String getGeoPost() {
        return this.geoPost;
    }

    public String getGeoISP() {
        return this.geoISP;
    }

    public String getGeoCountry() {
        return this.geoCountry;
    }

    public String getContactID() {
        return this.contactID;
    }

    @Override
    public String toString() {
        // Formatting is delegated to the shared FieldAppender helper, so a field added later needs
        // no change here.
        return FieldAppender.objectToString(this);
    }
}
