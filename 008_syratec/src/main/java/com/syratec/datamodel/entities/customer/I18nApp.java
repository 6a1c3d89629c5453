/*
 * Persists one localisation application, identified by a unique enum name, together with the text
 * keys that belong to it.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.datamodel.entities.IdEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "i18n_app")
public class I18nApp extends IdEntity {
    public static final String IDENTITY_NAME = "I18nApp";

    private I18nAppName name;
    private Set<TextKey> textKeys = new HashSet<TextKey>();


    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    /**
     * Stored as the name of the enum constant and unique, so there is at most one row per
     * I18nAppName, and renaming a constant leaves existing rows unmatched.
     */
    @Column(name = "name", nullable = false, unique = true)
    @Enumerated(EnumType.STRING)
    public I18nAppName getName() {
        return name;
    }

    public void setName(I18nAppName name) {
        this.name = name;
    }

    /**
     * TextKey.app owns the link, so a key is attached only when it points at this app; keys are
     * persisted and deleted together with it.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE}, mappedBy = "app")
    public Set<TextKey> getTextKeys() {
        return textKeys;
    }

    public void setTextKeys(Set<TextKey> textKeys) {
        this.textKeys = textKeys;
    }
}
