/*
 * Local home for the replication-properties entity: it creates a record and finds one by id, by
 * replication id or by primary key, and each finder declares FinderException. COMP_NAME is the
 * component-environment lookup name and JNDI_NAME the global binding.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DBOdsReplPropsLocalHome extends EJBLocalHome {

    public final static String COMP_NAME = "java:comp/env/ejb/DBOdsReplPropsLocal";
    public final static String JNDI_NAME = "ejb/five9/DBOdsReplProps";

    public DBOdsReplPropsLocal create() throws CreateException;

    public DBOdsReplPropsLocal findById(Long id) throws javax.ejb.FinderException;

    public DBOdsReplPropsLocal findByReplId(Long replId) throws javax.ejb.FinderException;

    public DBOdsReplPropsLocal findByPrimaryKey(Long primaryKey) throws FinderException;

}
