/*
 * Wraps the thread's JTA transaction from TransactionUtils so a caller can either join a
 * transaction that is already running or own a new one. begin records whether a transaction was
 * already active. If none was, this object starts the transaction and later commits or rolls it
 * back itself. If one was, commit leaves it alone and rollback only marks it rollback-only. The
 * started flag requires begin before commit, rollback, setRollbackOnly and setTransactionTimeout,
 * and end or close rolls back work that was never finished.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;

import javax.transaction.Status;

/**
 * Partial implementation of joinable transactions
 */
public class JoinableTransactionImpl
    implements Transaction
{
    /** managed transaction flag */
    private boolean managedTx = false;

    /** started flag */
    private boolean started = false;

    @Override
    public void begin()
    {
        if( started )
        {
            throw new IllegalStateException( "Unable to begin transaction - the transaction is already in progress" );
        }

        // already in user's transaction or doing him a favor and starting it?
        managedTx = !TransactionUtils.isInTransaction();

        // managedTx is true only when no transaction was active at begin; only then does this
        // object own the transaction's start and finish.
        if( managedTx )
            TransactionUtils.begin();

        started = true;
    }

    @Override
    public void commit()
    {
        if( !started )
            throw new IllegalStateException( "Unable to commit transaction - the transaction is not started" );

        if( managedTx )
            TransactionUtils.commit();

        // Clearing the flag lets the same object be begun again and makes getStatus report
        // STATUS_NO_TRANSACTION; for a joined transaction the outer one keeps running.
        started = false;
    }

    @Override
    public int getStatus()
    {
        return started ? TransactionUtils.getStatus() : javax.transaction.Status.STATUS_NO_TRANSACTION;
    }

    @Override
    public void rollback()
    {
        if( !started )
            throw new IllegalStateException( "Unable to rollback transaction - the transaction is not started" );

        // A joined outer transaction is not rolled back here, only marked, so it ends in rollback
        // under the control of whoever began it.
        if( managedTx )
            TransactionUtils.rollback();
        else
            TransactionUtils.setRollbackOnly();

        started = false;
    }

    @Override
    public void setRollbackOnly()
    {
        if( !started )
            throw new IllegalStateException( "Unable to set rollbackOnly on transaction - the transaction is not started" );

        TransactionUtils.setRollbackOnly();
    }

    @Override
    public void setTransactionTimeout( int t )
    {
        if( !started )
            throw new IllegalStateException( "Unable to set transaction timeout - the transaction is not started" );

        TransactionUtils.setTransactionTimeout( t );
    }

    /**
     * Checks if the transaction is managed (is this object responsible for starting/closing the transaction).
     *
     * @return
     *      managed transaction flag
     */
    public boolean isManaged()
    {
        return managedTx;
    }

    @Override
    public void end()
    {
        if( started )
        {
            // Open, marked or rolling-back transactions are rolled back, e.g. begin followed by
            // end with no commit; for a joined transaction that only marks the outer one
            // rollback-only. Any other status just clears the flag.
            int tranStatus = getStatus();
            if( tranStatus == Status.STATUS_ACTIVE || tranStatus == Status.STATUS_MARKED_ROLLBACK || tranStatus == Status.STATUS_ROLLEDBACK ||  tranStatus == Status.STATUS_ROLLING_BACK )
            {
                rollback();
            }
            started = false;
        }
    }

    @Override
    public void close()
    {
        // Closing behaves exactly as end, so uncommitted work is rolled back.
        end();
    }
}
