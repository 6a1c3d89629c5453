/*
 * Stores one X.509 certificate as text for an SSO identity provider, one row per certificate in
 * sso_provider_certificates. It holds the foreign key that the provider's certificate set is
 * mapped by.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "sso_provider_certificates")
public class SsoIdentityProviderCertificate extends IdEntity {
    public final static String IDENTITY_NAME = "SsoIdentityProviderCertificate";

    private SsoIdentityProvider ssoIdentityProvider;
    private String ssoX509Certificate;

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    /**
     * The join column is not null, so a certificate must be given its provider before it is saved.
     * It is also the only side that writes the link.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "sso_provider_fk", nullable = false)
    @ForeignKey(name = "fk_sso_provider_id")
    public SsoIdentityProvider getSsoIdentityProvider() {
        return ssoIdentityProvider;
    }

    public void setSsoIdentityProvider(SsoIdentityProvider ssoIdentityProvider) {
        this.ssoIdentityProvider = ssoIdentityProvider;
    }

    /**
     * Stored as TEXT so that a whole encoded certificate fits in one column.
     */
    @Column(name = "sso_x509_certificate", columnDefinition = "TEXT")
    public String getSsoX509Certificate() {
        return ssoX509Certificate;
    }

    public void setSsoX509Certificate(String ssoX509Certificate) {
        this.ssoX509Certificate = ssoX509Certificate;
    }
}
