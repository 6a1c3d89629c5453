/*
 * Declares the local EJB view of one international bill rate, with a read-only id and a getter and
 * setter for each rate setting, which the logging getters read through.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import javax.ejb.EJBLocalObject;

/**
 * Also a NamedObject, so a rate can be handled wherever a named object is expected.
 */
public interface IntlBillRateLocal extends EJBLocalObject, NamedObject {
    /**
     * There is no setter for the id, so it is fixed once the entity exists.
     */
    public Long getId();
    public String getName();
    public void setName(String new_name);
    /**
     * Numeric properties use primitives, so they can never hold null.
     */
    public int getGmtOffset();
    public void setGmtOffset(int new_gmtOffset);
    public String getTimeZone();
    public void setTimeZone(String new_timeZone);
    public String getCountryCode();
    public void setCountryCode(String new_countryCode);
    public String getCityCode();
    public void setCityCode(String new_cityCode);
    public int getCityCodeLen();
    public void setCityCodeLen(int new_cityCodeLen);
    public double getMinuteRate();
    public void setMinuteRate(double new_minuteRate);
    public double getSecMinimum();
    public void setSecMinimum(double new_secMinimum);
    public double getSecIncrement();
    public void setSecIncrement(double new_SecIncrement);
    public String getGroup();
    public void setGroup(String new_group);
    public double getSurcharge();
    public void setSurcharge(double new_surcharge);
}
