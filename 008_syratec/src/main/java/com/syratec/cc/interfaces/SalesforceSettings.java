package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * The Salesforce account that delivers e-mails of a domain to its agents, and whether that is on.
 * The password, security token and consumer key and secret are stored encrypted.
 */
public class SalesforceSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    public final boolean enabled;
    public final String userName;
    public final byte[] password;
    public final byte[] securityToken;
    public final byte[] consumerKey;
    public final byte[] consumerSecret;

    public SalesforceSettings(boolean enabled, String userName, byte[] password, byte[] securityToken,
                              byte[] consumerKey, byte[] consumerSecret) {
        this.enabled = enabled;
        this.userName = userName;
        this.password = password;
        this.securityToken = securityToken;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    @Override
    public String toString() {
        // Only enabled and userName are printed, so the encrypted password, token, key and secret
        // never appear in text made by toString.
        return "SalesforceSettings[enabled=" + enabled + ", userName=" + userName + "]";
    }
}
