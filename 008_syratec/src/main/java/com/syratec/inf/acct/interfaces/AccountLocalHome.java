package com.syratec.inf.acct.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/*
 *
 * Home interface for Enterprise Bean: Account
 */
public interface AccountLocalHome extends javax.ejb.EJBLocalHome
{ 
	public final String COMP_NAME = "java:comp/env/ejb/AccountLocal";
	public final String JNDI_NAME = "ejb/five9/AccountLocal";

	/**
	 * Accounts are created from a billing day only; other fields are set afterwards.
	 */
	public AccountLocal create( int billDay ) throws CreateException;

	/**
	 * An account with the given id and opening time, as a relocated domain brings it along.
	 */
	public AccountLocal create( Long id, long opened, int billDay ) throws CreateException;
					
	public Collection findAll() throws FinderException;

	public AccountLocal findByPrimaryKey( Long id ) throws FinderException;

	/**
	 * Looks up by account number, the "num" field, not by primary key.
	 */
	public AccountLocal findByNum( String acctNum ) throws FinderException;
}
