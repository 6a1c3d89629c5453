package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for entity: BillRate
 */
public interface BillRateLocalHome extends EJBLocalHome, QLExecutor {

    /**
     * Name of the component when EJB bean is declared within another bean.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/BillRateLocal";

    /**
     * Global JNDI name of the bean.
     */
    public static final String JNDI_NAME = "ejb/five9/BillRateLocal";

   /**
    * Explicit constructor.
    */
   public BillRateLocal create(
           DialPlanLocal dialPlan ) throws CreateException;

   /**
    * Finder for EJB primary key.
    *
    * @param id primary key of EJB
    * @return EJB
    */
    public BillRateLocal findByPrimaryKey( java.lang.Long id ) throws FinderException;

}
