package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for entity: BillRate
 */
public interface BillRateLocal extends EJBLocalObject, NamedObject {

    /**
     * Getter for id property.
     */
    public java.lang.Long getId();

    /**
     * Getter for entityVersion property.
     */
    public java.lang.String getEntityVersion();

    /**
     * Getter for name property.
     */
    public java.lang.String getName();

    /**
     * Setter for name property.
     */
    public void setName( java.lang.String name );

    /**
     * Getter for dialPlan property.
     */
    public DialPlanLocal getDialPlan();

    /**
     * Getter for idx property.
     */
    public int getIdx();

    /**
     * Setter for idx property.
     */
    public void setIdx( int idx );

    /**
     * Getter for denied property.
     */
    public boolean getDenied();

    /**
     * Setter for denied property.
     */
    public void setDenied( boolean denied );

    /**
     * Getter for authorize property.
     */
    public boolean getAuthorize();

    /**
     * Setter for authorize property.
     */
    public void setAuthorize( boolean authorize );

    /**
     * Getter for type property.
     */
    public int getType();

    /**
     * Setter for type property.
     */
    public void setType( int type );

    /**
     * Getter for length property.
     */
    public int getLength();

    /**
     * Setter for length property.
     */
    public void setLength( int length );

    /**
     * Getter for prefix property.
     */
    public java.lang.String getPrefix();

    /**
     * Setter for prefix property.
     */
    public void setPrefix( java.lang.String prefix );

    /**
     * Getter for prefixMap property.
     */
    public java.lang.String getPrefixMap();

    /**
     * Setter for prefixMap property.
     */
    public void setPrefixMap( java.lang.String prefixMap );

    /**
     * Getter for prefixMapLen property.
     */
    public int getPrefixMapLen();

    /**
     * Setter for prefixMapLen property.
     */
    public void setPrefixMapLen( int prefixMapLen );

    /**
     * Getter for prefixMapIncrement property.
     */
    public double getPrefixMapIncrement();

    /**
     * Setter for prefixMapIncrement property.
     */
    public void setPrefixMapIncrement( double prefixMapIncrement );

    /**
     * Getter for group property.
     */
    public java.lang.String getGroup();

    /**
     * Setter for group property.
     */
    public void setGroup( java.lang.String group );

    /**
     * Getter for minuteRate property.
     */
    public double getMinuteRate();

    /**
     * Setter for minuteRate property.
     */
    public void setMinuteRate( double minuteRate );

    /**
     * Getter for secMinimum property.
     */
    public double getSecMinimum();

    /**
     * Setter for secMinimum property.
     */
    public void setSecMinimum( double secMinimum );

    /**
     * Getter for secIncrement property.
     */
    public double getSecIncrement();

    /**
     * Setter for secIncrement property.
     */
    public void setSecIncrement( double secIncrement );

    /**
     * Getter for hostCallGroupUsers property.
     */
    public Collection getHostCallGroupUsers();

    /**
     * Getter for surcharge property.
     */
    public double getSurcharge();

    /**
     * Setter for surcharge property.
     */
    public void setSurcharge( double surcharge );

    /**
     * Getter for billRateType property.
     */
    public BillRateTypeLocal getBillRateType();

    /**
     * Setter for billRateType property.
     */
    public void setBillRateType( BillRateTypeLocal billRateType );

    /**
     * Getter for location property.
     */
    public LocationLocal getLocation();

    /**
     * Setter for location property.
     */
    public void setLocation( LocationLocal location );

}
