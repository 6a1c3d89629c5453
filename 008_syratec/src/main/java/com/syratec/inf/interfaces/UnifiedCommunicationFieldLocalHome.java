/*
 * Local EJB home for unified communication fields. It creates a field bound to an owning unified
 * communication and finds fields by primary key, as a full list, or by name within one unified
 * communication.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface UnifiedCommunicationFieldLocalHome extends EJBLocalHome, QLExecutor {

   /**
    * COMP_NAME is the component-environment lookup name, and JNDI_NAME is the global binding of
    * the same home.
    */
   public static final String COMP_NAME = "java:comp/env/ejb/UnifiedCommunicationFieldLocal";
   public static final String JNDI_NAME = "ejb/five9/UnifiedCommunicationFieldLocal";

   UnifiedCommunicationFieldLocal create(String name, String uiName, UnifiedCommunicationLocal unifiedCommunication) throws CreateException;
   Collection findAll() throws FinderException;
   /**
    * Takes a primitive id, so callers cannot pass null for the owner.
    */
   UnifiedCommunicationFieldLocal findByNameUnifiedCommunicationId(String name,long unifiedCommunicationId) throws FinderException;
   UnifiedCommunicationFieldLocal findByPrimaryKey(Long id) throws FinderException;
}
