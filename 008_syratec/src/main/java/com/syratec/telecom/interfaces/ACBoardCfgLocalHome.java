/*
 * Local home for ACBoardCfgLocal. create() takes no arguments, findByPrimaryKey looks up a
 * configuration by its Long id, and the two constants hold the names used for lookup.
 */
package com.syratec.telecom.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ACBoardCfgLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/ACBoardCfgLocal";

    public static final String JNDI_NAME = "ejb/five9/ACBoardCfgLocal";

    public ACBoardCfgLocal create() throws CreateException;

    public ACBoardCfgLocal findByPrimaryKey(java.lang.Long id) throws FinderException;
}
