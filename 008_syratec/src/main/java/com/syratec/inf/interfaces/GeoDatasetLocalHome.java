/*
 * Local home for GeoDatasetLocal beans: creates one from a name and finds by id, by name, the
 * default one, or all. Under EJB rules a single-object finder with no match throws
 * ObjectNotFoundException, a FinderException subtype, while findAll returns an empty Collection.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface GeoDatasetLocalHome extends EJBLocalHome, QLExecutor
{
    public final static String COMP_NAME = "java:comp/env/ejb/GeoDatasetLocal";

    public final static String JNDI_NAME = "ejb/five9/GeoDatasetLocal";
    
    public GeoDatasetLocal create( String name )
            throws CreateException;

    public Collection findAll()
            throws FinderException;

    public GeoDatasetLocal findByName( String name )
            throws FinderException;
            
    public GeoDatasetLocal findDefault()
        throws FinderException;

    public GeoDatasetLocal findByPrimaryKey( Long id )
            throws FinderException;

}
