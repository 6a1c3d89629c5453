/*
 * Local EJB view of a company: its id, entity version and editable name, plus raw collections of
 * its partitions and company properties.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface CompanyLocal extends EJBLocalObject, NamedObject {
  public Long getId();
  public String getEntityVersion();
  public String getName();
  public void setName(String name);
  public Collection getPartitions();
  public Collection getCompanyProperties();
}
