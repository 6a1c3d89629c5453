/*
 * Makes Hibernate's JTA transaction factory use the UserTransaction that TransactionUtils returns
 * whenever it needs one.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.TransactionUtils;

import javax.transaction.UserTransaction;

import org.hibernate.transaction.JTATransactionFactory;

public class HibernateTransactionFactory extends
		JTATransactionFactory
{
	@Override
	protected UserTransaction getUserTransaction()
	{
		return TransactionUtils.getUserTransaction();
	}
}
