/*
 * Static helpers over the application server's JTA objects. The UserTransaction and
 * TransactionManager are looked up once through AppServerUtils and cached in volatile static
 * fields. Every wrapper goes through those getters and turns any exception into a RuntimeException
 * naming the failed operation. The factory methods build joinable or new Transaction objects and,
 * given a partId, wrap them in a SessionTransactionImpl. The get forms return an unstarted object
 * and the begin forms call begin() first; either way the caller must end it, for example with
 * try-with-resources, since Transaction is AutoCloseable.
 */
package com.syratec.datamodel;

import com.syratec.datamodel.impl.JoinableTransactionImpl;
import com.syratec.datamodel.impl.NewTransactionImpl;
import com.syratec.datamodel.impl.SessionTransactionImpl;
import com.syratec.settings.AppServerUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.transaction.Status;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

public class TransactionUtils {
	private TransactionUtils() {
	}

    /**
     * Single shared instance returned by get(), for callers that need an object rather than static
     * calls, such as beginJoinableTransactionThis.
     */
    private static final TransactionUtils INSTANCE = new TransactionUtils();

    public static TransactionUtils get() {
        return INSTANCE;
    }

    /**
     * Double-checked locking: once the field is set, the volatile read skips the lock. The second
     * null check under the lock keeps two threads from both doing the lookup. If the lookup
     * returns null, the field stays null and the next call tries again.
     */
    private static volatile UserTransaction userTx = null;
    private static Lock userTxInitLock = new ReentrantLock();
    /**
     * Same lazy pattern with its own lock, so setting up one object never blocks the other.
     */
    private static volatile TransactionManager txMgr = null;
    private static Lock txMgrInitLock = new ReentrantLock();
    
    public static UserTransaction getUserTransaction() {
    	if(userTx == null) {
    		userTxInitLock.lock();
    		try {
    			if(userTx == null) {
    		    	userTx = AppServerUtils.getInstance().getUserTransaction();
    			}
    		} finally {
    			userTxInitLock.unlock();
    		}
    	}
    	
    	return userTx;
    }
    
    public static TransactionManager getTransactionManager() {
    	if(txMgr == null) {
    		txMgrInitLock.lock();
    		try {
    			if(txMgr == null) {
    		    	txMgr = AppServerUtils.getInstance().getTransactionManager();
    			}
    		} finally {
    			txMgrInitLock.unlock();
    		}
    	}
    	
    	return txMgr;
    }

    /**
     * JTA begin on a thread that already has a transaction fails with NotSupportedException when
     * the manager cannot nest. That failure surfaces here as the wrapped RuntimeException.
     */
    public static void begin() {
        try {
            getUserTransaction().begin();
        } catch(Exception e) {
            throw new RuntimeException("Unable to begin JTA transaction", e);
        }
    }

    public static void commit() {
        try {
            getUserTransaction().commit();
        } catch(Exception e) {
            throw new RuntimeException("Unable to commit current JTA transaction", e);
        }
    }

    public static void rollback() {
        try {
            getUserTransaction().rollback();
        } catch(Exception e) {
            throw new RuntimeException("Unable to rollback current JTA transaction", e);
        }
    }

    public static void setRollbackOnly() {
        try {
            getUserTransaction().setRollbackOnly();
        } catch(Exception e) {
            throw new RuntimeException("Unable to setRollbckOnly on current JTA transaction", e);
        }
    }

    public static int getStatus() {
        try {
            return getUserTransaction().getStatus();
        } catch(Exception e) {
            throw new RuntimeException("Unable to getStatus of current JTA transaction", e);
        }
    }

    /**
     * Any status except STATUS_NO_TRANSACTION counts, so a transaction already marked
     * rollback-only (STATUS_MARKED_ROLLBACK) still returns true.
     */
    public static boolean isInTransaction() {
        int status = getStatus();
        return status != Status.STATUS_NO_TRANSACTION;
    }
    
    public static void setTransactionTimeout(int seconds) {
        try {
            getUserTransaction().setTransactionTimeout(seconds);
        } catch(Exception e) {
            throw new RuntimeException("Unable to setTransactionTimeout(" + seconds + ") on current JTA transaction", e);
        }
    }

    /**
     * Detaches the thread's current transaction through the TransactionManager. The returned
     * object must be passed to resume() to reattach it. JTA returns null when no transaction is
     * active.
     */
    public static javax.transaction.Transaction suspend() {
        try {
            return getTransactionManager().suspend();
        } catch(Exception e) {
            throw new RuntimeException("Unable to suspend current JTA transaction", e);
        }
    }

    public static void resume(javax.transaction.Transaction trans) {
        try {
            getTransactionManager().resume(trans);
        } catch(Exception e) {
            throw new RuntimeException("Unable to resume JTA transaction: " + trans, e);
        }
    }

    
    
    
    public static Transaction getJoinableTransaction() {
    	return new JoinableTransactionImpl();
    }
    
    /**
     * Instance form of beginJoinableTransaction with the same result.
     */
    public Transaction beginJoinableTransactionThis() {    
        return beginJoinableTransaction();
    }
    public static Transaction beginJoinableTransaction() {    
        Transaction trans = getJoinableTransaction();
        trans.begin();
        return trans;
    }

    
    
    
    public static Transaction getNewTransaction() {
    	return new NewTransactionImpl();
    }
    
    public static Transaction beginNewTransaction() {
        Transaction trans = getNewTransaction();
        trans.begin();
        return trans;
    }


    
    
    
    /**
     * The partId overloads wrap the matching plain Transaction in a SessionTransactionImpl. Like
     * their plain counterparts, the get form returns the wrapper unstarted and the begin form
     * starts it.
     */
    public static com.syratec.datamodel.SessionTransaction getJoinableTransaction(long partId) {
        return new SessionTransactionImpl(partId, getJoinableTransaction());
    }

    public static com.syratec.datamodel.SessionTransaction beginJoinableTransaction(long partId) {    
        com.syratec.datamodel.SessionTransaction trans = getJoinableTransaction(partId);
        trans.begin();
        return trans;
    }

    public static com.syratec.datamodel.SessionTransaction getNewTransaction(long partId) {
        return new SessionTransactionImpl(partId, getNewTransaction());
    }

    public static com.syratec.datamodel.SessionTransaction beginNewTransaction(long partId) {
        com.syratec.datamodel.SessionTransaction trans = getNewTransaction(partId);
        trans.begin();
        return trans;
    }
}
