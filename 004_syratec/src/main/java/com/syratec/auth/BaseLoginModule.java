package com.syratec.auth;

import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.jboss.security.auth.spi.AbstractServerLoginModule;

/**
 * Base of the login modules that read the application (main) database: its connection, and the
 * suspension of the caller's transaction while the module's queries run.
 */
public abstract class BaseLoginModule extends AbstractServerLoginModule {

    /**
     * The useMainRWDS option name: true reads the read-write pool of the main database, false
     * (default) its read-only pool.
     */
    private static final String USE_MAIN_RW_DS = "useMainRWDS";

    private static final String TRANSACTION_MANAGER_JNDI_NAME = "java:/TransactionManager";

    private static final String[] ALL_VALID_OPTIONS = {
            USE_MAIN_RW_DS
    };

    private boolean useMainRWDS;

    private TransactionManager transactionManager;

    private Transaction suspendedTx;

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map<String, ?> sharedState, Map<String, ?> options) {
        // Registered before super.initialize, so the option counts as valid when the options are
        // checked there.
        addValidOptions(ALL_VALID_OPTIONS);
        super.initialize(subject, callbackHandler, sharedState, options);

        Object tmp = options.get(USE_MAIN_RW_DS);
        // A missing option, or any value other than "true" (in any case), gives false.
        useMainRWDS = tmp != null && Boolean.parseBoolean(tmp.toString());
    }

    protected boolean useMainRWDS() {
        return useMainRWDS;
    }

    protected Connection getAppConnection() throws NamingException, SQLException {
        return DBCon.getAppConnection(useMainRWDS);
    }

    /**
     * Suspends the transaction of the calling thread, if there is one, until {@link #resumeTx()}.
     * Without a transaction manager in JNDI there is nothing to suspend.
     */
    protected void suspendTx() {
        // Cleared first, so a failed lookup or suspend leaves nothing for resumeTx to resume.
        suspendedTx = null;
        try {
            if (transactionManager == null) {
                // Looked up once and kept for later calls.
                transactionManager = (TransactionManager) new InitialContext().lookup(TRANSACTION_MANAGER_JNDI_NAME);
            }
            // suspend() returns null when the thread has no transaction; resumeTx then does
            // nothing.
            suspendedTx = transactionManager.suspend();
        } catch (NamingException e) {
            // Without a transaction manager, the queries run in the caller's context. This is
            // logged at trace level only.
            log.tracef("No transaction manager: %s", e.getMessage());
        } catch (SystemException e) {
            log.warn("Unable to suspend transaction", e);
        }
    }

    /**
     * Resumes what suspendTx suspended. Until it runs, the caller's transaction stays detached
     * from this thread.
     */
    protected void resumeTx() {
        Transaction tx = suspendedTx;
        // Cleared before resuming, so a second call does nothing.
        suspendedTx = null;
        if (tx == null) {
            return;
        }
        try {
            transactionManager.resume(tx);
        } catch (Exception e) {
            log.error("Unable to resume transaction", e);
        }
    }
}
