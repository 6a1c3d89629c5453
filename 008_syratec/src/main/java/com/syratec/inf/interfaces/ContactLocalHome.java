/*
 * Local home that creates contacts or finds one by its Long primary key, with
 * component-environment and global lookup names.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ContactLocalHome extends EJBLocalHome {

    String COMP_NAME = "java:comp/env/ejb/ContactLocal";

    String JNDI_NAME = "ejb/five9/ContactLocal";

    ContactLocal create() throws CreateException;

    ContactLocal findByPrimaryKey(Long id) throws FinderException;

}
