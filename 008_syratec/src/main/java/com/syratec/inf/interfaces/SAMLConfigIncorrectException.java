package com.syratec.inf.interfaces;

import java.util.EnumSet;

/**
 * A SAML (single sign-on) setting of a domain is not acceptable; gives the setting's source (its
 * issuer) and what is wrong with it.
 */
public class SAMLConfigIncorrectException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Cause {
        INCORRECT_ALIAS_NAME,
        INCORRECT_ISSUER_URL,
        INCORRECT_VALID_UNTIL_DATE,
        INCORRECT_POST_URL,
        INCORRECT_REDIRECT_URL,
        INCORRECT_VALUE,
        DUPLICATE_ALIAS_NAME,
        DUPLICATE_ISSUER_URL,
        DUPLICATE_ISSUER_URL_ANOTHER_DOMAIN
    }

    private final String source;
    private final EnumSet<Cause> causes;

    /**
     * The message is built once from the causes as they are here, and the set is kept as given, so
     * causes added to it later show in getCauses but not in the message.
     */
    public SAMLConfigIncorrectException(String source, EnumSet<Cause> causes) {
        super("Incorrect SAML configuration '" + source + "': " + causes);
        this.source = source;
        this.causes = causes;
    }

    public String getSource() {
        return source;
    }

    public EnumSet<Cause> getCauses() {
        return causes;
    }
}
