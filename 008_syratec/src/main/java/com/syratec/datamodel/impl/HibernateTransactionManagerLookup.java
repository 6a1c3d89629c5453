/*
 * Supplies Hibernate with the JTA transaction manager held by TransactionUtils and ignores the
 * passed properties. It reports no UserTransaction name, and it uses each Transaction object
 * itself as its identifier, so Hibernate keys per-transaction state on that object.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.TransactionUtils;

import java.util.Properties;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.hibernate.HibernateException;
import org.hibernate.transaction.TransactionManagerLookup;

/**
 * Hibernate transaction manager lookup
 */
public class HibernateTransactionManagerLookup
    implements TransactionManagerLookup
{
    @Override
    public TransactionManager getTransactionManager( Properties props )
        throws
        HibernateException
    {
        return TransactionUtils.getTransactionManager();
    }

    @Override
    public String getUserTransactionName()
    {
        return null;
    }

    @Override
    public Object getTransactionIdentifier( Transaction transaction )
    {
        return transaction;
    }
}
