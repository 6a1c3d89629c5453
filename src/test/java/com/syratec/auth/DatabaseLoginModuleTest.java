/*
 * Tests DatabaseLoginModule against a statically mocked DBCon whose statements remember the name
 * bound at index 1 and answer with a mocked user row or role rows, counting each query. The cases
 * cover a granted login with principals and a Roles group, refusal codes, the password-checked
 * login cache, and which expiry is reported first.
 */
package com.syratec.auth;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.DBCon;

import java.security.Principal;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class DatabaseLoginModuleTest {

    /**
     * The stubbed user row returns this hash, so only the password it is made from logs in.
     */
    private static final String HASH = AuthUtils.createPasswordHash("s3cret!");

    /** A user with the right password logs in and gets its roles in the "Roles" group. */
    @Test
    void userWithTheRightPasswordGetsIdentityAndRoles() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        try (MockedStatic<DBCon> db = database(queries)) {
            Subject subject = new Subject();
            DatabaseLoginModule module = module(subject, "jdoe@acme", "s3cret!", "0");

            // login only checks the credentials; in JAAS principals reach the subject in commit,
            // so both must succeed before the subject is read.
            assertTrue(module.login());
            assertTrue(module.commit());

            Set<String> names = new HashSet<String>();
            Set<String> roles = new HashSet<String>();
            for (Principal p : subject.getPrincipals()) {
                names.add(p.getName());
                // Roles are read only from the Group principal named Roles; the user name is
                // matched among all principal names.
                if (p instanceof Group && p.getName().equals("Roles")) {
                    for (Principal role : Collections.list(((Group) p).members())) {
                        roles.add(role.getName());
                    }
                }
            }
            assertTrue(names.contains("jdoe@acme"));
            assertEquals(new HashSet<String>(java.util.Arrays.asList("Agent", "Supervisor")), roles);
        }
    }

    /**
     * A wrong password, an unknown user and a missing password are refused, each with its own
     * error code.
     */
    @Test
    void wrongPasswordUnknownUserAndNoPasswordAreRefused() throws Exception {
        try (MockedStatic<DBCon> db = database(new AtomicInteger())) {
            assertEquals(UserLoginException.ErrorCode.INCORRECT_CREDENTIALS, refusal("jdoe@acme", "guess", "0"));
            // An unknown user gets the same code as a wrong password, since the user query returns
            // no row for it.
            assertEquals(UserLoginException.ErrorCode.INCORRECT_CREDENTIALS, refusal("nobody@acme", "s3cret!", "0"));
            assertEquals(UserLoginException.ErrorCode.NO_PASSWORD, refusal("jdoe@acme", "", "0"));
        }
    }

    /**
     * With a cache, a repeated login with the same password is granted without the database; a
     * different password goes to the database again and, when wrong, drops the cached login.
     */
    @Test
    void cachedLoginNeedsTheSamePassword() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        // A name unique to this run keeps any login cached by another test from matching this one.
        String user = "cache-" + System.nanoTime() + "@acme";
        try (MockedStatic<DBCon> db = database(queries, user)) {
            assertTrue(module(new Subject(), user, "s3cret!", "60000").login());
            int afterFirst = queries.get();
            assertTrue(module(new Subject(), user, "s3cret!", "60000").login());
            // An unchanged count shows the repeated login with the same password never queried the
            // database.
            assertEquals(afterFirst, queries.get());

            assertEquals(UserLoginException.ErrorCode.INCORRECT_CREDENTIALS, refusal(user, "guess", "60000"));
            int afterWrong = queries.get();
            assertTrue(afterWrong > afterFirst);
            assertTrue(module(new Subject(), user, "s3cret!", "60000").login());
            // The correct password now queries again, so the wrong attempt dropped the cached
            // login.
            assertTrue(queries.get() > afterWrong);
        }
    }

    private static UserLoginException.ErrorCode refusal(String user, String password, String cacheTimeout) {
        DatabaseLoginModule module = module(new Subject(), user, password, cacheTimeout);
        // assertThrows fails the test if login succeeds, and otherwise returns the exception whose
        // code is compared.
        return assertThrows(UserLoginException.class, module::login).getErrorCode();
    }

    private static DatabaseLoginModule module(Subject subject, final String user, final String password, String cacheTimeout) {
        // The handler casts by position, so it relies on the module passing the name callback
        // first and the password callback second.
        CallbackHandler handler = callbacks -> {
            ((NameCallback) callbacks[0]).setName(user);
            ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
        };
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("cacheTimeout", cacheTimeout);
        DatabaseLoginModule module = new DatabaseLoginModule();
        // Shared state is an empty map, and cacheTimeout is the only option; the tests pass 0 or
        // 60000.
        module.initialize(subject, handler, new HashMap<String, Object>(), options);
        return module;
    }

    private static MockedStatic<DBCon> database(AtomicInteger queries) throws Exception {
        return database(queries, "jdoe@acme");
    }

    /** The main database: one user with its password hash in domain 12, roles Agent and Supervisor. */
    private static MockedStatic<DBCon> database(final AtomicInteger queries, final String knownUser) throws Exception {
        MockedStatic<DBCon> db = mockStatic(DBCon.class);
        // Every getAppConnection call, whatever its argument, gets a new mocked connection with
        // freshly mocked statements.
        db.when(() -> DBCon.getAppConnection(anyBoolean())).thenAnswer(c -> {
            Connection connection = mock(Connection.class);
            when(connection.prepareStatement(anyString())).thenAnswer(p -> {
                // SQL containing role is answered with role rows, any other SQL with the user row.
                final boolean roles = p.getArgument(0).toString().contains("role");
                final String[] name = new String[1];
                PreparedStatement statement = mock(PreparedStatement.class);
                // Keeps the text bound at index 1 as the name checked against knownUser when the
                // query runs.
                org.mockito.Mockito.doAnswer(s -> {
                    name[0] = s.getArgument(1);
                    return null;
                }).when(statement).setString(org.mockito.ArgumentMatchers.eq(1), anyString());
                when(statement.executeQuery()).thenAnswer(q -> {
                    // Counts every executeQuery, which the cache test compares before and after
                    // logins.
                    queries.incrementAndGet();
                    return roles ? roles(knownUser.equals(name[0])) : user(knownUser.equals(name[0]));
                });
                return statement;
            });
            return connection;
        });
        return db;
    }

    private static ResultSet user(boolean found) throws Exception {
        ResultSet rs = mock(ResultSet.class);
        // next yields found and then false: one row for the known user, none otherwise.
        when(rs.next()).thenReturn(found, false);
        ResultSetMetaData meta = mock(ResultSetMetaData.class);
        // Three columns: 101 at index 1, the hash at 2 and 12 at 3, the domain the method comment
        // names.
        when(meta.getColumnCount()).thenReturn(3);
        when(rs.getMetaData()).thenReturn(meta);
        when(rs.getLong(1)).thenReturn(101L);
        when(rs.getString(2)).thenReturn(HASH);
        when(rs.getLong(3)).thenReturn(12L);
        return rs;
    }

    private static ResultSet roles(boolean found) throws Exception {
        ResultSet rs = mock(ResultSet.class);
        // For an unknown user the bare mock's next returns Mockito's default false, so no roles
        // are read.
        if (found) {
            when(rs.next()).thenReturn(true, true, false);
            when(rs.getString(1)).thenReturn("Agent", "Supervisor");
        }
        return rs;
    }

    @Test
    void expiredAccountIsRefusedBeforeExpiredPassword() {
        long now = System.currentTimeMillis();
        // Both expiry times lie 1000 ms before now; the account expiry, the fourth argument, is
        // reported rather than the password's.
        DatabaseLoginModule.UserInfo both = new DatabaseLoginModule.UserInfo(1L, "h", 5L, now - 1000, now - 1000);
        UserLoginException e = assertThrows(UserLoginException.class,
                () -> DatabaseLoginModule.checkExpiration("u", both, now));
        assertEquals(UserLoginException.ErrorCode.USER_EXPIRED, e.getErrorCode());

        // A fourth argument of 0 is not treated as an expired account, so only the expired
        // password time fails.
        DatabaseLoginModule.UserInfo pwd = new DatabaseLoginModule.UserInfo(1L, "h", 5L, 0L, now - 1000);
        e = assertThrows(UserLoginException.class, () -> DatabaseLoginModule.checkExpiration("u", pwd, now));
        assertEquals(UserLoginException.ErrorCode.PASSWORD_EXPIRED, e.getErrorCode());

        // An account expiry 1000 ms ahead and a null password expiry pass without an exception.
        DatabaseLoginModule.UserInfo valid = new DatabaseLoginModule.UserInfo(1L, "h", 5L, now + 1000, null);
        assertDoesNotThrow(() -> DatabaseLoginModule.checkExpiration("u", valid, now));
    }
}
