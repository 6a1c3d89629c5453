/*
 * Local EJB view of a zip code record: read-only String id and entity version, plus readable and
 * writable city, state, country, county, DST flag and GMT offset.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface ZipCodeLocal extends EJBLocalObject
{
    String getId();

  /**
   * Entity Version
   */
    String getEntityVersion();

  /**
   * City
   */
    String getCity();

    void setCity(String value);

  /**
   * State
   */
    String getState();

    void setState(String value);

  /**
   * Country
   */
    String getCountry();

    void setCountry(String value);

  /**
   * County
   */
    String getCounty();

    void setCounty(String value);

  /**
   * DST
   */
    boolean getUseDST();

    /**
     * Both this and the GMT offset are primitives, so neither can be set to null.
     */
    void setUseDST(boolean value);

  /**
   * GMT Offset
   */
    int getGmtOffset();

    void setGmtOffset(int value);

}
