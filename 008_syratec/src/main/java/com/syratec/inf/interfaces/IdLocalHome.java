package com.syratec.inf.interfaces;

import javax.ejb.CreateException;

/** 
 * This interface declares the home methods for
 * the component.
 *
 */
public interface IdLocalHome
   extends javax.ejb.EJBLocalHome
{
   String COMP_NAME = "java:comp/env/ejb/IdLocal";
   String JNDI_NAME = "ejb/five9/IdLocal";  
   
   /**
    * Creates the entry named by i_name, which is also the key findByPrimaryKey looks it up by.
    */
   IdLocal create(java.lang.String i_name)
      throws CreateException;
      
   IdLocal findByPrimaryKey(java.lang.String i_primaryKey)
      throws javax.ejb.FinderException;
   
   // creates the Id with the given initial value
   IdLocal create(java.lang.String i_name, long defaultValue)
      throws CreateException;
}
