package com.syratec.datamodel;

/**
 * Wraps one transaction scope. It is AutoCloseable so it can be used in try-with-resources.
 */
public interface Transaction extends AutoCloseable {
    public void begin();

    public void commit();

    public void rollback();
    
    public void setRollbackOnly();

    public int getStatus();

    public void setTransactionTimeout(int seconds);

    /**
     * Terminates a transaction.
     */
    public void end();

    /**
     * Closes the transaction.  This can be used with try-with-resources.
     */
    @Override
    public void close();
}
