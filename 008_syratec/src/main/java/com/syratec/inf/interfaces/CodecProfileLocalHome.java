/*
 * EJB local home for codec profiles: creates one from a CodecProfileValue, finds all or one by
 * primary key, and also extends QLExecutor.
 */
package com.syratec.inf.interfaces;

import javax.ejb.FinderException;

public interface CodecProfileLocalHome extends javax.ejb.EJBLocalHome, com.syratec.inf.interfaces.QLExecutor {

	public static final java.lang.String COMP_NAME = "java:comp/env/ejb/CodecProfileLocal";
	public static final java.lang.String JNDI_NAME = "ejb/five9/CodecProfileLocal";

	/**
	 * Takes all of the profile's fields in one value object.
	 */
	CodecProfileLocal create(CodecProfileValue codecProfileValue) throws javax.ejb.CreateException;

	java.util.Collection findAll() throws FinderException;

	CodecProfileLocal findByPrimaryKey(java.lang.Long pk) throws FinderException;
}
