/*
 * Maps an auth_profile row: a named entity scoped to a domain through domain_fk, holding a
 * required auth_cfg value, free-text notes and an optional auth_cfg_secret_store_fk id. The named
 * queries look profiles up by domain, by id within a domain, or by name within a domain. Each of
 * these queries binds :domainId, so a row is returned only when its domain matches.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.NamedIdEntity;
import com.google.common.base.MoreObjects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

/**
 * dynamicUpdate makes Hibernate write only the changed columns in each UPDATE.
 */
@Entity
@Table(name = AuthProfile.TABLE_NAME)
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@NamedQueries({
        @NamedQuery(
            name = AuthProfile.FIND_BY_DOMAINID,
            query = "SELECT o FROM AuthProfile o WHERE o.domainId = :domainId"
        ),
        @NamedQuery(
                name = AuthProfile.FIND_BY_ID_DOMAINID,
                query = "SELECT o FROM AuthProfile o WHERE o.id = :id AND o.domainId = :domainId"
        ),
        @NamedQuery(
            name = AuthProfile.FIND_BY_NAME_DOMAINID,
            query = "SELECT o FROM AuthProfile o WHERE o.name = :name AND o.domainId = :domainId"
        )
})
public class AuthProfile extends NamedIdEntity {

    // Package-private, and used by the @Table annotation to name the mapped table.
    static final String TABLE_NAME = "auth_profile";
    public static final String IDENTITY_NAME = "AuthProfile";
    public static final String FIND_BY_DOMAINID = "AuthProfile.findByDomainId";
    public static final String FIND_ID_BY_ID_DOMAINID = "AuthProfile.findIdByIdDomainId";
    public static final String FIND_BY_ID_DOMAINID = "AuthProfile.findByIdDomainId";
    public static final String FIND_BY_NAME_DOMAINID = "AuthProfile.findByNameDomainId";

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    private String notes;
    private Long domainId;
    private String authCfg;
    private Long authCfgSecretStoreId;

    // Required and indexed, since every named query filters on this column.
    @Column(name = "domain_fk", nullable = false)
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "notes", columnDefinition = "VARCHAR(255)")
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    // The column is NOT NULL, so authCfg must be set before the entity is inserted.
    @Column(name = "auth_cfg", nullable = false, columnDefinition = "MEDIUMBLOB NOT NULL")
    public String getAuthCfg() {
        return authCfg;
    }

    public void setAuthCfg(String authCfg) {
        this.authCfg = authCfg;
    }

    @Column(name = "auth_cfg_secret_store_fk", nullable = true, columnDefinition = "BIGINT(20)")
    public Long getAuthCfgSecretStoreId() {
        return authCfgSecretStoreId;
    }

    public void setAuthCfgSecretStoreId(Long authCfgSecretStoreId) {
        this.authCfgSecretStoreId = authCfgSecretStoreId;
    }

    @Override
    @Transient
    public String toString() {
        // Prints id, name, domain and secret-store id only; notes and authCfg are left out of the
        // text.
        return MoreObjects.toStringHelper(this)
                .add("id", getId())
                .add("name", getName())
                .add("domainId", getDomainId())
                .add("authCfgSecretStoreId", getAuthCfgSecretStoreId())
                .toString();
    }

}
