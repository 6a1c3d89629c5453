package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for entity: BillRateType
 */
public interface BillRateTypeLocalHome extends EJBLocalHome, QLExecutor {

    /**
     * Name of the component when EJB bean is declared within another bean.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/BillRateTypeLocal";

    /**
     * Global JNDI name of the bean.
     */
    public static final String JNDI_NAME = "ejb/five9/BillRateTypeLocal";

   /**
    * Explicit constructor.
    */
   public BillRateTypeLocal create(
           java.lang.String name ) throws CreateException;

   /**
    * Finder for entity property.
    */
   public BillRateTypeLocal findByName( java.lang.String name ) throws FinderException;

   /**
    * Finder for EJB primary key.
    *
    * @param id primary key of EJB
    * @return EJB
    */
    public BillRateTypeLocal findByPrimaryKey( java.lang.Long id ) throws FinderException;

}
