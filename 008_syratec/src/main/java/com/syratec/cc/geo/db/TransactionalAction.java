/*
 * Callback that a TransactionalInvoker runs inside a transaction on a target.
 */
package com.syratec.cc.geo.db;

@SuppressWarnings("UnusedDeclaration")
public interface TransactionalAction<T, R> {
    public static Void NOTHING = null;

    R doInTransaction(T target) throws Exception;
}
