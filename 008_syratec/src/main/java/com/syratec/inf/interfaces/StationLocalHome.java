/*
 * Local home of the station entity, with lookup names and two ways to create one: from a parent
 * station group or from a full StationValue. Both finders take the String station id.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface StationLocalHome extends EJBLocalHome, QLExecutor {
    public static final String COMP_NAME = "java:comp/env/ejb/StationLocal";
    public static final String JNDI_NAME = "ejb/five9/StationLocal";


    public StationLocal create(StationGroupLocal stationGroup)
            throws CreateException;

    public StationLocal create(StationValue stationValue)
            throws CreateException;

    public StationLocal findById(String id) throws FinderException;

    public StationLocal findByPrimaryKey(String id) throws FinderException;
}
