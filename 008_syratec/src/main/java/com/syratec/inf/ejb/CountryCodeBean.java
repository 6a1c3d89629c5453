/*
 * Represents a country code entity keyed by a string id that also serves as its country code and
 * its name. It has two creation paths. One takes the id from a CountryCodeValue and bulk-copies
 * the rest; the other sets the id and five descriptive fields directly, leaving the GMT offset and
 * entity version unset. getCountryCodes turns the locals from ejbSelectCountryCodes, or any
 * supplied collection of locals, into a list of value objects. A home method runs caller-supplied
 * query text through the generic select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CountryCodeLocal;

import javax.ejb.RemoveException;

public abstract class CountryCodeBean implements javax.ejb.EntityBean
{
    public abstract String getId();
    public abstract void setId(String id);

    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);

    /**
     * The country code is an alias for the primary key: reading or writing it reads or writes the
     * id.
     */
    public String getCountryCode()
    {
	return getId();
    }
    public void setCountryCode(String countryCode)
    {
	setId(countryCode);
    }

    public abstract int getGmtOffset();
    public abstract void setGmtOffset( int gmtOffset );

    public abstract String getCountryName();
    public abstract void setCountryName( String countryName );

    // the name is not stored; the id stands in for it
    public String getName()
    {
	return getId();
    }

    /**
     * The argument is discarded, so getName keeps returning the id.
     */
    public void setName( String name )
    {
    }

    public abstract String getNationalPrefix();
    public abstract void setNationalPrefix( String nationalPrefix );

    public abstract String getInternationalPrefix();
    public abstract void setInternationalPrefix( String internationalPrefix );

    public abstract long getFlags();
    public abstract void setFlags( long flags );

    public abstract com.syratec.inf.interfaces.CountryCodeValue getCountryCodeValue();
    public abstract java.lang.String getAlpha2Code();
    public abstract void setAlpha2Code( java.lang.String alpha2Code );

    public abstract void
        setCountryCodeValue( com.syratec.inf.interfaces.CountryCodeValue countryCodeValue );

    public java.lang.String
        ejbCreate( com.syratec.inf.interfaces.CountryCodeValue countryCodeValue )
        throws javax.ejb.CreateException {

        // The id is taken from the value before the bulk copy. In CountryCodeCMP that copy
        // replaces the id with the value's country code when the two differ.
        setId( countryCodeValue.getId() );

        setCountryCodeValue( countryCodeValue );

        return getId();
    }

    public java.lang.String
        ejbCreate( String id,
                   java.lang.String countryName,
                   java.lang.String alpha2Code,
                   java.lang.String nationalPrefix,
                   java.lang.String internationalPrefix,
                   long flags )
        throws javax.ejb.CreateException {

        setId( id );

        setCountryName( countryName );
        setAlpha2Code( alpha2Code );
        setNationalPrefix( nationalPrefix );
        setInternationalPrefix( internationalPrefix );
        setFlags( flags );

        return getId();
    }

    public abstract java.util.Collection ejbSelectCountryCodes()
        throws javax.ejb.FinderException;

    public java.util.Collection getCountryCodes() throws javax.ejb.FinderException
    {
    	// Runs the select and converts the resulting locals; an empty result gives an empty list.
    	return getCountryCodes( ejbSelectCountryCodes() );
    }

    public abstract java.util.Collection<com.syratec.inf.acct.interfaces.ExtentsLocal>
        getExtentss();

    public abstract void
    setExtentss( java.util.Collection<com.syratec.inf.acct.interfaces.ExtentsLocal> extentss );

    public java.util.Collection getCountryCodes( java.util.Collection locals )
        throws javax.ejb.FinderException {

        java.util.ArrayList vals = null;

        // The list is presized to the input. locals must be non-null and hold only
        // CountryCodeLocal elements, or the size call or the cast fails. The result keeps the
        // iterator's order.
        vals = new java.util.ArrayList( locals.size() );

        java.util.Iterator i = locals.iterator();
        while( i.hasNext() ) {
            CountryCodeLocal entry = ( CountryCodeLocal )i.next();
            // Each element builds its own value object through its getCountryCodeValue.
            vals.add( entry.getCountryCodeValue() );
        }

        return vals;
    }

    public void ejbRemove() throws RemoveException
    {
    }

    /**
     * Select method for a generic QL query.
     */
    public abstract java.util.Collection<?>
        ejbSelectGeneric( java.lang.String defn, java.lang.Object[] args ) throws javax.ejb.FinderException;

    /**
     * Home method that runs a generic QL query.
     */
	public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String defn, java.lang.Object[] args) throws javax.ejb.FinderException {
		// defn and args go unchanged to the container-implemented select, and a FinderException
		// propagates.
		return ejbSelectGeneric(defn, args);
	}

}
