/*
 * Local EJB home for companies, which creates one from a name and finds all companies, one by name
 * or one by id; COMP_NAME is JNDI_NAME under the java:comp/env/ component environment prefix.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CompanyLocalHome extends EJBLocalHome, QLExecutor {

  public static final String JNDI_NAME = "ejb/five9/CompanyLocal";
  public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

  public CompanyLocal create(String name) throws CreateException;
  public Collection findAll() throws FinderException;
  public CompanyLocal findByName(String name) throws FinderException;
  public CompanyLocal findByPrimaryKey(Long id) throws FinderException;
}
