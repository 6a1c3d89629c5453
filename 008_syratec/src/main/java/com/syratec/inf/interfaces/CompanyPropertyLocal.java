/*
 * Local EJB view of one named string property tied to a company, with setters for its name, value
 * and owning company.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface CompanyPropertyLocal extends EJBLocalObject, NamedObject {
  public Long getId();
  public String getEntityVersion();
  public String getName();
  public void setName(String name);
  public String getValue();
  public void setValue(String value);
  public CompanyLocal getCompany();
  public void setCompany(CompanyLocal company);
}
