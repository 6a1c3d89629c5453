package com.syratec.inf.interfaces;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks of the SAML (single sign-on) settings of a domain.
 */
public final class SAMLConfigUtils {

    private SAMLConfigUtils() {
    }

    /**
     * Each setting needs an alias name, an issuer that is a URI, an absolute http(s) post URL, a
     * redirect URL that is one too if given, and a positive valid-until time if given; alias names
     * and issuers must not repeat within the domain.
     *
     * @throws SAMLConfigIncorrectException for the first setting that fails, with all its faults
     */
    public static void checkSAMLConfiguration(Collection<SAMLConfig> configs) throws SAMLConfigIncorrectException {
        Set<String> aliases = new HashSet<>();
        Set<String> issuers = new HashSet<>();
        // Duplicates are found only against settings earlier in the collection, so which setting
        // gets reported depends on the iteration order.
        for (SAMLConfig config : configs) {
            // A fresh set for each setting, so the exception holds only the faults of the one
            // setting that failed.
            EnumSet<SAMLConfigIncorrectException.Cause> causes = EnumSet.noneOf(SAMLConfigIncorrectException.Cause.class);
            String alias = config.getAliasName();
            if (isBlank(alias)) {
                causes.add(SAMLConfigIncorrectException.Cause.INCORRECT_ALIAS_NAME);
            } else if (!aliases.add(alias.trim().toLowerCase(Locale.ROOT))) {
                causes.add(SAMLConfigIncorrectException.Cause.DUPLICATE_ALIAS_NAME);
            }
            String issuer = config.getSsoIssuer();
            // The blank check comes first because isUri trims its argument and would fail on null.
            if (isBlank(issuer) || !isUri(issuer)) {
                causes.add(SAMLConfigIncorrectException.Cause.INCORRECT_ISSUER_URL);
            } else if (!issuers.add(issuer.trim())) {
                causes.add(SAMLConfigIncorrectException.Cause.DUPLICATE_ISSUER_URL);
            }
            if (config.getSsoValidUntil() != null && config.getSsoValidUntil() <= 0) {
                causes.add(SAMLConfigIncorrectException.Cause.INCORRECT_VALID_UNTIL_DATE);
            }
            if (!isHttpUrl(config.getSsoPostUrl())) {
                causes.add(SAMLConfigIncorrectException.Cause.INCORRECT_POST_URL);
            }
            if (config.getSsoRedirectUrl() != null && !isHttpUrl(config.getSsoRedirectUrl())) {
                causes.add(SAMLConfigIncorrectException.Cause.INCORRECT_REDIRECT_URL);
            }
            if (!causes.isEmpty()) {
                // With a blank issuer the alias names the setting instead, and that alias may
                // itself be blank or null.
                throw new SAMLConfigIncorrectException(isBlank(issuer) ? alias : issuer, causes);
            }
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isUri(String s) {
        try {
            // A relative reference such as "idp/saml" parses but has no scheme, so it is rejected.
            return new URI(s.trim()).getScheme() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    static boolean isHttpUrl(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            URI uri = new URI(s.trim());
            String scheme = uri.getScheme();
            return uri.getHost() != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
