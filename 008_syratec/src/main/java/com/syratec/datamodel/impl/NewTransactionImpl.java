/*
 * Runs work in a fresh transaction that is independent of any outer one. begin suspends whatever
 * transaction the thread holds through TransactionUtils and starts a new one; end rolls back
 * unfinished work and then resumes the suspended transaction. commit, rollback, setRollbackOnly
 * and setTransactionTimeout act on the new transaction and require begin first. commit and
 * rollback neither clear started nor resume, so end or close must still be called to get the outer
 * transaction back. If starting fails, the outer transaction is resumed before the exception
 * leaves begin.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;

import javax.transaction.Status;

/**
 * Worker to start new transaction which doesn't depend on outer transaction even if it's started.
 */
public class NewTransactionImpl implements Transaction
{
    /** suspended transaction */
    private javax.transaction.Transaction suspendedTx = null;

    /** suspended transaction flag */
    private boolean suspended = false;

    /** started flag */
    private boolean started = false;

    /**
     * Resume suspended transaction (if needed).
     */
    private void resume()
    {
        // The flag, not suspendedTx, decides whether to resume, so the value returned by suspend
        // is handed back exactly once and then released.
        if( suspended )
        {
            suspended = false;
            TransactionUtils.resume( suspendedTx );
            suspendedTx = null;
        }
    }

    @Override
    public void begin()
    {
        if( started )
            throw new RuntimeException( "transaction already started" );

        // start new transaction
        suspendedTx = TransactionUtils.suspend();
        // Set before the new transaction begins so the catch blocks below can resume the outer
        // transaction if begin fails.
        suspended = true;
        try
        {
            TransactionUtils.begin();
        }
        catch( RuntimeException ex )
        {
            // resume suspended transaction in case of fatal errors
            resume();
            throw ex;
        }
        catch( Throwable ex )
        {
            // resume suspended transaction in case of fatal errors
            resume();
            // Checked throwables are wrapped so begin keeps an unchecked signature; runtime
            // exceptions above are rethrown unchanged.
            throw new RuntimeException( ex );
        }
        started = true;
    }

    @Override
    public void commit()
    {
        if( !started )
            throw new RuntimeException( "transaction not started" );

        // started stays set after commit, so getStatus still queries TransactionUtils and end
        // still runs its status check and the resume.
        TransactionUtils.commit();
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
            throw new RuntimeException( "transaction not started" );

        TransactionUtils.rollback();
    }

    @Override
    public void setRollbackOnly()
    {
        if( !started )
            throw new RuntimeException( "transaction not started" );

        TransactionUtils.setRollbackOnly();
    }

    @Override
    public void setTransactionTimeout( int t )
    {
        if( !started )
            throw new RuntimeException( "transaction not started" );

        TransactionUtils.setTransactionTimeout( t );
    }

    @Override
    public void end()
    {
        if( started )
        try
        {
            int tranStatus = getStatus();
            // A committed transaction fails this check and is left alone; an unfinished or
            // rolling-back one is rolled back before the outer one is resumed.
            if( tranStatus == Status.STATUS_ACTIVE || tranStatus == Status.STATUS_MARKED_ROLLBACK || tranStatus == Status.STATUS_ROLLEDBACK ||  tranStatus == Status.STATUS_ROLLING_BACK )
            {
                rollback();
            }
        }
        finally
        {
            // In finally so the outer transaction is resumed even if the status query or rollback
            // throws; started is cleared first so a second end does nothing.
            started = false;
            resume();
        }
    }

    @Override
    public void close()
    {
        end();
    }
}
