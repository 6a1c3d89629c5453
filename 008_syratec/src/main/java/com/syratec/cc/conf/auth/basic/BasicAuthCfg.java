/*
 * Mutable bean for basic-auth credentials: lombok generates getters, setters, equals and hashCode
 * over every field, plus a toString that leaves out the password. The no-argument and two-argument
 * constructors keep charset at the UTF-8 name. Only the three-argument constructor replaces it,
 * even with null.
 */
package com.syratec.cc.conf.auth.basic;

import com.syratec.cc.conf.auth.AuthCfg;
import com.syratec.cc.conf.auth.AuthType;

import java.nio.charset.StandardCharsets;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Basic authentication: a user name and password, encoded with the given charset (UTF-8 unless
 * set).
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString(exclude = "password")
@NoArgsConstructor
public class BasicAuthCfg implements AuthCfg {

    private static final long serialVersionUID = 1L;

    private String userName;

    private String password;

    private String charset = StandardCharsets.UTF_8.name();

    public BasicAuthCfg(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public BasicAuthCfg(String userName, String password, String charset) {
        this(userName, password);
        this.charset = charset;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
    }
}
