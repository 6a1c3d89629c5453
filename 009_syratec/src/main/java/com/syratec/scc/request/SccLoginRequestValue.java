package com.syratec.scc.request;

import com.syratec.inf.SecureValue;
import com.syratec.scc.data.SccLoginType;

/**
 * Who logs in to SCC: the tenant (domain), the user name, the password (the reconnect hash of the
 * session) and the role.
 */
public class SccLoginRequestValue {

    private final String tenant;
    private final String username;
    /**
     * Kept as a SecureValue, not a String; the request's toString prints only class and type.
     */
    private final SecureValue password;
    private final SccLoginType loginType;

    /**
     * No argument is checked; null is kept as given.
     */
    public SccLoginRequestValue(String tenant, String username, SecureValue password, SccLoginType loginType) {
        this.tenant = tenant;
        this.username = username;
        this.password = password;
        this.loginType = loginType;
    }

    public String getTenant() {
        return tenant;
    }

    public String getUsername() {
        return username;
    }

    public SecureValue getPassword() {
        return password;
    }

    public SccLoginType getLoginType() {
        return loginType;
    }
}
