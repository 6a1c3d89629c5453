/*
 * Local home for HeartbeatConfigLocal: create takes no arguments, so any setting is applied
 * through the setters after creation, and findByPrimaryKey looks one up by its Long id.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface HeartbeatConfigLocalHome extends EJBLocalHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/HeartbeatConfigLocal";

    public final static String JNDI_NAME = "ejb/five9/HeartbeatConfigLocal";

    public HeartbeatConfigLocal create()
        throws CreateException;

    public HeartbeatConfigLocal findByPrimaryKey( Long id )
        throws FinderException;
}
