/*
 * login() takes one of two paths. If an earlier stacked module has already logged in, it takes the
 * name from the shared state and checks nothing. Otherwise it collects the name and password
 * through the callback handler, then reuses an unexpired cache entry with a matching digest or
 * reads the user row and verifies the hash. Expiry is then checked and the identity made, and a
 * database login is cached with its roles when caching is on; getRoleSets takes the roles from
 * that entry or queries them, each query running with the caller's transaction suspended.
 */
package com.syratec.auth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import org.jboss.security.SimpleGroup;

/**
 * Authenticates a user name and password against the users of the main database, checks the
 * account and password expiry, and gives the user's roles in the "Roles" group.
 * <p>
 * The principals query takes the user name and returns: user id, password hash, domain id (NULL
 * for a system user) and, when it has them, the account expiration and the password expiration
 * (ms since the epoch, NULL or 0 = never). The roles query takes the user name and returns the
 * role names. Successful logins are cached for {@code cacheTimeout} ms (0 = no cache); the expiry
 * checks run on every login, cached or not. The default query reads no expiry columns (they are in
 * the customer database): account and password expiry are then checked when the session is created
 * (UserSessionProducer.checkUser).
 */
public class DatabaseLoginModule extends BaseLoginModule {

    private static final String PRINCIPALS_QUERY = "principalsQuery";
    private static final String ROLES_QUERY = "rolesQuery";
    private static final String CACHE_TIMEOUT = "cacheTimeout";

    /**
     * Added to the base module's valid options in initialize, alongside the option the base class
     * adds itself.
     */
    private static final String[] ALL_VALID_OPTIONS = {
            PRINCIPALS_QUERY, ROLES_QUERY, CACHE_TIMEOUT
    };

    /**
     * Static, so every instance of this module shares it, keyed only by user name; the concurrent
     * map lets parallel logins use it. An expired entry is skipped, not removed, until a fresh
     * login replaces it or a failed check removes it.
     */
    private static final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    /**
     * Three columns, so loadUserInfo leaves both expirations null; the LEFT JOIN gives a NULL
     * domain_fk, and so a system user, when the user has no domain_users row.
     */
    protected String principalsQuery = "SELECT u.id, u.password, du.domain_fk FROM user_main u"
            + " LEFT JOIN domain_users du ON u.id=du.user_fk WHERE u.name=?";

    protected String rolesQuery = "SELECT r.name FROM user_main u"
            + " INNER JOIN user_roles ur ON ur.user_fk=u.id"
            + " INNER JOIN role r ON ur.role_fk=r.id WHERE u.name=?";

    /**
     * 0, the default, turns the cache off for both lookups and stores.
     */
    protected long cacheTimeout;

    /**
     * The user read from the database by this login; null when it came from the cache.
     */
    protected UserInfo userInfo;

    /**
     * The cache entry this login was granted from, or the one it stored.
     */
    protected CacheEntry cacheEntry;

    private Principal identity;

    /**
     * Holds one principals row; a field is null where its column is NULL or, for the expirations,
     * not returned.
     */
    public static class UserInfo {
        final Long userId;
        final String passwordHash;
        final Long domainId;
        final Long accountExpiration;
        final Long passwordExpiration;

        UserInfo(Long userId, String passwordHash, Long domainId, Long accountExpiration, Long passwordExpiration) {
            this.userId = userId;
            this.passwordHash = passwordHash;
            this.domainId = domainId;
            this.accountExpiration = accountExpiration;
            this.passwordExpiration = passwordExpiration;
        }

        /**
         * A system user belongs to no domain.
         */
        public boolean isSystemUser() {
            return domainId == null;
        }
    }

    protected static class CacheEntry {
        final UserInfo userInfo;
        /**
         * SHA-256 of the name and password as made by digest(), kept so a cached login can be
         * matched without holding the password.
         */
        final byte[] passwordDigest;
        final List<String> roles;
        /**
         * Absolute time in ms since the epoch after which the entry is ignored.
         */
        final long expires;

