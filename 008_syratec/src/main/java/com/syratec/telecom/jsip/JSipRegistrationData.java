package com.syratec.telecom.jsip;

import java.io.Serializable;

/**
 * A SIP registration of the provider (a row of sip_registration): the address of record
 * registered at the registrar, the credentials, the expiry asked for, and the contacts the
 * registration points to (primary, and backup with a lower preference).
 */
public class JSipRegistrationData implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public final long id;
    public final String name;
    public final long flags;
    public final String aor;
    public final String registrar;
    public final String login;
    public final String password;
    public final int expires;
    public final String primaryContact;
    public final String backupContact;
    public final long providerId;

    public JSipRegistrationData(long id, String name, long flags, String aor, String registrar, String login,
                                String password, int expires, String primaryContact, String backupContact,
                                long providerId) {
        this.id = id;
        this.name = name;
        this.flags = flags;
        this.aor = aor;
        this.registrar = registrar;
        this.login = login;
        this.password = password;
        this.expires = expires;
        this.primaryContact = primaryContact;
        this.backupContact = backupContact;
        this.providerId = providerId;
    }

    @Override
    public String toString() {
        // Login and password are left out: only identity, target and expiry show in the text.
        return "#" + id + " " + name + " [" + aor + " at " + registrar + ", expires=" + expires + "]";
    }
}
