/*
 * Local EJB home for unified communications. It creates one from a name and UI name, and finds
 * them as a full list, by name, or by primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface UnifiedCommunicationLocalHome extends EJBLocalHome, QLExecutor {

   public static final String COMP_NAME = "java:comp/env/ejb/UnifiedCommunicationLocal";
   public static final String JNDI_NAME = "ejb/five9/UnifiedCommunicationLocal";

   UnifiedCommunicationLocal create(String name, String uiName) throws CreateException;
   Collection findAll() throws FinderException;
   /**
    * Returns a single bean, so each name is expected to match at most one unified communication.
    */
   UnifiedCommunicationLocal findByName(String name) throws FinderException;
   UnifiedCommunicationLocal findByPrimaryKey(Long id) throws FinderException;
}
