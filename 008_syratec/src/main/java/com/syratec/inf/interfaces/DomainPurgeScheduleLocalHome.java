/*
 * Local EJB home for purge schedule entries. COMP_NAME is the component-environment lookup name
 * and JNDI_NAME the global binding. Each entry is created from a domain and a schedule type.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainPurgeScheduleLocalHome
        extends EJBLocalHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/DomainPurgeScheduleLocal";

    public static final String JNDI_NAME = "ejb/five9/DomainPurgeScheduleLocal";

    /**
     * Hour flags are not a create argument, so set them afterwards through setHourFlags on the
     * returned entity.
     */
    DomainPurgeScheduleLocal create(DomainLocal domain, PurgeScheduleTypeLocal purgeScheduleType)
            throws CreateException;

    Collection findAll() throws FinderException;

    DomainPurgeScheduleLocal findByPrimaryKey(Long pk) throws FinderException;
}
