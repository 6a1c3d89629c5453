/*
 * Stores a translatable text key for a domain; its translations live in rows of their own. A key
 * serves one of two uses. A config key names an object by type, field and id and has no app. An
 * app key has an app and a UI key string. The two value getters tell these apart by which field is
 * set, and the config queries require the app to be null. Translations are saved and deleted along
 * with their key through the cascade.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.I18nObjectField;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.TextKeyAppValue;
import com.syratec.cc.interfaces.TextKeyConfigValue;
import com.syratec.datamodel.entities.IdEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "text_key")
@NamedQueries({
        // Every query except the delete by ids filters on the domain settings id, so keys are
        // never matched across domains.
        @NamedQuery(name = TextKey.FIND_TEXT_KEYS_FOR_CONFIG_OBJECT,
                query = "SELECT o FROM TextKey o WHERE o.app IS NULL AND o.domainSettings.id = :domainId AND o.objectType = :objectType AND o.objectId = :objectId"),
        @NamedQuery(name = TextKey.FIND_TEXT_KEYSIDS_FOR_CONFIG_OBJECTS,
                query = "SELECT o.id FROM TextKey o WHERE o.app IS NULL AND o.domainSettings.id = :domainId AND o.objectType = :objectType AND o.objectId in (:objectIds)"),
        @NamedQuery(name = TextKey.DELETE_TEXT_KEYS_BY_IDS,
                query = "DELETE FROM TextKey o WHERE o.id in (:textKeyIds)"),
        @NamedQuery(name = TextKey.FIND_TEXT_KEYSIDS_FOR_APP_OBJECT,
                query = "SELECT o.id FROM TextKey o WHERE o.app.name = :appName AND o.domainSettings.id = :domainId AND o.uiKey = :appKey"),
        @NamedQuery(name = TextKey.FIND_TEXT_KEY_BY_DOMAIN_ID_AND_OBJECT_TYPE_AND_OBJECT_FIELD_AND_OBJECT_ID,
                query = "SELECT DISTINCT o FROM TextKey o WHERE o.app IS NULL AND o.domainSettings.id = :domainId AND o.objectType = :objectType AND o.objectField = :objectField AND o.objectId = :objectId")
})
public class TextKey extends IdEntity {
    public final static String IDENTITY_NAME = "TextKey";
    public static final String FIND_TEXT_KEY_BY_DOMAIN_ID_AND_OBJECT_TYPE_AND_OBJECT_FIELD_AND_OBJECT_ID = "TextKey.findTextKeyByDomainIdAndObjectTypeAndObjectFieldAndObjectId";
    public static final String FIND_TEXT_KEYS_FOR_CONFIG_OBJECT = "TextKey.findTextKeysForConfigObject";
    public static final String DELETE_TEXT_KEYS_BY_IDS = "TextKey.deleteTextKeysByIds";
    public static final String FIND_TEXT_KEYSIDS_FOR_CONFIG_OBJECTS = "TextKey.deleteTextKeysIdsForConfigObjects";
    public static final String FIND_TEXT_KEYSIDS_FOR_APP_OBJECT = "TextKey.findTextKeysIdsForAppObject";

    private I18nObjectType objectType;
    private I18nObjectField objectField;
    private Long objectId;
    private String uiKey;
    private String comment;

    private I18nApp app;
    private DomainSettings domainSettings;
    private Set<Translation> translations = new HashSet<>();

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    // Reads the fields directly. Returns null for an app key, because app keys carry no object
    // type.
    @Transient
    public TextKeyConfigValue getTextKeyConfigValue() {
        return objectType == null ? null : new TextKeyConfigValue(id, objectType, objectField, objectId);
    }

    // Returns null for a config key, because config keys have no app.
    @Transient
    public TextKeyAppValue getTextKeyAppValue() {
        return app == null ? null : new TextKeyAppValue(id, uiKey);
    }


    // Stored by constant name, so renaming an enum constant leaves existing rows no longer
    // matching it. The same holds for the object field below.
    @Column(name = "object_type")
    @Enumerated(EnumType.STRING)
    public I18nObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(I18nObjectType objectType) {
        this.objectType = objectType;
    }

    @Column(name = "object_field")
    @Enumerated(EnumType.STRING)
    public I18nObjectField getObjectField() {
        return objectField;
    }

    public void setObjectField(I18nObjectField objectField) {
        this.objectField = objectField;
    }

    @Column(name = "object_id")
    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    @Column(name = "ui_key")
    public String getUiKey() {
        return uiKey;
    }

    public void setUiKey(String uiKey) {
        this.uiKey = uiKey;
    }

    // Limited to 1024 characters.
    @Column(name = "comment", length = 1024)
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    // Null for config keys; the config queries rely on this.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "app_fk")
    @ForeignKey(name = "text_key_app_fk")
    public I18nApp getApp() {
        return app;
    }

    public void setApp(I18nApp app) {
        this.app = app;
    }

    // Not null, so each key must be attached to a domain's settings before it is saved.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "domain_settings_fk", nullable = false)
    @ForeignKey(name = "fk_domain_settings_text_key")
    public DomainSettings getDomainSettings() {
        return domainSettings;
    }

    public void setDomainSettings(DomainSettings domainSettings) {
        this.domainSettings = domainSettings;
    }

    // Translations are saved and deleted with the key through PERSIST and REMOVE. Each
    // translation's textKey field holds the link, so a translation must point at this key to be
    // stored as one of its translations.
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE}, mappedBy = "textKey")
    public Set<Translation> getTranslations() {
        return translations;
    }

    public void setTranslations(Set<Translation> translations) {
        this.translations = translations;
    }

}
