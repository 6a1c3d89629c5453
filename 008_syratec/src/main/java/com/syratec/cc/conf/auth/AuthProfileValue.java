/*
 * Value object for an auth profile. Its four fields are final and set only by the constructor, and
 * lombok generates getters, equals, hashCode and toString over them. The id and name getters
 * satisfy NamedIdObject.
 */
package com.syratec.cc.conf.auth;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * An auth profile of a domain: its id, name, authentication configuration and notes.
 */
@Getter
@EqualsAndHashCode
@ToString
public class AuthProfileValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final AuthCfg authConfig;
    private final String notes;

    public AuthProfileValue(Long id, String name, AuthCfg authConfig, String notes) {
        this.id = id;
        this.name = name;
        this.authConfig = authConfig;
        this.notes = notes;
    }
}
