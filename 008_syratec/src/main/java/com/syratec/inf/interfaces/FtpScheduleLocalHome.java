/*
 * Local home for FtpScheduleLocal beans: creates one from a domain and a schedule string, and
 * finds one by its Long id, which is its primary key.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface FtpScheduleLocalHome extends EJBLocalHome, QLExecutor
{
    public static final String COMP_NAME = "java:comp/env/ejb/FtpScheduleLocal";

    public final static String JNDI_NAME = "ejb/five9/FtpScheduleLocal";

    public FtpScheduleLocal create( DomainLocal domain, String schedule )
        throws CreateException;

    public FtpScheduleLocal findByPrimaryKey( Long id )
        throws FinderException;
}
