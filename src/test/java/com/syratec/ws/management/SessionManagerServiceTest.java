/*
 * Subclasses SessionManagerService with minimal session, attribute and VCC context types, and puts
 * a Mockito mock of DomainWSLimitLocalHome into the LocalHomes cache overlay so the domain access
 * flag and stored call limits come from the test. The tests check the one-session-per-user rule
 * across clients, refusal of a domain whose access is off, and per-domain call counting against a
 * stored limit. Each test builds its own Manager, while the mock is reinstalled around every test.
 */
package com.syratec.ws.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainWSLimitLocal;
import com.syratec.inf.interfaces.DomainWSLimitLocalHome;
import com.syratec.ws.constants.WsService;
import com.syratec.ws.exceptions.ServiceUnavailableException;
import com.syratec.ws.exceptions.SessionClosedException;
import com.syratec.ws.exceptions.UserAlreadyLoggedInException;
import com.syratec.ws.management.cause.SessionCloseCause;
import com.syratec.ws.management.limits.OperationType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SessionManagerServiceTest {

    /**
     * The newer attributes replace the older ones whole.
     */
    static class Attrs implements SessionAttributes<Attrs> {
        @Override
        public Attrs update(Attrs newer) {
            return newer;
        }
    }

    static class TestSession implements Session {
        final String id;
        /**
         * Every close cause is recorded, so a test can count how often a session was closed.
         */
        final List<SessionCloseCause> closed = new ArrayList<>();

        TestSession(String id) {
            this.id = id;
        }

        @Override
        public String getSessionId() {
            return id;
        }

        @Override
        public void close(SessionCloseCause cause) {
            closed.add(cause);
        }
    }

    /**
     * Domain 31 matches loadDomainId and the id the mocked limits home is stubbed for.
     */
    static class Context implements VccSessionContext<String> {
        @Override public String getVccSession() { return "vcc"; }
        @Override public long getDomainId() { return 31L; }
        @Override public void ping() { }
        @Override public void close() { }
    }

    static class Manager extends SessionManagerService<TestSession, Attrs, Context> {
        /**
         * Counts createSession calls over all holders of this manager, so a test can prove no
         * session was built.
         */
        int created;

        @Override
        protected WsService service() {
            return WsService.WS_R13_REST_ADMIN;
        }

        @Override
        protected String getAppVersion() {
            return "13.0.6@13.0.6";
        }

        @Override
        protected SessionHolder<TestSession, Attrs, Context> createSessionHolder(String userName,
                CallCounterObtainer callCounterObtainer, Attrs sessionAttributes) {
            return new SessionHolder<TestSession, Attrs, Context>(userName, callCounterObtainer, sessionAttributes) {
                @Override
                protected Context createVccContext(SessionParams<TestSession, Attrs> params) {
                    return new Context();
                }

                @Override
                protected TestSession createSession(Context vccContext, SessionParams<TestSession, Attrs> params) {
                    // Session ids are the user name plus the running count, e.g. the first session
                    // of jdoe is "jdoe-1".
                    return new TestSession(userName + "-" + (++created));
                }

                @Override
                protected long loadDomainId() {
                    return 31L;
                }
            };
        }
    }

    /**
     * Unstubbed calls on this mock give Mockito's defaults, so find returns null for any limit key
     * a test has not stubbed.
     */
    final DomainWSLimitLocalHome limitsHome = mock(DomainWSLimitLocalHome.class);

    @BeforeEach
    void putLimitsHome() {
        // Installed before each test so lookups of DomainWSLimitLocalHome reach the mock; the
        // overlay is cleared after each test so no stubbing leaks.
        LocalHomes.addToCacheOverlay(limitsHome, false, DomainWSLimitLocalHome.class);
        // Access is on by default; the refusal test stubs it off before building its manager.
        when(limitsHome.isWsAccessAllowed(31L)).thenReturn(true);
    }

    @AfterEach
    void dropLimitsHome() {
        LocalHomes.clearCacheOverlay();
    }

    @Test
    void oneSessionPerUserAndClientUntilClosed() throws Exception {
        Manager manager = new Manager();
        TestSession first = manager.getSession("jdoe", "client-a");
        // The same user and client get back the very same session, and no second one is built.
        assertSame(first, manager.getSession("jdoe", "client-a"));
        assertEquals("jdoe-1", manager.getActiveSessionId("jdoe"));
        // While jdoe is logged in from client-a, a login from another client is refused rather
        // than taking over.
        assertThrows(UserAlreadyLoggedInException.class, () -> manager.getSession("jdoe", "client-b"));

        // Closing under a client that does not own the session leaves it open.
        manager.closeSession("jdoe", "client-b");
        assertTrue(first.closed.isEmpty());
        manager.closeSession("jdoe", "client-a");
        assertEquals(1, first.closed.size());
        // Once client-a's session is closed, client-b may log in and gets a new session, "jdoe-2".
        TestSession second = manager.getSession("jdoe", "client-b");
        assertNotSame(first, second);
        assertEquals(31L, manager.getDomainId("jdoe", "client-b"));
    }

    @Test
    void countersOfTheUsersDomainShowTheCountedCalls() throws Exception {
        Manager manager = new Manager();
        // register counts one QUERY on the holder of domain 31, and getCountersState for jdoe
        // reaches that same holder, so the entry under key 60 reports a count of 1.
        assertTrue(manager.getDomainCountersHolder(31L).register(OperationType.QUERY));
        long queriesThisMinute = manager.getCountersState("jdoe").get(60L).stream()
                .filter(s -> s.getOperationType() == OperationType.QUERY).findFirst().get().getCount();
        assertEquals(1L, queriesThisMinute);
    }

    @Test
    void sessionOfADomainWhoseAccessIsOffIsRefused() {
        when(limitsHome.isWsAccessAllowed(31L)).thenReturn(false);
        Manager manager = new Manager();
        // The refusal comes before createSession, so the counter stays 0 and no active session id
        // is left for the user.
        assertThrows(SessionClosedException.class, () -> manager.getSession("jdoe", null, "client-a"));
        assertEquals(0, manager.created);
        assertNull(manager.getActiveSessionId("jdoe"));
    }

    @Test
    void callsOverTheDomainsStoredLimitAreRefused() throws Exception {
        DomainWSLimitLocal oneQueryAMinute = mock(DomainWSLimitLocal.class);
        when(oneQueryAMinute.getValue()).thenReturn(1);
        // Only the limit stored under "@QUERY.60" is stubbed, with value 1: the first QUERY call
        // fits, the second goes over and is refused.
        when(limitsHome.find(31L, "@QUERY.60")).thenReturn(oneQueryAMinute);
        Manager manager = new Manager();
        manager.getSession("jdoe", null, "client-a");
        // printSession hands back the user's holder so calls can be registered on it directly.
        SessionHolder<TestSession, Attrs, Context> holder = manager.printSession("jdoe");
        holder.registerCall(OperationType.QUERY);
        assertThrows(ServiceUnavailableException.class, () -> holder.registerCall(OperationType.QUERY));
    }
}
