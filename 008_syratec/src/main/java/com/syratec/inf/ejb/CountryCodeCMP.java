/*
 * Completes the country code entity with empty lifecycle callbacks, an ejbRemove that delegates to
 * the base class, and the bulk copy between the container-managed fields and a CountryCodeValue.
 * getCountryCodeValue reads every field, including the id and its country code alias, into a new
 * value object cached in a field that passivation clears. setCountryCodeValue writes every field
 * back. It touches the id only through the country code alias, and only when the code differs from
 * the current one. Both copies rethrow any failure as EJBException.
 */
package com.syratec.inf.ejb;

public abstract class CountryCodeCMP extends CountryCodeBean
    implements javax.ejb.EntityBean {

    /**
     * Each post-create hook matches one ejbCreate signature, and neither does further work.
     */
    public void ejbPostCreate( com.syratec.inf.interfaces.CountryCodeValue countryCodeValue )
        { }

    public void ejbPostCreate( String countryCode,
                               String countryName,
                               String alpha2Code,
                               String nationalPrefix,
                               String internationalPrefix,
                               long flags )
        { }

    public void ejbLoad() { }

    public void ejbStore() { }

    public void ejbActivate() { }

    public void ejbPassivate() {
        CountryCodeValue = null;
    }

    public void setEntityContext( javax.ejb.EntityContext ctx ) { }

    public void unsetEntityContext() { }

    @Override
    public void ejbRemove() throws javax.ejb.RemoveException {
        super.ejbRemove();
    }

    private com.syratec.inf.interfaces.CountryCodeValue CountryCodeValue = null;

    @Override
    public com.syratec.inf.interfaces.CountryCodeValue getCountryCodeValue() {
        CountryCodeValue = new com.syratec.inf.interfaces.CountryCodeValue();

        try {

            CountryCodeValue.setId( getId() );

            CountryCodeValue.setEntityVersion( getEntityVersion() );

            // The id and country code carry the same string, because getCountryCode returns getId.
            CountryCodeValue.setCountryCode( getCountryCode() );

            CountryCodeValue.setGmtOffset( getGmtOffset() );

            CountryCodeValue.setCountryName( getCountryName() );

            CountryCodeValue.setNationalPrefix( getNationalPrefix() );

            CountryCodeValue.setInternationalPrefix( getInternationalPrefix() );

            CountryCodeValue.setFlags( getFlags() );

			CountryCodeValue.setAlpha2Code(getAlpha2Code());

        } catch ( Exception e ) {
            throw new javax.ejb.EJBException( e );
        }

        return CountryCodeValue;
    }

    @Override
    public void setCountryCodeValue( com.syratec.inf.interfaces.CountryCodeValue valueHolder ) {
        try {

            setEntityVersion( valueHolder.getEntityVersion() );

            // The key is rewritten only when it is null or differs. Created from a value with id
            // "A" and countryCode "A", no set happens; with id "A" and countryCode "B", the id
            // becomes "B". Under CMP a primary key may not be reassigned once set, so equal values
            // must skip the call.
            if ( getCountryCode() == null || !getCountryCode().equals( valueHolder.getCountryCode() ) ) {
                setCountryCode( valueHolder.getCountryCode() );
            }

            setGmtOffset( valueHolder.getGmtOffset() );

            setCountryName( valueHolder.getCountryName() );

            setNationalPrefix( valueHolder.getNationalPrefix() );

            setInternationalPrefix( valueHolder.getInternationalPrefix() );

            setFlags( valueHolder.getFlags() );
            
          	// The alpha-2 code is copied last, so a failure here leaves the earlier fields already
          	// written.
          	setAlpha2Code(valueHolder.getAlpha2Code());
        } catch ( Exception e ) {
            throw new javax.ejb.EJBException( e );
        }
    }

    @Override
    public abstract String getId();

    @Override
    public abstract void setId( String id );

    @Override
    public abstract String getEntityVersion();

    @Override
    public abstract void setEntityVersion( String entityVersion );

    @Override
    public abstract int getGmtOffset();

    @Override
    public abstract void setGmtOffset( int gmtOffset );

    @Override
    public abstract String getCountryName();

    @Override
    public abstract void setCountryName( String countryName );

    @Override
    public abstract String getNationalPrefix();

    @Override
    public abstract void setNationalPrefix( String nationalPrefix );

    @Override
    public abstract String getInternationalPrefix();

    @Override
    public abstract void setInternationalPrefix( String internationalPrefix );

    @Override
    public abstract long getFlags();

    @Override
    public abstract void setFlags( long flags );

    @Override
    public abstract String getAlpha2Code();

    @Override
    public abstract void setAlpha2Code( String alpha2Code );

}
