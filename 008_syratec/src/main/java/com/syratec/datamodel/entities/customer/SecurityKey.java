/*
 * Stores a key text with an optional pass phrase, a description, a key type and a numeric secret
 * reference as one row of the security_key table. Hibernate writes only the changed columns on
 * update. The two short constructors fill the key with fixed text and the public host key type.
 * The full constructors set every field, and the two that take an id pass it to the base entity
 * first. The column mappings sit on the getters, so JPA reads and writes through them rather than
 * through the fields.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "security_key")
public class SecurityKey extends IdEntity {
    public final static String IDENTITY_NAME = "SecurityKey";
    private String key;
    private String pass_phrase;
    private String description;
    private Long keySecretId;
    private IdentityType identityType;

    public enum IdentityType {
        PublicHostKey(0), PrivateHostKey(1);

        private int intValue;

        IdentityType(int val) {
            this.intValue = val;
        }

        public int getIntValue() {
            return intValue;
        }
    }

    public SecurityKey() {
    }

    /**
     * Puts fixed text in the key because key_text is declared not null, and picks PublicHostKey as
     * the type. Pass phrase and description stay null.
     */
    public SecurityKey(Long keySecretId) {
        this("key encrypted", null, null, IdentityType.PublicHostKey, keySecretId
        );
    }

    public SecurityKey(String key, String pass_phrase, String description, IdentityType identityType, Long keySecretId
    ) {
        this.key = key;
        this.pass_phrase = pass_phrase;
        this.description = description;
        this.identityType = identityType;
        this.keySecretId = keySecretId;
    }

    public SecurityKey(Long id, Long keySecretId) {
        this(id, "key encrypted", null, null,
                IdentityType.PublicHostKey, keySecretId);
    }

    public SecurityKey(Long id, String key, String pass_phrase, String description, IdentityType identityType, Long keySecretId
    ) {
        super(id);
        this.key = key;
        this.pass_phrase = pass_phrase;
        this.description = description;
        this.identityType = identityType;
        this.keySecretId = keySecretId;
    }

    /**
     * Mapped as a not-null TEXT column, so a row whose key is null cannot be written.
     */
    @Column(name="key_text", columnDefinition = "TEXT", nullable = false)
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Column(name="pass_phrase")
    public String getPassPhrase() {
        return pass_phrase;
    }

    public void setPassPhrase(String pass_phrase) {
        this. pass_phrase =  pass_phrase;
    }

    @Column(name="description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A TINYINT column that defaults to 0, which is PublicHostKey's ordinal.
     */
    @Column(name="identity_type", nullable = false, columnDefinition="TINYINT(4) NOT NULL DEFAULT 0")
    public IdentityType getIdentityType() {
        return identityType;
    }

    public void setIdentityType(IdentityType identityType) {
        this.identityType = identityType;
    }

    /**
     * Marked transient so the fixed name never becomes a column.
     */
    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }
    @Column(name="key_secret_fk")
    public Long getKeySecretId() {
        return keySecretId;
    }

    public void setKeySecretId(Long keySecretId) {
        this.keySecretId = keySecretId;
    }

}
