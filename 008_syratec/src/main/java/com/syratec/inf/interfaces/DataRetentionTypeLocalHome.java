/*
 * Local home for retention type entities: it creates one with no arguments, fetches all, or finds
 * one by its Long primary key. COMP_NAME is a java:comp/env lookup path.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * DataRetentionType EJB home (local for Entity EJBs).
 */
public interface DataRetentionTypeLocalHome extends EJBLocalHome {
    String COMP_NAME = "java:comp/env/ejb/DataRetentionTypeLocal";
    String JNDI_NAME = "ejb/five9/DataRetentionTypeLocal";

    DataRetentionTypeLocal create() throws CreateException;

    Collection findAll() throws FinderException;

    DataRetentionTypeLocal findByPrimaryKey(Long primaryKey) throws FinderException;
}
