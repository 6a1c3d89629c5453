/*
 * Local home for SBCEntityTrunkGroupLocal: it creates a trunk group with its recorder settings and
 * owner, finds one by primary key or by owner id plus name, and runs queries through QLExecutor.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface SBCEntityTrunkGroupLocalHome extends javax.ejb.EJBLocalHome, QLExecutor {

	public static final String COMP_NAME =
		"java:comp/env/ejb/SBCEntityTrunkGroupLocal";

	public static final String JNDI_NAME =
		"ejb/five9/SBCEntityTrunkGroupLocal";

	/**
	 * The SBC entity id comes first and the name second, and a trunk group is looked up by that
	 * pair.
	 */
	public SBCEntityTrunkGroupLocal findByNameAndSbcId(java.lang.Long sbcEntityId, java.lang.String argName) throws FinderException;

	/**
	 * Port and transport are primitive ints and cannot be null, and the last parameter takes the
	 * owning bean despite its Id suffix.
	 */
	public SBCEntityTrunkGroupLocal create (java.lang.String argName, java.lang.String argRecorderAddress, int argRecorderPort, int argRecorderTransport, com.syratec.inf.interfaces.SBCEntityLocal argSBCEntityId) throws CreateException; 
	public SBCEntityTrunkGroupLocal findByPrimaryKey (java.lang.Long argPK) throws FinderException;
}
