package com.syratec.datamodel.impl;

import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.util.Pair;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.UserTransaction;

import org.hibernate.Query;
import org.hibernate.Session;
import org.jboss.logging.Logger;

/**
 * 
 *
 * Base class for implementing Entity bean business object, provides basic functionality implementation common for all
 * entity business objects
 *
 *
 * @param  <ID> type of the id used in public interface of bean
 */
public abstract  class EntityObject<ID extends Serializable> {
    
	
	private Long  partitionId = null;
	
	
	
	
	/**
	 * Returns partitionID.
	 * @return partition ID
	 */
	final public Long getPartitionId() {
		return partitionId;
	}
	
	 /**
     * Flushes cached state to the database. 
     * @see org.hibernate.Session#flush()
	*/
	public void flush() {
		getCurrentSession().flush();
	}

	
	
	
	final  void setPartitionId(Long partitionId) 
	{
		this.partitionId = partitionId;
	}
	

	/**
     * @return current hibernate session.
     */
	protected final Session getCurrentSession() 
	{
		// The session is chosen by partitionId, so setPartitionId must be called before any
		// session-based method. Until then the id is null.
		return EntityUtils.getCurrentSession(partitionId);
	}
   
	protected  <T> T loadEntity(Class<T> entityClass, Serializable realPrimaryKey) 
	{
		// Session.load may return an uninitialized proxy, and a missing row shows up only when the
		// proxy is first used.
		return (T) getCurrentSession().load(entityClass,realPrimaryKey);
	}
   
    protected Query getNamedQuery(String queryName) { return getCurrentSession().getNamedQuery(queryName); }

	/** 
	 * @return initialized Log instance for this entity bean child.
	 */
	abstract protected Logger getLogger();
	
	/**
	 * Transforms public primary key into real primary key, used for loading entities:
	 * One should override this method to modify real primary key as needed.
	 * Default behaviour returns real primary key as is.
	 * @param primaryKey public primary key
	 * @return real primary key of type Serializable suitable to be used with Hibernate
	 */
	protected Serializable getRealPrimaryKey(ID primaryKey)	{
		// The default passes the public key through unchanged, so ID must itself be usable as the
		// Hibernate identifier unless this is overridden.
		return primaryKey;
	}
	
	/**
	 * Implements logic handling JTA transaction begin: begins JTA transaction if it  
	 * not started yet. Returns <code>Pair</code> object consisting of <code>UserTransaction</code> instance associated with current thread and <code>Boolean</code> flag indicating if transaction is beginned by this method (in this case returned flag is <code>true</code>)
	 * Throws EJBException if system error occured when joining with JTA transaction 
	 * 
	 * @return <code>Pair</code> object consisting of  <code>UserTransaction</code> and <code>Boolean</code> - mangedTx flag
	 * @exception javax.ejb.EJBException if JTA error occured
	 */
	protected Pair<UserTransaction, Boolean> joinTransaction() throws EJBException 	{
		Logger  log = getLogger();
		UserTransaction   tx;
		boolean  managedTx;
	
		try {
			tx = TransactionUtils.getUserTransaction();
			// managedTx is true only when no transaction is active yet. The caller must then
			// commit, or call processException with the same flag, so that the transaction begun
			// here is ended.
			managedTx = !TransactionUtils.isInTransaction();
			
			if (managedTx) {
				if ( getLogger().isDebugEnabled() ) {
					log.debug("----- BEGIN JTA transaction -----");
				}
				tx.begin();
			} else {
				if ( log.isDebugEnabled() ) {
					log.debug("----- JOIN TO CURRENT JTA transaction -----");
				}
			}
		} catch (Exception e) {
			log.error("Exception when joining transaction",e);
			throw new EJBException("Unable to join transaction",e);
		}
		
		// The flag tells the caller whether this invocation owns the transaction and must end it.
		return  new Pair<UserTransaction, Boolean>(tx, Boolean.valueOf(managedTx));
	}
	
	
	/**
	 * Implements logic committing JTA transaction
	 * Throws EJBException if system error occured when commiting JTA transaction 
	 * 
	 * @param tx {@link UserTransaction} instance associated with JTA transaction we are good to commit 
	 * @exception javax.ejb.EJBException if JTA error occured
	 */
	protected void commitTransaction(UserTransaction tx) throws EJBException 	{
		Logger  log = getLogger();
		
		if ( log.isDebugEnabled() ) {
			log.debug("----- COMMIT JTA transaction -----");
		}
		try {
			// Used only for transactions this object began; joined transactions are left for their
			// owner to commit.
			tx.commit();
		} catch (Exception ce) {
			log.error("Exception when committing transaction",ce);
			throw new EJBException("Unable to commit transaction",ce);
		}

	}
	