        CacheEntry(UserInfo userInfo, byte[] passwordDigest, List<String> roles, long expires) {
            this.userInfo = userInfo;
            this.passwordDigest = passwordDigest;
            this.roles = roles;
            this.expires = expires;
        }
    }

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map<String, ?> sharedState, Map<String, ?> options) {
        addValidOptions(ALL_VALID_OPTIONS);
        super.initialize(subject, callbackHandler, sharedState, options);

        // Option values are cast to String, so each must be given as a string.
        String tmp = (String) options.get(PRINCIPALS_QUERY);
        if (tmp != null)
            principalsQuery = tmp;
        tmp = (String) options.get(ROLES_QUERY);
        if (tmp != null)
            rolesQuery = tmp;
        tmp = (String) options.get(CACHE_TIMEOUT);
        if (tmp != null)
            cacheTimeout = Long.parseLong(tmp.trim());

        log.tracef("principalsQuery: %s, rolesQuery: %s, cacheTimeout: %d", principalsQuery, rolesQuery, cacheTimeout);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean login() throws LoginException {
        // Cleared first so nothing from an earlier login() on this instance reaches getIdentity or
        // getRoleSets.
        userInfo = null;
        cacheEntry = null;
        identity = null;

        // Password stacking: an earlier module has checked the password already.
        if (super.login()) {
            // The earlier module may have stored a Principal or a plain name; with no name at all
            // identity stays null and getRoleSets gives an empty group.
            Object name = sharedState.get("javax.security.auth.login.name");
            if (name instanceof Principal) {
                identity = (Principal) name;
            } else if (name != null) {
                try {
                    identity = createIdentity(name.toString());
                } catch (Exception e) {
                    throw new UserLoginException("Unable to create identity for '" + name + "'", UserLoginException.ErrorCode.INTERNAL_ERROR, e);
                }
            }
            return true;
        }
        // Stays false until every check below has passed, so any exception leaves the login not
        // ok.
        loginOk = false;

        try {
            String[] credentials = getUsernameAndPassword();
            String username = credentials[0];
            String password = credentials[1];
            if (username == null || username.isEmpty()) {
                throw new UserLoginException("No user name supplied", UserLoginException.ErrorCode.NO_USERNAME);
            }
            if (password == null || password.isEmpty()) {
                throw new UserLoginException("No password supplied for user '" + username + "'", UserLoginException.ErrorCode.NO_PASSWORD);
            }

            byte[] digest = digest(username, password);
            // With caching off no entry is looked up, so every login goes to the database.
            CacheEntry entry = cacheTimeout > 0 ? cache.get(username) : null;
            UserInfo ui;
            // Example with cacheTimeout 60000: a login at time t stores an entry expiring at t +
            // 60000; the same name and password at t + 30000 is granted from it with no query,
            // while another password or a later time goes to the database.
            if (entry != null && entry.expires > System.currentTimeMillis()
                    && MessageDigest.isEqual(entry.passwordDigest, digest)) {
                cacheEntry = entry;
                ui = entry.userInfo;
            } else {
                userInfo = ui = loadUserInfo(username);
                if (ui == null || !AuthUtils.verifyPassword(ui.passwordHash, password)) {
                    // An unknown user or a wrong password drops the cached entry for that name, so
                    // the next login cannot be granted from the cache.
                    cache.remove(username);
                    throw UserLoginException.forIncorrectCredentials();
                }
            }

            // Runs on the cached path too, but with the expirations stored when the entry was
            // made.
            checkExpiration(username, ui, System.currentTimeMillis());

            try {
                identity = createIdentity(username);
            } catch (Exception e) {
                throw new UserLoginException("Authentication failed for user '" + username + "': unable to create identity",
                        UserLoginException.ErrorCode.INTERNAL_ERROR, e);
            }

            if (cacheEntry == null && cacheTimeout > 0) {
                // Roles are read now and kept with the entry, so role changes show only once a
                // login misses the cache.
                cacheEntry = new CacheEntry(ui, digest, loadRoles(username), System.currentTimeMillis() + cacheTimeout);
                cache.put(username, cacheEntry);
            }

            // Hands the identity and password to modules stacked after this one.
            sharedState.put("javax.security.auth.login.name", identity);
            sharedState.put("javax.security.auth.login.password", password.toCharArray());
            loginOk = true;
            return true;

        } catch (UserLoginException e) {
            // Internal failures are logged with their stack trace; refused credentials and
            // expiries only at debug level.
            if (e.getErrorCode() == UserLoginException.ErrorCode.INTERNAL_ERROR) {
                log.error(e.getMessage(), e);
            } else {
                log.debugf(e.getMessage());
            }
            UserLoginException.setCurrent(e);
            throw e;
        }
    }

    /**
     * The account expiry comes first: an expired account is refused whatever its password.
     */
    static void checkExpiration(String username, UserInfo ui, long now) throws UserLoginException {
        // 0 or NULL means never, and the comparison is strict: with accountExpiration 1000, now
        // 1000 passes and now 1001 is refused.
        if (ui.accountExpiration != null && ui.accountExpiration > 0 && now > ui.accountExpiration) {
            throw new UserLoginException("Account of user '" + username + "' has expired", UserLoginException.ErrorCode.USER_EXPIRED);
        }
        if (ui.passwordExpiration != null && ui.passwordExpiration > 0 && now > ui.passwordExpiration) {
            throw new UserLoginException("Password of user '" + username + "' has expired", UserLoginException.ErrorCode.PASSWORD_EXPIRED);
        }
    }

    private String[] getUsernameAndPassword() throws LoginException {
        if (callbackHandler == null) {
            throw new UserLoginException("No CallbackHandler available to collect authentication information",
                    UserLoginException.ErrorCode.INTERNAL_ERROR);
        }
        NameCallback nc = new NameCallback("User name: ", "guest");
        PasswordCallback pc = new PasswordCallback("Password: ", false);
        try {
            callbackHandler.handle(new Callback[]{nc, pc});
        } catch (IOException | UnsupportedCallbackException e) {
            throw new UserLoginException("Unable to collect authentication information", UserLoginException.ErrorCode.INTERNAL_ERROR, e);
        }
        char[] tmp = pc.getPassword();
        String password = tmp != null ? new String(tmp) : null;
        // The callback's own copy of the password is wiped once it has been turned into a String.
        pc.clearPassword();
        return new String[]{nc.getName(), password};
    }

    private UserInfo loadUserInfo(String username) throws UserLoginException {
        suspendTx();
        // Resources close before the finally block runs, so the connection is released before the
        // caller's transaction is resumed, also when the query fails.
        try (Connection conn = getAppConnection();
             PreparedStatement stmt = conn.prepareStatement(principalsQuery)) {
            stmt.setString(1, username);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    // An unknown user yields null, which login() reports with the same
                    // incorrect-credentials error as a wrong password.
                    return null;
                }
                // The column count decides what is read: four columns give only the account
                // expiration, five give both.
                int columns = rs.getMetaData().getColumnCount();
                Long userId = getLong(rs, 1);
                String hash = rs.getString(2);
                Long domainId = getLong(rs, 3);
                Long accountExpiration = columns >= 4 ? getLong(rs, 4) : null;
                Long passwordExpiration = columns >= 5 ? getLong(rs, 5) : null;
                return new UserInfo(userId, hash, domainId, accountExpiration, passwordExpiration);
            }
        } catch (SQLException e) {
            throw new UserLoginException("Authentication failed for user '" + username + "': principalsQuery failed",
                    UserLoginException.ErrorCode.INTERNAL_ERROR, e);
        } catch (NamingException e) {
            throw new UserLoginException("Authentication failed for user '" + username + "': unable to find main datasource, rw: " + useMainRWDS(),
                    UserLoginException.ErrorCode.INTERNAL_ERROR, e);
        } finally {
            resumeTx();
        }
    }

    /**
     * Returns an empty list when the query finds no rows; suspends and resumes the transaction as
     * loadUserInfo does.
     */
    private List<String> loadRoles(String username) throws UserLoginException {
        List<String> roles = new ArrayList<>();
        suspendTx();
        try (Connection conn = getAppConnection();
             PreparedStatement stmt = conn.prepareStatement(rolesQuery)) {
            stmt.setString(1, username);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    roles.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new UserLoginException("Unable to read roles of user '" + username + "': rolesQuery failed",
                    UserLoginException.ErrorCode.INTERNAL_ERROR, e);
        } catch (NamingException e) {
            throw new UserLoginException("Unable to read roles of user '" + username + "': unable to find main datasource, rw: " + useMainRWDS(),
                    UserLoginException.ErrorCode.INTERNAL_ERROR, e);
        } finally {
            resumeTx();
        }
        return roles;
    }

    private static Long getLong(ResultSet rs, int column) throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull tells a NULL apart from a real 0.
        long value = rs.getLong(column);
        return rs.wasNull() ? null : value;
    }

    private static byte[] digest(String username, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(username.getBytes(StandardCharsets.UTF_8));
            // The zero byte separates the parts, so name ab with password c and name a with
            // password bc digest differently.
            md.update((byte) 0);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Principal getIdentity() {
        return identity;
    }

    /**
     * One "Roles" group holding the user's roles (from the cache entry when there is one).
     */
    @Override
    protected Group[] getRoleSets() throws LoginException {
        Principal id = getIdentity();
        // A database login with the cache off, or a stacked login, reads the roles now by the
        // identity's name; without an identity the group is empty.
        List<String> roles = cacheEntry != null ? cacheEntry.roles
                : id != null ? loadRoles(id.getName()) : new ArrayList<>();
        Group group = new SimpleGroup("Roles");
        for (String role : roles) {
            try {
                // Each role name becomes a principal through the same createIdentity used for the
                // user.
                group.addMember(createIdentity(role));
            } catch (Exception e) {
                throw new UserLoginException("Unable to create role principal '" + role + "'", UserLoginException.ErrorCode.INTERNAL_ERROR, e);
            }
        }
        return new Group[]{group};
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.asList(principalsQuery, rolesQuery, cacheTimeout);
    }
}
