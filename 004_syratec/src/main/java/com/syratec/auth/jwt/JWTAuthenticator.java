/*
 * Authenticates Tomcat requests that carry an `Authorization: Bearer` header and hands every other
 * request to the inherited basic logic. For a bearer request, the raw header goes into the
 * per-thread `JWTTokenHolder`. Then the context realm is asked to authenticate with fixed
 * placeholder credentials, so the token is the only request-specific input stored for that call. A
 * non-null principal is registered under the "OKTA" auth type; a null one produces a 401.
 */
package com.syratec.auth.jwt;

import com.syratec.auth.BasicUtf8Authenticator;
import com.google.common.base.Strings;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.authenticator.SingleSignOn;
import org.apache.catalina.connector.Request;
import org.apache.catalina.deploy.LoginConfig;

/**
 * Authenticator trying to validate JWT from {@code Authorization: Bearer <JWT> } header.
 * If there is no Bearer Authentication header then parent logic is used.
 */
public class JWTAuthenticator
        extends BasicUtf8Authenticator {
    private static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String BEARER = JWTTokenHolder.BEARER;

    public JWTAuthenticator() {
        this.sso = new SingleSignOn();
    }

    public JWTAuthenticator(Context context, SingleSignOn sso) {
        this.sso = sso;
        this.context = context;
    }

    @Override
    public boolean authenticate(Request request, HttpServletResponse response, LoginConfig config)
            throws IOException {
        final String header = request.getHeader(AUTHORIZATION_HEADER);
        if (!isBearerAuth(header)) {
            // Clears any token left on this pooled thread by an earlier request, so a non-bearer
            // request never runs with a stale token in the holder.
            JWTTokenHolder.remove();
            return super.authenticate(request, response, config);
        }
        JWTTokenHolder.set(header);
        // The name "IGNORE" and null credentials are the same for every bearer request; only the
        // thread-local token differs between calls.
        Principal unifiedPrincipal = context.getRealm().authenticate("IGNORE", (String) null);
        if (unifiedPrincipal == null) {
            // Sends 401 and returns false, so Tomcat stops processing the request without falling
            // back to basic authentication.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        register(request, response, unifiedPrincipal, "OKTA", "IGNORE", null);
        return true;
    }

    private boolean isBearerAuth(String header) {
        // The prefix match is case-sensitive and includes the trailing space, so "bearer abc" or
        // "Bearer" alone takes the basic path.
        return !Strings.isNullOrEmpty(header) && header.startsWith(BEARER);
    }
}
