/*
 * Local EJB home for TTS profiles that only looks up an existing profile by primary key, with JNDI
 * names for finding the home.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TtsProfileLocalHome extends EJBLocalHome
{

	String COMP_NAME = "java:comp/env/ejb/TtsProfileLocal";

	String JNDI_NAME = "ejb/five9/TtsProfileLocal";

	public TtsProfileLocal findByPrimaryKey(Long pk) throws FinderException;
}
