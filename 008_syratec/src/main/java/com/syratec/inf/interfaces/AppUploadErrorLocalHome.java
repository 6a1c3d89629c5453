package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 *	AppUploadErrorLocalHome is an home interface on AppUploadErrorEJB. Use AppUploadErrorLocalHome to create/delete/find one of AppUploadError in a database.
 */
public interface AppUploadErrorLocalHome
    extends EJBLocalHome
{
    /**
     * COMP_NAME is the name inside this component's environment; JNDI_NAME is the global binding.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/AppUploadErrorLocal";
    public static final String JNDI_NAME = "ejb/five9/AppUploadErrorLocal";

    public AppUploadErrorLocal create() throws CreateException;
    /**
     * Creates a row from the fields of the given value object.
     */
    public AppUploadErrorLocal create(AppUploadErrorValue appUploadErrorValue) throws CreateException;

    public AppUploadErrorLocal findByPrimaryKey(Long pk) throws FinderException;
    /**
     * Returns a raw Collection of AppUploadErrorLocal objects.
     */
    public Collection findAll() throws FinderException;
}
