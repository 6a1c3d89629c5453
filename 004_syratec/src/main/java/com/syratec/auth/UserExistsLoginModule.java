/*
 * Login module that succeeds only if the configured query finds a row for the user name already
 * placed in shared state. login resolves that name, suspends the current transaction, runs the
 * query on the application connection and resumes the transaction afterwards. Each failure is
 * wrapped as a UserLoginException, logged, stored in the thread-local slot of UserLoginException
 * and rethrown. No roles are added.
 */
package com.syratec.auth;

import java.security.Principal;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * Verifies that the configured query returns at least one row for the checked user.
 * Shared state must contain the login name of the checked user (a {@link Principal} or a string);
 * if it is not found - module fails.
 */
public class UserExistsLoginModule extends BaseLoginModule {

    /**
     * The default query to execute
     */
    protected String userExistsQuery = "SELECT 1 FROM user_main WHERE name=?";

    /**
     * The userExistsQuery option name
     */
    private static final String USER_EXISTS_QUERY = "userExistsQuery";

    private static final String[] ALL_VALID_OPTIONS = {
            USER_EXISTS_QUERY
    };

    /**
     * Our user identity
     */
    private Principal identity = null;

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map<String, ?> sharedState, Map<String, ?> options) {
        // Add any module options to the super classes list of valid options
        addValidOptions(ALL_VALID_OPTIONS);
        super.initialize(subject, callbackHandler, sharedState, options);

        // A custom query must take exactly one string parameter, the user name, and shows that the
        // user exists by returning any row.
        String tmp = (String) options.get(USER_EXISTS_QUERY);
        if (tmp != null)
            userExistsQuery = tmp;

        if (log.isTraceEnabled()) {
            log.trace("userExistsQuery: " + userExistsQuery);
        }
    }

    @Override
    public boolean login() throws LoginException {
        // Reset first so that a reused instance never keeps the result or identity of an earlier
        // attempt.
        loginOk = false;
        identity = null;

        try {
            Object auth = sharedState.get("javax.security.auth.login.name");
            if (auth == null) {
                throw new UserLoginException("Unexpected state: no shared identity is found, check if security domain is properly configured", UserLoginException.ErrorCode.INTERNAL_ERROR);
            }
            // A Principal contributes its name; any other value, such as a String, contributes its
            // toString.
            String username = auth instanceof Principal ? ((Principal) auth).getName() : auth.toString();
            log.tracef("Check that user '%s' exists", username);

            // Paired with resumeTx in the finally block, which runs on success, on a false result
            // and on every exception.
            suspendTx();
            try (Connection conn = getAppConnection();
                 PreparedStatement stmt = conn.prepareStatement(this.userExistsQuery)) {
                stmt.setString(1, username);
                try (ResultSet rs = stmt.executeQuery()) {
                    boolean found = rs.next();

                    if (log.isTraceEnabled()) {
                        log.trace("User '" + username + "' " + (found ? "exists" : "does not exist") + " in DB");
                    }

                    try {
                        // The identity is built even when no row was found, so getIdentity returns
                        // it after a failed check as well.
                        identity = createIdentity(username);

                    } catch (Exception e) {
                        throw new UserLoginException(
                                "Authentication failed for user '" + username + "': unable to create identity for '" + username + "'",
                                UserLoginException.ErrorCode.INTERNAL_ERROR, e);
                    }

                    loginOk = found;

                    // A missing user gives false rather than an exception, so the module is simply
                    // not satisfied.
                    return found;
                }

            } catch (SQLException ex) {
                throw new UserLoginException("Authentication failed for user '" + username + "': userExistsQuery failed", UserLoginException.ErrorCode.INTERNAL_ERROR, ex);

            } catch (NamingException ex) {
                // The result of useMainRWDS() is added to the message to show which datasource
                // choice was in effect.
                throw new UserLoginException("Authentication failed for user '" + username + "': unable to find main datasource, rw: " + useMainRWDS(), UserLoginException.ErrorCode.INTERNAL_ERROR, ex);

            } finally {
                resumeTx();
            }
        } catch (UserLoginException e) {
            // INTERNAL_ERROR is logged at error level with its stack trace; any other code is
            // logged at debug level with the message only.
            if (e.getErrorCode() == UserLoginException.ErrorCode.INTERNAL_ERROR) {
                log.error(e.getMessage(), e);
            } else {
                log.debugf(e.getMessage());
            }
            // Stored for the current thread before rethrowing, so code on the same thread can
            // later read the error code through getCurrent.
            UserLoginException.setCurrent(e);
            throw e;
        }
    }

    @Override
    protected Group[] getRoleSets() throws LoginException {
        return new Group[0];
    }

    @Override
    protected Principal getIdentity() {
        // Null before login runs, or when login threw before the identity was created.
        return identity;
    }
}
