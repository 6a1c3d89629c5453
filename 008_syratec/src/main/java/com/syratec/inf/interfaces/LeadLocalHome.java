/*
 * Local EJB home for leads. It creates an empty lead, finds one by its Long key, or returns every
 * lead as an untyped Collection.
 */
package com.syratec.inf.interfaces;

import javax.ejb.FinderException;

public interface LeadLocalHome
   extends javax.ejb.EJBLocalHome
{
   String COMP_NAME = "java:comp/env/ejb/LeadLocal";
   String JNDI_NAME = "ejb/five9/LeadLocal";

   LeadLocal create()
      throws javax.ejb.CreateException;

   LeadLocal findByPrimaryKey(java.lang.Long inKey)
      throws javax.ejb.FinderException;

    java.util.Collection findAll() 
		throws FinderException;
}
