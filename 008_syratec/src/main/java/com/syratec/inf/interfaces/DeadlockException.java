package com.syratec.inf.interfaces;

import com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException;

/**
 * Thrown when a MySQL deadlock rolls back the transaction.
 */
public class DeadlockException extends UserLaunchException {

    /**
     * Keeps the MySQL rollback exception as the cause, so its details stay in the stack trace.
     */
    public DeadlockException(MySQLTransactionRollbackException sqlEx) {
        super("SQL deadlock detected", sqlEx);
    }

}
