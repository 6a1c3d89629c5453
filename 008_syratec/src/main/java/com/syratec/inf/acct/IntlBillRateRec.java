package com.syratec.inf.acct;

/**
 * Stores data record about bill rate for a certain country/carrier
 */
class IntlBillRateRec {

    public final long id;
    public final String name; //country and carrier, for description 
    public final int gmtOffset; //offset of this location from GMT timezone
    public final String timeZone; //timeZone of the location  
    public final String countryCode; //country code
    public final String cityCode; //city code
    /**
     * Stored with the record instead of being worked out from cityCode every time, so callers can
     * rank matches by prefix length.
     */
    public final int cityCodeLen; //this is length of the pattern, calculated for easy proccessing
    public final double minuteRate; //full minute rate for this location
    public final double secMinimum; //minimum number of seconds that a call can have
    public final double secIncrement; //number of seconds to round up the call duration to
    public final String group; //sip group to place this call through

    public final double surcharge;

    public IntlBillRateRec(long id, String name, int gmtOffset, String timeZone, String countryCode, String cityCode, int cityCodeLen, double minuteRate, double secMinimum, double secIncrement, String group, double surcharge) {
        this.id = id;
        this.name = name;
        this.gmtOffset = gmtOffset;
        this.timeZone = timeZone;
        this.countryCode = countryCode;
        this.cityCode = cityCode;
        this.cityCodeLen = cityCodeLen;
        this.minuteRate = minuteRate;
        this.secMinimum = secMinimum;
        this.secIncrement = secIncrement;
        this.group = group;
        this.surcharge = surcharge;
    }

    @Override
    public String toString() {
        // The output lists every field, so a new field should be appended here as well.
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + id + " name=" + name + " gmtOffset=" + gmtOffset + " timeZone=" + timeZone + " countryCode=" + countryCode + " cityCode=" + cityCode + " cityCodeLen=" + cityCodeLen + " minuteRate=" + minuteRate + " secMinimum=" + secMinimum + " secIncrement=" + secIncrement + " group=" + group + " surcharge=" + surcharge);
        str.append('}');
        return str.toString();
    }

}
