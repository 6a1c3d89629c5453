package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CallProgressToneLocalHome  extends EJBLocalHome {
    String COMP_NAME="java:comp/env/ejb/CallProgressToneLocal";
    String JNDI_NAME="ejb/five9/CallProgressToneBeanLocal";

    /**
     * The primary key is the country together with the tone type.
     */
    CallProgressToneLocal findByPrimaryKey( CallProgressTonePK pk) throws FinderException;
    
    /**
     * Returns collection of all callProgressTones
     * **/
    Collection  findAll() throws FinderException;
}
