package com.syratec.inf.interfaces;

import com.syratec.util.StrUtils;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * SAML Configuration
 */
@Data
@NoArgsConstructor
public final class SAMLConfig implements Serializable {

    /**
     * Changing this breaks deserialization of instances serialized with the current value.
     */
    private static final long serialVersionUID = 201812291430L;

    /** Alias of the SAML configuration */
    private String aliasName;

    /** IdP issuer */
    private String ssoIssuer;

    /** Valid until time */
    private Long ssoValidUntil;

    /** Name ID format */
    private String ssoNameIDFormat;

    /** SAML Post URL */
    private String ssoPostUrl;

    /** SAML Redirect URL */
    private String ssoRedirectUrl;

    /** Certificates */
    private final SortedSet<String> ssoX509Certificates = new TreeSet<>();

    /**
     * Goes through the setters so blank issuer and URLs become null and certificates are copied
     * into the sorted set.
     */
    public SAMLConfig(
        String aliasName, String ssoIssuer, Long ssoValidUntil, String ssoNameIDFormat, String ssoPostUrl,
        String ssoRedirectUrl, Collection<String> certificates
    ) {
        this.setAliasName(aliasName);
        this.setSsoIssuer(ssoIssuer);
        this.setSsoValidUntil(ssoValidUntil);
        this.setSsoNameIDFormat(ssoNameIDFormat);
        this.setSsoPostUrl(ssoPostUrl);
        this.setSsoRedirectUrl(ssoRedirectUrl);
        this.setSsoX509Certificates(certificates);
    }

    /**
     * Copy constructor; the certificate set is copied element by element, so the two instances
     * never share it.
     */
    public SAMLConfig(SAMLConfig oldValue) {
        this.setAliasName(oldValue.aliasName);
        this.setSsoIssuer(oldValue.ssoIssuer);
        this.setSsoValidUntil(oldValue.ssoValidUntil);
        this.setSsoNameIDFormat(oldValue.ssoNameIDFormat);
        this.setSsoPostUrl(oldValue.ssoPostUrl);
        this.setSsoRedirectUrl(oldValue.ssoRedirectUrl);
        this.setSsoX509Certificates(oldValue.ssoX509Certificates);
    }

    /**
     * Set Alias Name
     *
     * @param aliasName Alias name
     */
    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Get Alias Name
     *
     * @return Alias name
     */
    public String getAliasName() {
        return aliasName;
    }

    /**
     * Get SSO Issuer
     *
     * @return IdP issuer
     */
    public String getSsoIssuer() {
        return ssoIssuer;
    }

    /**
     * Set SSO Issuer
     *
     * @param ssoIssuer IdP issuer
     */
    public void setSsoIssuer(String ssoIssuer) {
        // Empty input is stored as null, so callers test only for null; the same rule holds for
        // the post and redirect URLs.
        this.ssoIssuer = StrUtils.isEmpty(ssoIssuer) ? null : ssoIssuer;
    }

    /**
     * Get SSO Valid Until
     *
     * @return Valid until time
     */
    public Long getSsoValidUntil() {
        return ssoValidUntil;
    }

    /**
     * Set SSO Valid Until
     *
     * @param ssoValidUntil Valid until time
     */
    public void setSsoValidUntil(Long ssoValidUntil) {
        this.ssoValidUntil = ssoValidUntil;
    }

    /**
     * Get SSO Name ID Format
     *
     * @return Name ID format
     */
    public String getSsoNameIDFormat() {
        return ssoNameIDFormat;
    }

    /**
     * Set SSO Name ID Format
     *
     * @param ssoNameIDFormat Name ID format
     */
    public void setSsoNameIDFormat(String ssoNameIDFormat) {
        this.ssoNameIDFormat = ssoNameIDFormat;
    }

    /**
     * Get SAML POST URL
     *
     * @return SSO Post URL
     */
    public String getSsoPostUrl() {
        return ssoPostUrl;
    }

    /**
     * Set SAML POST URL
     *
     * @param ssoPostUrl SSO Post URL
     */
    public void setSsoPostUrl(String ssoPostUrl) {
        this.ssoPostUrl = StrUtils.isEmpty(ssoPostUrl) ? null : ssoPostUrl;
    }

    /**
     * Get SAML redirect URL
     *
     * @return SSO Redirect URL
     */
    public String getSsoRedirectUrl() {
        return ssoRedirectUrl;
    }

    /**
     * Set SAML redirect URL
     *
     * @param ssoRedirectUrl SSO Redirect URL
     */
    public void setSsoRedirectUrl(String ssoRedirectUrl) {
        this.ssoRedirectUrl = StrUtils.isEmpty(ssoRedirectUrl) ? null : ssoRedirectUrl;
    }

    /**
     * Get SSO Certificates
     *
     * @return Unmodifiable Set of certificates
     */
    public Set<String> getSsoX509Certificates() {
        // Read-only view of the live set: later setter calls show through it, but callers cannot
        // change it.
        return Collections.unmodifiableSet(this.ssoX509Certificates);
    }

    /**
     * Set SSO Certificates
     *
     * @param ssoX509Certificates SSO certificates
     */
    public void setSsoX509Certificates(Collection<String> ssoX509Certificates) {
        // Replaces rather than merges; null clears all certificates. The TreeSet keeps them sorted
        // and drops duplicates, so passing this object's own view would empty it before copying.
        this.ssoX509Certificates.clear();
        if (ssoX509Certificates != null) {
            this.ssoX509Certificates.addAll(ssoX509Certificates);
        }
    }
}
