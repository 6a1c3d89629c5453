/*
 * Local EJB home for retention periods. COMP_NAME is the component-environment lookup name and
 * JNDI_NAME the global binding. Each entry is created from a domain and a retention type.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainRetentionPeriodLocalHome
        extends EJBLocalHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/DomainRetentionPeriodLocal";

    public static final String JNDI_NAME = "ejb/five9/DomainRetentionPeriodLocal";

    /**
     * The day count is not a create argument, so set it afterwards with setRetentionPeriodDays.
     */
    DomainRetentionPeriodLocal create(DomainLocal domain, DataRetentionTypeLocal dataRetentionType)
            throws CreateException;

    Collection findAll() throws FinderException;

    DomainRetentionPeriodLocal findByPrimaryKey(Long pk) throws FinderException;
}
