/*
 * Stores name/value pairs attached to a company as a container-managed entity, labelled "Company
 * Property" for the advanced search. A home method gathers every property of one company, found
 * through ejbSelectByCompany, into a map from name to value. Creation takes two steps: ejbCreate
 * assigns the id, name and value, and ejbPostCreate links the company, because relationship fields
 * may only be set once the entity exists.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CompanyLocal;
import com.syratec.inf.interfaces.CompanyPropertyLocal;
import com.syratec.sat.AdvancedSearch;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

@AdvancedSearch.Name( "Company Property" )
public abstract class CompanyPropertyBean implements javax.ejb.EntityBean {

    private static final String RCSID = "$Id$";

    private static final Logger log = Logger.getLogger( CompanyPropertyBean.class );

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getEntityVersion();

    public abstract void setEntityVersion( String entityVersion );

    public abstract String getName();

    public abstract void setName( String name );

    public abstract String getValue();

    public abstract void setValue( String value );

    public abstract CompanyLocal getCompany();
    
    public abstract void setCompany( CompanyLocal company );
    
    public abstract java.util.Collection<CompanyPropertyLocal>
        ejbSelectByCompany( long id ) throws javax.ejb.FinderException;

    public java.util.Map<String, String>
        ejbHomeGetCompanyProperties( long id ) {

        log.trace( "ejbHomeGetCompanyProperties(): " + id );

        // The map is a HashMap, so iteration order is unspecified. If two properties of the
        // company share a name, the one visited later overwrites the earlier one. A company with
        // no properties yields an empty map, not null.
        Map<String, String> properties = new HashMap<String, String>();

        try {
            for (CompanyPropertyLocal property : ejbSelectByCompany(id)) {
                properties.put(property.getName(), property.getValue());
            }

        } catch (FinderException e) {
            // The checked finder failure becomes an unchecked EJBException, so the home method
            // needs no throws clause.
            throw new EJBException(e);
        }

        log.trace( "properties: " + properties );

        return properties;
    }

    public java.lang.Long
        ejbCreate( CompanyLocal company, java.lang.String name, java.lang.String value )
        throws javax.ejb.CreateException {

        log.trace( "ejbCreate(): " + company + "; " + name + "; " + value );

        setId( com.syratec.inf.interfaces.IdFactory.getIdFor( "CompanyProperty", 10000L ) );

        setName( name );

        setValue( value );

        log.trace( "id: " + getId() );

        return getId();
    }

    public void ejbPostCreate( CompanyLocal company, java.lang.String name, java.lang.String value ) {

        setCompany( company );
    }

    public abstract java.util.Collection<?>
        ejbSelectSATSearch( java.lang.String query, java.lang.Object[] params ) throws javax.ejb.FinderException;
    
	public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String query, java.lang.Object[] params) throws javax.ejb.FinderException {
		return ejbSelectSATSearch(query, params);
	}
}
