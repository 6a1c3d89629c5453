/*
 * Local home for pruner profiles. It creates one from a value object, or finds all of them or one
 * by Long primary key. COMP_NAME is the component-environment lookup path, and JNDI_NAME is the
 * global binding name.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PrunerProfileLocalHome extends EJBLocalHome {

  public static final String COMP_NAME = "java:comp/env/ejb/PrunerProfileLocal";
  public static final String JNDI_NAME = "ejb/five9/PrunerProfileLocal";

  public PrunerProfileLocal create(PrunerProfileValue prunerProfileValue) throws CreateException;

  public Collection findAll() throws FinderException;

  public PrunerProfileLocal findByPrimaryKey(Long key) throws FinderException;
}
