/*
 * Local EJB home interface for TTS server entities: it creates them and finds them by primary key,
 * by name, or all together.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TtsServerLocalHome extends EJBLocalHome, QLExecutor {
    /**
     * COMP_NAME is the name to look up in the component's java:comp/env namespace, and JNDI_NAME
     * is the global binding.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/TtsServerLocal";
    public static final String JNDI_NAME = "ejb/five9/TtsServerLocal";


    /**
     * The main server flag and the provider are not parameters, so they have to be set through the
     * TtsServerLocal setters after create.
     */
    com.syratec.inf.interfaces.TtsServerLocal create(java.lang.String name,java.lang.String address, java.lang.String proto, 
                                                   java.lang.Integer maxTtsCapacity, int maxRecgCapacity, java.lang.Boolean activeFlag, 
                                                   DataCenterLocal dataCenter)
        throws CreateException;

    Collection findAll()
        throws FinderException;
    /**
     * This finder returns a single object. Under EJB rules, finding no match raises
     * ObjectNotFoundException, a subclass of FinderException.
     */
    com.syratec.inf.interfaces.TtsServerLocal findByName(java.lang.String name)
        throws javax.ejb.FinderException;

    com.syratec.inf.interfaces.TtsServerLocal findByPrimaryKey(java.lang.Long id)
        throws javax.ejb.FinderException;

}
