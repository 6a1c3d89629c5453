/*
 * Declares a contact entity whose address, phone, fax and email fields are kept by the container,
 * with a bulk value getter and setter left for ContactCMP to implement. Creation takes no
 * arguments and sets only the id. Every other field stays unset until a later call, such as
 * setContactValue, fills it. The AdvancedSearch annotations hide the id from the search and give
 * the two address fields the names "Address 1" and "Address 2".
 */
package com.syratec.inf.ejb;

import com.syratec.sat.AdvancedSearch;

public abstract class ContactBean implements javax.ejb.EntityBean {

    @AdvancedSearch.Ignore
    public abstract Long getId();

    public abstract void setId( Long id );
    
    public abstract String getEntityVersion();

    public abstract void setEntityVersion( String entityVersion );

    public abstract String getName();

    public abstract void setName( String name );

    @AdvancedSearch.Name( "Address 1" )
    public abstract String getAddr1();

    public abstract void setAddr1( String addr1 );

    @AdvancedSearch.Name( "Address 2" )
    public abstract String getAddr2();

    public abstract void setAddr2( String addr2 );

    public abstract String getCity();

    public abstract void setCity( String city );

    public abstract String getState();

    public abstract void setState( String state );

    public abstract String getZip();

    public abstract void setZip( String zip );

    public abstract String getCountry();

    public abstract void setCountry( String country );

    public abstract String getPhone();

    public abstract void setPhone( String phone );

    public abstract String getFax();

    public abstract void setFax( String fax );

    public abstract String getEmail();

    public abstract void setEmail( String email );

    public abstract com.syratec.inf.interfaces.ContactValue getContactValue();

    public abstract void
        setContactValue( com.syratec.inf.interfaces.ContactValue contactValue );

    public java.lang.Long ejbCreate() throws javax.ejb.CreateException {
    	
        // IdFactory is called here with the entity key alone, without the second argument the
        // other entities pass.
        setId( com.syratec.inf.interfaces.IdFactory.getIdFor( "Contact" ) );
        
        return getId();
    }

}
