/*
 * Local EJB home for zip code records: it creates one from its id and six properties, and finds
 * them all, by zip code, or by String primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ZipCodeLocalHome extends EJBLocalHome, QLExecutor
{
  String COMP_NAME = "java:comp/env/ejb/ZipCodeLocal";
  String JNDI_NAME = "ejb/five9/ZipCodeLocal";

    /**
     * The entity version is not a create parameter, and the String id given here is the key
     * findByPrimaryKey later looks up.
     */
    ZipCodeLocal create(String id, String city, String state, String country, String county, boolean useDST, int gmtOffset)
            throws CreateException;
    Collection findAll()
            throws javax.ejb.FinderException;
    ZipCodeLocal findByZipCode(String zipCode)
            throws javax.ejb.FinderException;
    ZipCodeLocal findByPrimaryKey(String id)
            throws javax.ejb.FinderException;
    }
