/*
 * Binds a transaction to one partition. begin switches the thread-local partition id in
 * EntityUtils to this object's partition, keeps the previous value, and then begins the wrapped
 * Transaction; getSession returns the current session for that partition. commit, rollback, end
 * and close first restore the kept partition id and then delegate, so the switch lasts only while
 * the transaction is open. setRollbackOnly, getStatus and setTransactionTimeout delegate without
 * touching the partition id.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.SessionTransaction;
import com.syratec.datamodel.Transaction;

import java.util.concurrent.atomic.AtomicReference;

import org.hibernate.Session;

/**
 * Partial implementation of session transaction
 */
public class SessionTransactionImpl implements SessionTransaction
{
    /** partition id */
    private final Long partitionId;

    /** transaction object */
    private final Transaction transaction;

    /** previously set partition id */
    private final AtomicReference<Long> oldPartitionId = new AtomicReference<>();


    /**
     * Create transaction object.
     *
     * @param partitionId
     *      partition id
     * @param transaction
     *      transaction object
     */
    public SessionTransactionImpl( long partitionId, Transaction transaction )
    {
        this.partitionId = partitionId;
        this.transaction = transaction;
    }

    @Override
    public Session getSession()
    {
        if( oldPartitionId == null )
        {
            throw new IllegalStateException( "Transaction isn't started" );
        }

        return EntityUtils.getCurrentSession( partitionId );
    }

    @Override
    public void begin()
    {
        // setPartitionIdLocal's return value is stored as the id to put back once the transaction
        // finishes; it is switched before the wrapped begin so work started there already sees
        // this partition.
        oldPartitionId.set( EntityUtils.setPartitionIdLocal( partitionId ) );
        transaction.begin();
    }

    @Override
    public void commit()
    {
        // Restored before delegating, so the caller's partition id is back even if the commit
        // throws.
        restorePartitionIdLocal();
        transaction.commit();
    }

    @Override
    public void rollback()
    {
        restorePartitionIdLocal();
        transaction.rollback();
    }

    @Override
    public void setRollbackOnly()
    {
        transaction.setRollbackOnly();
    }

    @Override
    public int getStatus()
    {
        return transaction.getStatus();
    }

    @Override
    public void setTransactionTimeout( int t )
    {
        transaction.setTransactionTimeout( t );
    }

    @Override
    public void end()
    {
        restorePartitionIdLocal();
        transaction.end();
    }

    @Override
    public void close()
    {
        restorePartitionIdLocal();
        transaction.close();
    }

    /**
     * Restores previous setPartitionIdLocal when transaction is completed.
     */
    private void restorePartitionIdLocal()
    {
        // Before begin the reference holds null, so restoring at that point sets the partition id
        // to null; calling both commit and end restores the same value twice.
        EntityUtils.setPartitionIdLocal( oldPartitionId.get() );
    }
}
