/*
 * Declares a company entity with a container-managed id and name, whose partitions and company
 * properties are exposed as relationship collections of local interfaces. Creation takes only a
 * name and allocates the id from IdFactory. A home method forwards query text and parameters to a
 * select that the container implements.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CompanyPropertyLocal;
import com.syratec.inf.interfaces.PartitionLocal;

import java.util.Collection;

public abstract class CompanyBean implements javax.ejb.EntityBean {

    private static final String RCSID = "$Id$";

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getEntityVersion();

    public abstract void setEntityVersion( String entityVersion );

    public abstract String getName();

    public abstract void setName( String name );

    public abstract Collection<PartitionLocal> getPartitions();

    public abstract void setPartitions(Collection<PartitionLocal> partitions);
    
    public abstract Collection<CompanyPropertyLocal> getCompanyProperties();

    public abstract void setCompanyProperties(
        Collection<CompanyPropertyLocal> companyProperties);

    public java.lang.Long ejbCreate( java.lang.String name )
        throws javax.ejb.CreateException {

        // The id is allocated under the "Company" key before the name is set. No check is made on
        // the name here.
        setId( com.syratec.inf.interfaces.IdFactory.getIdFor( "Company", 100L ) );

        setName( name );

        return getId();
    }
    
    public abstract java.util.Collection
        ejbSelectSATSearch( java.lang.String query, java.lang.Object[] params ) throws javax.ejb.FinderException;

	public java.util.Collection ejbHomeExecuteQL(java.lang.String query, java.lang.Object[] params) throws javax.ejb.FinderException {
		// The query and params go to the select unchanged, and its FinderException propagates.
		return ejbSelectSATSearch(query, params);
	}

}
