/*
 * Local EJB view of a contact entity: id and entity version are read-only here, the other ten
 * properties have setters, and getContactValue and setContactValue move all fields at once as a
 * ContactValue.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface ContactLocal extends EJBLocalObject {

    Long getId();

    String getEntityVersion();

    String getName();

    void setName(String name);

    String getAddr1();

    void setAddr1(String addr1);

    String getAddr2();

    void setAddr2(String addr2);

    String getCity();

    void setCity(String city);

    String getState();

    void setState(String state);

    String getZip();

    void setZip(String zip);

    String getCountry();

    void setCountry(String country);

    String getPhone();

    void setPhone(String phone);

    String getFax();

    void setFax(String fax);

    String getEmail();

    void setEmail(String email);

    ContactValue getContactValue();

    void setContactValue(com.syratec.inf.interfaces.ContactValue newValue);

}
