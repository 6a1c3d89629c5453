/*
 * Local EJB view of one SIP registration, whose properties, including links to its provider and
 * SIP provider, can be read and set one at a time or together through a SipRegistrationValue.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SipRegistrationLocal extends EJBLocalObject, NamedObject {
    Long getId();

    void setId(Long id);

    /**
     * Entity version has no setter here, so local clients can only read it.
     */
    String getEntityVersion();

    String getName();

    void setName(String name);

    /**
     * Flags are a primitive long, unlike the boxed id and expiry, so they never read as null.
     */
    long getFlags();

    void setFlags(long flags);

    String getAOR();

    void setAOR(String aOR);

    String getRegistrar();

    void setRegistrar(String registrar);

    String getLogin();

    void setLogin(String login);

    String getPassword();

    void setPassword(String password);

    Integer getExpires();

    void setExpires(Integer expires);

    String getPrimaryContact();

    void setPrimaryContact(String primaryContact);

    String getBackupContact();

    void setBackupContact(String backupContact);

    ProviderLocal getProvider();

    void setProvider(ProviderLocal provider);

    SipProviderLocal getSipProvider();

    void setSipProvider(SipProviderLocal sipProvider);

    SipRegistrationValue getSipRegistrationValue();

    void setSipRegistrationValue(SipRegistrationValue sipRegistrationValue);
}