	/**
	 * Implements logic processing exception occured on bean method invocation: performs object state actions and
	 * returns exception that should be really thrown by bean method. 
	 * If exception occured during method invocation and it is not application defined, JTA transaction is rolled back
	 * if <code>managedTx</code> is <code>true</code>, otherwise it is marked as rollbackOnly.
	 * 
	 * @param e  exception occured during method invocation
	 * @param method processed invoked
	 * @param tx {@link UserTransaction} instance associated with transaction exception occured in
	 * @param managedTx  <code>true</code> if the transaction was begun for this invocation, <code>false</code> if it was joined
	 * @return exception that bean methods should throw
	 */
	@SuppressWarnings({ "finally" })
	
	
	protected Throwable processException(Throwable e, Method method, UserTransaction tx, boolean managedTx) 	{
		
		// Unwraps only one level of InvocationTargetException; any deeper wrapping is left as is
		// and then checked against the method's declared exceptions.
		Throwable  cause =  e;
		
		if (cause instanceof InvocationTargetException)
		{
			InvocationTargetException ite = (InvocationTargetException)cause;
			
			if (ite.getTargetException() != null) cause = ite.getTargetException(); // process real target exception
		}
			
		Logger  log = getLogger();
		boolean appDefinedException = false;

		/* 
		 * IF exception is declared in throws clause in interface use is FREE to any action 
		 */
		for (Class<?> exClass : method.getExceptionTypes()) {
			if (exClass.isInstance(cause))
			{
				appDefinedException = true;
				break;
			}
		}
		
		if ( appDefinedException ) {
			
			if ( log.isDebugEnabled() ) {
				log.debug("Exception "+cause.getClass().getName()+" is application defined exception");
			}
			
			// When this invocation began the transaction, a declared exception still commits the
			// work done so far, before the exception reaches the caller.
			if (managedTx) {
				// committing JTA transaction

				if ( log.isDebugEnabled() ) {
					log.debug("----- COMMIT JTA transaction -----");
				}
				
				try {
					tx.commit();
				} catch (Exception ce) {
					log.error("Exception when committing transaction",ce);
					log.error("Original app exception that is caused commit",cause);

					cause = new EJBException("Unable to commit transaction",ce);
					// A failed commit turns the declared exception into an EJBException and drops
					// into the rollback branch below, which then wraps it as
					// TransactionRolledbackLocalException.
					appDefinedException = false;  // rethrow exception as EJBExcetption if transaction commit failed
				}
			}
		}
		
		if ( !appDefinedException) {
		    // Wrong database version failures are logged as warnings, not errors, and reported
		    // with the fixed message "WrongDBVersion" so the original cause is not passed on.
		    boolean isWrongDBVersion = DBCon.isCausedByWrongDbVersionException(cause);
			/*
			 * IF not application defined exception we have to throw javax.ejb.TransactionRolledbackLocalException 
	         * from the public interface to denote the invoker that exception was occured and processed
			 */
			if (managedTx)   {
				// rollbacking JTA transaction
				if ( !(cause instanceof TransactionRolledbackLocalException) ) {
					if (isWrongDBVersion) {
						log.warn("Trying to access wrong DB version when executing method \""+method+"\", transaction will be rolled-back");							
					} else {
						log.error("Exception when executing method \""+method+"\", transaction will be rolled-back",cause);
					}
				}
				
				if ( log.isDebugEnabled() ) {
					log.debug("----- ROLLBACK JTA transaction -----");
				}
				
				try {
					// Rollback failures are only logged, so the invoker always gets the wrapped
					// exception and not the rollback error.
					tx.rollback();
				} catch (Exception re) {
					log.error("Exception when rolling back transaction",re);
				}

				if (isWrongDBVersion) {
					cause = new TransactionRolledbackLocalException("WrongDBVersion");
				} else {
					// The original cause is reduced to its class name and message, for example
					// IllegalStateException("bad") gives "Caused by
					// java.lang.IllegalStateException(\"bad\")". A null message gives empty
					// parentheses.
					cause = new TransactionRolledbackLocalException("Caused by "+cause.getClass().getName() + '('
							+ (cause.getMessage()!=null?('"'+cause.getMessage()+'"'):"")+')'
							);
				}
			} else  if ( !(cause instanceof TransactionRolledbackLocalException) ) {
				// making current JTA transaction rollbackOnly
				if (isWrongDBVersion) {
					log.warn("Trying to access wrong DB version when executing method \""+method+"\", transaction will be rolled-back");							
				} else {
					log.error("Exception when executing method \""+method+"\", transaction will be rolled-back",cause);
				}
				
				if ( log.isDebugEnabled() ) {
					log.debug("----- MARK AS ROLLBACK-ONLY CURRENT JTA transaction -----");
				}
				
				try {
					tx.setRollbackOnly();
				} catch (Exception re) {
					log.error("Exception when marking current transaction as rollbackOnly",re);
				}
				
				if (isWrongDBVersion) {
					cause = new TransactionRolledbackLocalException("WrongDBVersion");
				} else {
					cause = new TransactionRolledbackLocalException("Caused by "+cause.getClass().getName() + '('
							+ (cause.getMessage()!=null?('"'+cause.getMessage()+'"'):"")+')'
							);
				}
			}
		}
		
		return cause;
	}

	protected void removeEntity(Object e) {
		getCurrentSession().delete(e);
	}
	
}
