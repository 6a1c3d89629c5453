/*
 * Local home for environment entities: creates one from a name alone, and finds all of them or one
 * by its Long primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface VerintEnvLocalHome extends EJBLocalHome, QLExecutor
{
    String COMP_NAME = "java:comp/env/ejb/VerintEnvLocal";
    String JNDI_NAME = "ejb/five9/VerintEnvLocal";

    public com.syratec.inf.interfaces.VerintEnvLocal create(java.lang.String name)
            throws CreateException ;
    /**
     * Raw Collection; callers cast each element.
     */
    public Collection findAll()
            throws FinderException ;
    public com.syratec.inf.interfaces.VerintEnvLocal findByPrimaryKey(java.lang.Long id)
            throws FinderException ;
}
