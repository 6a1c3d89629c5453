/*
 * Local home that finds number categories by primary key or returns all of them; it declares no
 * create method.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface NumberCategoryLocalHome extends EJBLocalHome {
    String COMP_NAME = "java:comp/env/ejb/NumberCategoryLocal";
    String JNDI_NAME = "ejb/five9/NumberCategoryLocal";

    NumberCategoryLocal findByPrimaryKey(Long pk) throws FinderException;

    Collection findAll() throws FinderException;
}
