/*
 * Local EJB home for company properties. create takes the owning company, name and value; one
 * finder matches a primitive company id plus property name; and getCompanyProperties returns a raw
 * Map per company id without declaring FinderException.
 */
package com.syratec.inf.interfaces;

import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CompanyPropertyLocalHome extends EJBLocalHome, QLExecutor {

  public static final String JNDI_NAME = "ejb/five9/CompanyPropertyLocal";
  public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

  public CompanyPropertyLocal create(CompanyLocal company, String name, String value) throws CreateException;
  public CompanyPropertyLocal findByCompanyIdAndPropertyName(long companyId, String name) throws FinderException;
  public CompanyPropertyLocal findByPrimaryKey(Long id) throws FinderException;
  public Map getCompanyProperties(long companyId);
}
