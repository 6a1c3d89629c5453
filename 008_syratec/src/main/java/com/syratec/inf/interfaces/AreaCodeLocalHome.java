package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 *	AreaCodeLocalHome is an home interface on AreaCodeEJB. Use AreaCodeLocalHome to create/delete/find one of AreaCode in a database.
 */
public interface AreaCodeLocalHome
    extends EJBLocalHome, QLExecutor
{
    public static final String COMP_NAME = "java:comp/env/ejb/AreaCodeLocal";
    public static final String JNDI_NAME = "ejb/five9/AreaCodeLocal";

    /**
     * The area code string given here becomes the String primary key.
     */
    public AreaCodeLocal create(String areaCode, int gmtOffset, String timeZone) throws CreateException;

    public AreaCodeLocal findByPrimaryKey(String pk) throws FinderException;
    public Collection findAll() throws FinderException;
    /**
     * Searches by area code string and returns a single entity.
     */
    public AreaCodeLocal findByAreaCode(String areaCodeString) throws FinderException;
}
