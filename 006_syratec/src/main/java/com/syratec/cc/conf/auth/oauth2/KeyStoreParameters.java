/*
 * Holds what is needed to open a key store and select one key in it: the store type, its name or
 * inline contents, the store password, a provider, the key alias and the key password. Lombok
 * generates the accessors, equals, hashCode and toString. Instances are either created empty and
 * filled through setters, or built with the builder, whose toBuilder starts a new builder from all
 * seven current values.
 */
package com.syratec.cc.conf.auth.oauth2;

import java.io.Serializable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class KeyStoreParameters implements Serializable {

    private static final long serialVersionUID = -1L;

    @Getter
    @Setter
    private KeyStoreType keyStoreType;

    @Getter
    @Setter
    private String keyStoreName;

    @Getter
    @Setter
    private String keyStoreContents;

    @Getter
    @Setter
    private String keyStorePassword;

    @Getter
    @Setter
    private String provider;

    @Getter
    @Setter
    private String keyAlias;

    /**
     * Excluded from the generated toString so that printing these parameters does not reveal the
     * key password.
     */
    @Getter
    @Setter
    @ToString.Exclude
    private String keyPassword;

    @Builder(toBuilder = true)
    public KeyStoreParameters(
            KeyStoreType keyStoreType,
            String keyStoreName,
            String keyStoreContents,
            String keyStorePassword,
            String provider,
            String keyAlias,
            String keyPassword
    ) {
        this.keyStoreType = keyStoreType;
        this.keyStoreName = keyStoreName;
        this.keyStoreContents = keyStoreContents;
        this.keyStorePassword = keyStorePassword;
        this.provider = provider;
        this.keyAlias = keyAlias;
        this.keyPassword = keyPassword;
    }


}
