/*
 * EJB local home for test ANI records: creates one from an ANI string and finds all, by ANI or by
 * primary key, with JNDI names for lookup; it also extends QLExecutor.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TestANILocalHome
    extends EJBLocalHome, QLExecutor {

    public static final String COMP_NAME = "java:comp/env/ejb/TestANILocal";

    public static final String JNDI_NAME = "ejb/five9/TestANILocal";

    public TestANILocal create(String ani)
    	throws CreateException;

    public Collection findAll()
        throws FinderException;

    public TestANILocal findByAni(String ani)
            throws FinderException;
    
    public TestANILocal findByPrimaryKey(Long primaryKey)
        throws FinderException;
}
