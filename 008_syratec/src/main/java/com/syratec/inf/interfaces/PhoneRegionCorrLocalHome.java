/*
 * Local home for these correction records, with naming-context lookup names; create takes only a
 * name and a description, not a region, and records are found by name or primary key.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PhoneRegionCorrLocalHome
      extends javax.ejb.EJBLocalHome
      ,QLExecutor {
  String COMP_NAME = "java:comp/env/ejb/PhoneRegionCorrLocal";
  String JNDI_NAME = "ejb/five9/PhoneRegionCorrLocal";

  PhoneRegionCorrLocal create( String name, String description )
      throws CreateException;

  PhoneRegionCorrLocal findByName( String name )
      throws FinderException;
  PhoneRegionCorrLocal findByPrimaryKey( Long id )
      throws FinderException;
}
