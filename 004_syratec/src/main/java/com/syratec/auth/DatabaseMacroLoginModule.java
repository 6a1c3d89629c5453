package com.syratec.auth;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * Database login module whose queries may hold macros {@code ${name}}: each is replaced, once at
 * initialization, by the system property of that name (e.g. the name of a database that differs
 * between installations). A macro with no such property is a configuration error.
 */
public class DatabaseMacroLoginModule extends DatabaseLoginModule {

    /**
     * The macro name is everything up to the first '}', e.g. "${db}.users" gives group 1 "db".
     */
    private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]+)}");

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map<String, ?> sharedState, Map<String, ?> options) {
        // Expansion runs after super.initialize, so it covers queries set by options as well as
        // the defaults.
        super.initialize(subject, callbackHandler, sharedState, options);
        principalsQuery = expandMacros(principalsQuery);
        rolesQuery = expandMacros(rolesQuery);
    }

    static String expandMacros(String query) {
        Matcher m = MACRO.matcher(query);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = System.getProperty(m.group(1));
            if (value == null) {
                throw new IllegalArgumentException("Undefined macro " + m.group() + " in query: " + query);
            }
            // quoteReplacement keeps any '$' or '\' in the property value literal instead of
            // treating it as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
