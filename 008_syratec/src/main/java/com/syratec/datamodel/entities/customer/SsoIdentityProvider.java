/*
 * Holds one SAML identity provider per name within a domain. It keeps an issuer, a name-ID format,
 * POST and redirect URLs, a validity value and a set of X.509 certificate rows stored in their own
 * table. getSAMLConfig flattens these into a SAMLConfig, using the entity name as the alias and
 * turning each certificate row into its certificate text. setSAMLConfig goes the other way, but
 * takes the certificate rows from the caller instead of from the config. The certificate
 * collection is lazy and owned by the certificate side. Reading it therefore needs an open
 * session, and each row must point back at this provider to stay linked when saved.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.SAMLConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "sso_provider",
        uniqueConstraints = @UniqueConstraint(
                columnNames = {"domain_fk", "name"}))
@NamedQueries({
        @NamedQuery(name = SsoIdentityProvider.FIND_BY_DOMAINID,
                query = "SELECT o FROM SsoIdentityProvider o WHERE o.domainId = :domainId"),
        @NamedQuery(name = SsoIdentityProvider.FIND_BY_DOMAINID_NAME,
                query = "SELECT o FROM SsoIdentityProvider o WHERE o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = SsoIdentityProvider.FIND_BY_DOMAINID_SSOISSUER,
                query = "SELECT o FROM SsoIdentityProvider o WHERE o.domainId = :domainId AND o.ssoIssuer = :sso_issuer"),
        @NamedQuery(name = SsoIdentityProvider.FIND_BY_IDS,
                query = "SELECT o FROM SsoIdentityProvider o WHERE o.id IN (:ids)")
})
public class SsoIdentityProvider extends NamedIdEntity {
    private static final long serialVersionUID = 4390482228978489211L;

    public final static String IDENTITY_NAME = "SsoIdentityProvider";
    public static final String FIND_BY_DOMAINID = "SsoIdentityProvider.findByDomainId";
    public static final String FIND_BY_DOMAINID_NAME = "SsoIdentityProvider.findByDomainIdName";
    public static final String FIND_BY_DOMAINID_SSOISSUER = "SsoIdentityProvider.findByDomainIdSsoIssuer";
    public static final String FIND_BY_IDS = "SsoIdentityProvider.findByIds";

    private Long domainId;
    private String ssoIssuer;
    // Starts at 0 so that a new provider already has a value before one is set.
    private Long ssoValidUntil = 0l;
    private Set<SsoIdentityProviderCertificate> ssoX509Certificates = new HashSet<SsoIdentityProviderCertificate>();
    private String ssoNameIDFormat;
    private String ssoPostUrl;
    private String ssoRedirectUrl;

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }


    @Column(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "sso_issuer")
    public String getSsoIssuer() {
        return ssoIssuer;
    }

    public void setSsoIssuer(String ssoIssuer) {
        this.ssoIssuer = ssoIssuer;
    }

    @Column(name = "sso_valid_until")
    public Long getSsoValidUntil() {
        return ssoValidUntil;
    }

    public void setSsoValidUntil(Long ssoValidUntil) {
        this.ssoValidUntil = ssoValidUntil;
    }

    @Column(name = "sso_name_idp_format")
    public String getSsoNameIDFormat() {
        return ssoNameIDFormat;
    }

    public void setSsoNameIDFormat(String ssoNameIDFormat) {
        this.ssoNameIDFormat = ssoNameIDFormat;
    }

    @Column(name = "sso_post_url")
    public String getSsoPostUrl() {
        return ssoPostUrl;
    }

    public void setSsoPostUrl(String ssoPostUrl) {
        this.ssoPostUrl = ssoPostUrl;
    }

    @Column(name = "sso_redirect_url")
    public String getSsoRedirectUrl() {
        return ssoRedirectUrl;
    }

    public void setSsoRedirectUrl(String ssoRedirectUrl) {
        this.ssoRedirectUrl = ssoRedirectUrl;
    }

    // PERSIST and REMOVE cascade here, so saving or deleting the provider also saves or deletes
    // its certificate rows. mappedBy leaves the foreign key to each certificate's own provider
    // field, so adding a row to this set alone does not link it.
    @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.REMOVE}, fetch = FetchType.LAZY, mappedBy = "ssoIdentityProvider")
    public Set<SsoIdentityProviderCertificate> getSsoX509Certificates() {
        return ssoX509Certificates;
    }

    public void setSsoX509Certificates(Set<SsoIdentityProviderCertificate> ssoX509Certificates) {
        this.ssoX509Certificates = ssoX509Certificates;
    }


    @Transient
    public SAMLConfig getSAMLConfig() {
        SAMLConfig value = new SAMLConfig();
        // The alias is the provider's name, so it is bound by the per-domain uniqueness of the
        // name column.
        value.setAliasName(getName());
        value.setSsoIssuer(getSsoIssuer());
        value.setSsoNameIDFormat(getSsoNameIDFormat());
        value.setSsoPostUrl(getSsoPostUrl());
        value.setSsoRedirectUrl(getSsoRedirectUrl());
        value.setSsoValidUntil(getSsoValidUntil());


        // Reads the lazy set, so this needs an open session. The set has no fixed order, so
        // neither does the resulting list of certificate texts.
        value.setSsoX509Certificates(this.getSsoX509Certificates().stream()
                .map(SsoIdentityProviderCertificate::getSsoX509Certificate)
                .collect(Collectors.toList()));
        return value;
    }

    // Replaces the whole certificate collection with the given set, and getSAMLConfig later
    // streams that same set. The domain id is not in the config and keeps its current value.
    @Transient
    public void setSAMLConfig(SAMLConfig value, Set<SsoIdentityProviderCertificate> certificates) {
        setName(value.getAliasName());
        setSsoIssuer(value.getSsoIssuer());
        setSsoNameIDFormat(value.getSsoNameIDFormat());
        setSsoPostUrl(value.getSsoPostUrl());
        setSsoRedirectUrl(value.getSsoRedirectUrl());
        setSsoValidUntil(value.getSsoValidUntil());
        setSsoX509Certificates(certificates);

    }
}
