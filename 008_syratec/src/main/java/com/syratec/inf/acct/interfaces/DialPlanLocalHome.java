/*
 * Declares the local home for dial plan entities. create takes a name, a minimum balance and a
 * DNIS flag, and the finders return one plan by primary key or name or list plans, with one
 * overload taking a DNIS flag. The two constants hold the component-environment and global JNDI
 * names used to look the home up.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for DialPlan local interface.
 *
 */

@SuppressWarnings("all") 
public interface DialPlanLocalHome
  extends EJBLocalHome, QLExecutor

{
  public DialPlanLocal findByPrimaryKey(Long key)
    throws FinderException;

  public DialPlanLocal create(String name, double minBalanceForCall, boolean isDnisDialPlan)
    throws CreateException;

  public DialPlanLocal findByName(String name)
    throws FinderException;

  public Collection findAll()
    throws FinderException;

  public Collection findAll(boolean isDnisDialPlan)
    throws FinderException;

  public  static final String COMP_NAME="java:comp/env/ejb/DialPlanLocal";
  public  static final String JNDI_NAME="ejb/five9/DialPlanLocal";
}
