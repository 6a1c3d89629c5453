/*
 * Local EJB view of a country code entity, with per-field getters and setters, a bulk read and
 * write through CountryCodeValue, and collection lookups. The entity version and GMT offset can
 * only be read through this view.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local bean for country codes
 */
public interface CountryCodeLocal extends EJBLocalObject, NamedObject {


  public String getId();

  public void setId(String id);

  public String getEntityVersion();

  public String getCountryCode();

  public void setCountryCode(String value);

  public int getGmtOffset();

  public String getCountryName();

  public void setCountryName(String value);

  @Override
  public String getName();

  public void setName(String value);

  public String getNationalPrefix();

  public void setNationalPrefix(String value);

  public String getInternationalPrefix();

  public void setInternationalPrefix(String value);

  public long getFlags();

  public void setFlags(long value);

  /**
   * Returns all fields at once as a serializable value object; setCountryCodeValue below is the
   * matching write.
   */
  public CountryCodeValue getCountryCodeValue();

  public String getAlpha2Code();

  public void setAlpha2Code(String value);

  public void setCountryCodeValue(CountryCodeValue value);


  /**
   * Raw Collection: the signature does not fix the element type, so callers must cast.
   */
  Collection getCountryCodes() throws javax.ejb.FinderException;


  Collection getExtentss();


  Collection getCountryCodes(Collection ids) throws FinderException;

}
