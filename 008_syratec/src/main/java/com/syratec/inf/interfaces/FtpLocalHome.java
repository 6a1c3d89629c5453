/*
 * Local home for FTP beans. It creates an entry for a host and finds entries by name, host id,
 * provider id, id with provider id, or primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface FtpLocalHome extends EJBLocalHome {

    public final String COMP_NAME = "java:comp/env/ejb/FtpLocal";
    public final String JNDI_NAME = "ejb/five9/FtpLocal";

    public com.syratec.inf.interfaces.FtpLocal create(com.syratec.inf.interfaces.HostLocal host) throws javax.ejb.CreateException;

    public java.util.Collection findAll() throws javax.ejb.FinderException;

    /**
     * Single-object finders like this report no match with a FinderException subclass. By
     * contrast, findAll and findByProviderId return a Collection that may be empty.
     */
    public com.syratec.inf.interfaces.FtpLocal findByName(java.lang.String name) throws javax.ejb.FinderException;

    public com.syratec.inf.interfaces.FtpLocal findByHostId(Long hostId) throws javax.ejb.FinderException;

    public java.util.Collection findByProviderId(java.lang.Long providerId) throws javax.ejb.FinderException;

    public com.syratec.inf.interfaces.FtpLocal findByIdProviderId(java.lang.Long id, java.lang.Long providerId) throws javax.ejb.FinderException;

    public com.syratec.inf.interfaces.FtpLocal findByPrimaryKey(java.lang.Long primaryKey) throws javax.ejb.FinderException;

}
