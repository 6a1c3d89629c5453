package com.syratec.ws.admin.rest.common.services;

import com.syratec.cc.AdministratorVersion;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.inf.provider.ProviderService;
import com.syratec.jmx.MBeanUtils;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;
import com.syratec.ws.constants.WsService;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The admin session on the VCC server of the user who sent the current request, signed in with the
 * request's basic credentials through the server's provider service ("Create admin session for
 * REST API"); the server checks the account, the password, the roles and the client version. A
 * session is kept for the same user name and password. The server is the one at
 * {@value #VCC_HOST_PROPERTY} (default: this machine).
 */
public class AdminSessionProvider implements Provider<CCExtendedAdminSession>, Closeable {

    private static final Logger log = LoggerFactory.getLogger(AdminSessionProvider.class);

    public static final String VCC_HOST_PROPERTY = "vcc.ws.vcc.host";

    /**
     * Read once, when the provider is made; later changes to the property are not seen.
     */
    private final String vccHost = System.getProperty(VCC_HOST_PROPERTY, "localhost");
    private final Map<String, CCExtendedAdminSession> sessions = new ConcurrentHashMap<>();

    public String getVccHost() {
        return vccHost;
    }

    @Override
    public CCExtendedAdminSession get() {
        // Null outside a RESTEasy request, which ends in 401 like missing credentials.
        HttpServletRequest request = ResteasyProviderFactory.getContextData(HttpServletRequest.class);
        String[] credentials = request == null ? null : basicCredentials(request.getHeader("Authorization"));
        if (credentials == null) {
            throw new RestAdminException(Response.Status.UNAUTHORIZED, "User is not authenticated", null);
        }
        // The password is part of the key only as its SHA-256 hex, so the map never holds it in
        // clear. A changed password gives a new key and a new sign-in.
        String key = credentials[0] + ':' + DigestUtils.sha256Hex(credentials[1]);
        // The server is asked only on a miss. A failed sign-in throws out of computeIfAbsent and
        // stores nothing, so the next request tries again.
        return sessions.computeIfAbsent(key, k -> signIn(credentials[0], credentials[1]));
    }

    private CCExtendedAdminSession signIn(String userName, String password) {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("username", userName);
        props.put("password", password);
        props.put("softwareName", WsService.WS_R13_REST_ADMIN.getSoftwareName());
        props.put("softwareVersion", AdministratorVersion.getVersion());
        try {
            return (CCExtendedAdminSession) MBeanUtils.invoke(vccHost, ProviderService.OBJECT_NAME, "getExtendedAdminSession",
                    new Object[]{props}, new String[]{Hashtable.class.getName()});
        } catch (Exception e) {
            log.warn("Admin session of " + userName + " refused", e);
            throw new RestAdminException(Response.Status.UNAUTHORIZED, "Sign-in failed: " + e.getMessage(), e);
        }
    }

    /** User name and password of a "Basic" authorization header, or null. */
    static String[] basicCredentials(String authorization) {
        // The scheme is matched without regard to case, so "basic " and "BASIC " are accepted too.
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        // No colon, or an empty user name, gives null. The password may be empty or hold colons:
        // "u:a:b" gives u and "a:b".
        return colon <= 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    @Override
    public void close() {
        // Only forgets the sessions, so later requests sign in again.
        sessions.clear();
    }
}
