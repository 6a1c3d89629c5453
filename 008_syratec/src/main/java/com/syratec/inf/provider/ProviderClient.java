/*
 * Collects the settings a provider client passes when it asks for a user session: provider hosts
 * plus login, station and application fields, all held in the props table that subclasses read.
 * Every set method goes through setProperty, which logs the call with password, hash and access
 * token masked and removes the key when the value is null. The constructor stores the live host
 * vector and the 64-bit flag in props, so hosts added later appear there without another put.
 * Subclasses supply initSSL and getCCUserSession, and validateCredentials throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package com.syratec.inf.provider;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.provider.interfaces.ProviderSessionConstants;
import com.syratec.util.Logger;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public abstract class ProviderClient implements ProviderSessionConstants {
    
    private static final Logger LOG = new Logger(ProviderClient.class);

    /**
     * This is true when the JVM property sun.arch.data.model contains "64". For example, "64"
     * gives true and "32" gives false. The value is computed once at class load and shared by
     * every instance.
     */
    private static final Boolean is64bit = System.getProperty("sun.arch.data.model").indexOf("64") != -1;

    /**
     * Keys whose values setProperty logs as "***" instead of the real value.
     */
    private static final List<String> hiddenProperties = Arrays.asList(
        "password", "hash", "accessToken"
    );

    /**
     * Hashtable rejects null values, which is why setProperty removes a key instead of storing
     * null.
     */
    protected final Hashtable<String, Object> props = new Hashtable<>();
    private final Vector<String> providerHosts = new Vector<>();
    
    public ProviderClient() {
        props.put("hosts", providerHosts);
        props.put("is64Architecture", is64bit);
    }

    public abstract void initSSL();

    public abstract CCUserSession getCCUserSession()
            throws InvalidAccountException, DuplicateLoginException, PwdExpairedException,
                   UserLockedOutException, InvalidVersionException, ServerUnavailableException;

    public void validateCredentials() throws InvalidAccountException, PwdExpairedException,
                                             UserLockedOutException, ServerUnavailableException,
                                             InvalidVersionException, DuplicateLoginException {
        throw new UnsupportedOperationException();
    }

    public void addProvider(String host) {
        LOG.entering("addProvider", host);
        // Hosts are appended in call order, and a duplicate is kept as a second entry.
        providerHosts.add(host);
    }

    private void setProperty(String property, Object value) {
        // A null value is logged as null rather than masked, so the log still shows that a secret
        // was cleared.
        LOG.entering("setProperty", property, value == null ? null : 
                     hiddenProperties.contains(property) ? "***" : value);
        if (value != null) {
            props.put(property, value);
        } else {
            props.remove(property);
        }
    }

    public void setStation(String station) {
        setProperty("station", station);
    }

    public void setStationType(String stationType) {
        setProperty("stationType", stationType);
    }

    public void setUsername(String username) {
        setProperty("username", username);
    }

    public void setPassword(SecureValue password) {
        // The SecureValue is unwrapped here, so props holds the plain string. A null wrapper
        // removes the key.
        setProperty("password", password != null ? password.getValue() : null);
    }

    public void setHash(SecureValue hash) {
        // Unlike password and access token, a blank hash such as "  " counts as absent and removes
        // the key.
        setProperty("hash", hash == null || StringUtils.isBlank(hash.getValue()) ? null : hash.getValue());
    }

    public void setAccessToken(SecureValue accessToken) {
        setProperty("accessToken", accessToken != null ? accessToken.getValue() : null);
    }

    public void setOldSession(String value) {
        setProperty("oldSession", value);
    }

    public void setForce(Boolean force) {
        setProperty("force", force);
    }

    public void setAppType(String appType) {
        // The application type is stored under the key softwareName.
        setProperty("softwareName", appType);
    }

    public void setAgentApplicationType(AgentApplicationType agentApplicationType) {
        // The type's id is stored rather than the object. The argument must be non-null because
        // getId is called on it directly.
        setProperty("agentApplicationType", agentApplicationType.getId());
    }

    public void setAppVersion(String version) {
        setProperty("softwareVersion", version);
    }

    public void setJreVersion(String version) {
        setProperty("jreVersion", version);
    }

    /**
     * @param primary true - primary MSW host, false - secondary MSW host
     */
    public void setMaintenanceHostType(Boolean primary) {
        // A null argument removes usePrimaryMSWHost from props rather than storing false.
        setProperty("usePrimaryMSWHost", primary);
    }

    public boolean is64bit() {
        return is64bit;
    }

}
