/*
 * Local home of the country code entity, with two ways to create one and finders by id, primary
 * key or country code, or for all records or only enabled ones.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.FinderException;

public interface CountryCodeLocalHome extends javax.ejb.EJBLocalHome, QLExecutor {

  /**
   * COMP_NAME is a java:comp/env name, so it resolves only within the naming environment of the
   * component that declares the reference.
   */
  static public final String COMP_NAME = "java:comp/env/ejb/CountryCodeLocal";
  static public final String JNDI_NAME = "ejb/five9/CountryCodeLocal";

  public CountryCodeLocal create(CountryCodeValue jVal)
          throws javax.ejb.CreateException;

  /**
   * Takes the primary key explicitly; this form has no GMT offset or alpha-2 code parameter.
   */
  public CountryCodeLocal create(String pk, String countryCode, String countryName, String nationalPrefix, String internationalPrefix, long flags)
          throws javax.ejb.CreateException;

  public java.util.Collection findAll() throws javax.ejb.FinderException;

  public CountryCodeLocal findById(String primaryKey)
          throws javax.ejb.FinderException;

  public CountryCodeLocal findByCountryCode(String value)
          throws javax.ejb.FinderException;

  public Collection findAllCountryCodes() throws FinderException;

  public Collection findAllEnabled() throws FinderException;

  public CountryCodeLocal findByPrimaryKey(String primaryKey)
          throws javax.ejb.FinderException;

}
