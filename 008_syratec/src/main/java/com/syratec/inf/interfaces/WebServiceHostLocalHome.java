/*
 * Local EJB home for web service host records: it creates them and finds them all, by service type
 * and version, or by Long primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface WebServiceHostLocalHome extends EJBLocalHome, QLExecutor
{
  /**
   * COMP_NAME is the lookup name under the component environment, and JNDI_NAME is the name
   * outside it.
   */
  String COMP_NAME = "java:comp/env/ejb/WebServiceHostLocal";
  String JNDI_NAME = "ejb/five9/WebServiceHostLocal";

    /**
     * serviceType is a boxed Integer here, while findByServiceAndVersion takes a primitive int.
     */
    WebServiceHostLocal create(Integer serviceType, String version, String path)
            throws CreateException;
    Collection findAll()
            throws javax.ejb.FinderException;
    Collection findByServiceAndVersion(int serviceType, String version)
            throws javax.ejb.FinderException;
    WebServiceHostLocal findByPrimaryKey(Long id)
            throws javax.ejb.FinderException;
    }
