/*
 * Links OAuth2 token response properties to script placeholder variables. Each constant pairs a
 * variable name with the property name read from the token response, and derives the escaped
 * placeholder from the variable name. Note that the constructor takes the variable name first and
 * the property name second.
 */
package com.syratec.ivr.modules.data.query;

import com.syratec.cc.ivr.IvrVariableUtils;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public enum OAuth2TokenResponseProp implements PlaceholderType {

    ACCESS_TOKEN("__OAUTH2_ACCESS_TOKEN__", "access_token"),
    TOKEN_TYPE("__OAUTH2_TOKEN_TYPE__", "token_type"),
    INSTANCE_URL("__OAUTH2_INSTANCE_URL__", "instance_url"),
    ID("__OAUTH2_ID__", "id");

    @ToString.Exclude
    private final String placeholder;
    private final String responsePropertyName;
    private final String varName;

    OAuth2TokenResponseProp(String varName, String responsePropertyName) {
        this.varName = varName;
        this.placeholder = IvrVariableUtils.escapeValue(varName);
        this.responsePropertyName = responsePropertyName;
    }

}
