/*
 * Local EJB home for security questions, with lookup names for clients.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SecurityQuestionLocalHome extends EJBLocalHome {
    // JNDI name by which home is known to clients
    public static final String JNDI_NAME = "ejb/five9/SecurityQuestionLocal";
    public static final String COMP_NAME = "java:comp/env/ejb/SecurityQuestionLocal";

    /**
     * Creates a question from its name alone; the home does not take an id.
     */
    SecurityQuestionLocal create(String name)
    throws CreateException;

    public Collection findAll()
    throws FinderException;

    public SecurityQuestionLocal findByPrimaryKey(Long aId)
    throws FinderException;
    
    /**
     * Returns a raw Collection; the element type is not declared here.
     */
    public Collection getAllSecurityQuestionValues()
    throws FinderException;
    
}
