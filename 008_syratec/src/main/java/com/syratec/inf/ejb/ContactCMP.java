/*
 * Implements the contact entity's bulk copy between its container-managed fields and a
 * ContactValue object; the lifecycle callbacks are empty except for passivation. getContactValue
 * reads every field, including the id and entity version, into a new ContactValue, caches it in a
 * private field and returns it. Passivation discards that cache. setContactValue writes back every
 * field except the id, so a bulk update can change the entity version and contact details but
 * never the key. Failures in either direction surface as EJBException.
 */
package com.syratec.inf.ejb;

public abstract class ContactCMP extends ContactBean
    implements javax.ejb.EntityBean {

    public void ejbPostCreate()
        { }

    public void ejbLoad() { }

    public void ejbStore() { }

    public void ejbActivate() { }

    public void ejbPassivate() {
        // Only the cached snapshot is released. Persistent state is untouched, and the getter
        // rebuilds the snapshot on demand.
        ContactValue = null;
    }

    public void setEntityContext( javax.ejb.EntityContext ctx ) { }

    public void unsetEntityContext() { }

    public void ejbRemove() throws javax.ejb.RemoveException { }

    private com.syratec.inf.interfaces.ContactValue ContactValue = null;

    @Override
    public com.syratec.inf.interfaces.ContactValue getContactValue() {
        // The snapshot is replaced on every call, so a value returned earlier is not affected by
        // later reads.
        ContactValue = new com.syratec.inf.interfaces.ContactValue();

        try {

            ContactValue.setId( getId() );

            // The entity version travels with the snapshot, so passing the same value back to
            // setContactValue writes it back unchanged.
            ContactValue.setEntityVersion( getEntityVersion() );

            ContactValue.setName( getName() );

            ContactValue.setAddr1( getAddr1() );

            ContactValue.setAddr2( getAddr2() );

            ContactValue.setCity( getCity() );

            ContactValue.setState( getState() );

            ContactValue.setZip( getZip() );

            ContactValue.setCountry( getCountry() );

            ContactValue.setPhone( getPhone() );

            ContactValue.setFax( getFax() );

            ContactValue.setEmail( getEmail() );

        } catch ( Exception e ) {
            // Any accessor failure, checked or not, becomes an unchecked system exception.
            throw new javax.ejb.EJBException( e );
        }

        return ContactValue;
    }

    @Override
    public void setContactValue( com.syratec.inf.interfaces.ContactValue valueHolder ) {
        try {

            // The entity version is overwritten from the value object like any other field; this
            // method does not compare it with the current version.
            setEntityVersion( valueHolder.getEntityVersion() );

            setName( valueHolder.getName() );

            setAddr1( valueHolder.getAddr1() );

            setAddr2( valueHolder.getAddr2() );

            setCity( valueHolder.getCity() );

            setState( valueHolder.getState() );

            setZip( valueHolder.getZip() );

            setCountry( valueHolder.getCountry() );

            setPhone( valueHolder.getPhone() );

            setFax( valueHolder.getFax() );

            setEmail( valueHolder.getEmail() );

        } catch ( Exception e ) {
            // Fields written before the failure are not undone by this method.
            throw new javax.ejb.EJBException( e );
        }
    }

    @Override
    public abstract Long getId();

    @Override
    public abstract void setId( Long id );

    @Override
    public abstract String getEntityVersion();

    @Override
    public abstract void setEntityVersion( String entityVersion );

    @Override
    public abstract String getName();

    @Override
    public abstract void setName( String name );

    @Override
    public abstract String getAddr1();

    @Override
    public abstract void setAddr1( String addr1 );

    @Override
    public abstract String getAddr2();

    @Override
    public abstract void setAddr2( String addr2 );

    @Override
    public abstract String getCity();

    @Override
    public abstract void setCity( String city );

    @Override
    public abstract String getState();

    @Override
    public abstract void setState( String state );

    @Override
    public abstract String getZip();

    @Override
    public abstract void setZip( String zip );

    @Override
    public abstract String getCountry();

    @Override
    public abstract void setCountry( String country );

    @Override
    public abstract String getPhone();

    @Override
    public abstract void setPhone( String phone );

    @Override
    public abstract String getFax();

    @Override
    public abstract void setFax( String fax );

    @Override
    public abstract String getEmail();

    @Override
    public abstract void setEmail( String email );

}
