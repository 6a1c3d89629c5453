/*
 * Wraps HashUtils for password hashing and checking, logging any exception and turning it into a
 * null hash or a failed check. Also reads the caller's principal from the JBoss security context
 * bound to the current thread.
 */
package com.syratec.auth;

import java.security.Principal;

import org.jboss.logging.Logger;
import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;

public class AuthUtils {
    private static final Logger log = Logger.getLogger(AuthUtils.class);

    public static String createPasswordHash(String password) {
        try {
            return HashUtils.createPasswordHash(password);

        } catch (Exception e) {
            log.error("Error when calculating strong password hash", e);
            return null;
        }
    }

    public static boolean verifyPassword(String expectedPasswordHash, String enteredPassword) {
        try {
            return HashUtils.verifyPassword(expectedPasswordHash, enteredPassword);

        } catch (Exception e) {
            log.error("Error verifying password", e);
            return false;
        }
    }

    public static Principal getCurrentPrincipal() {
        SecurityContext sc = SecurityContextAssociation.getSecurityContext();
        // Returns null when no security context is bound to the current thread.
        return sc != null ? sc.getUtil().getUserPrincipal() : null;
    }

}
