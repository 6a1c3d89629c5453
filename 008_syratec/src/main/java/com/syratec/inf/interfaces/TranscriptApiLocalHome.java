/*
 * Local EJB home for transcript API entities. It creates one from a Verint environment, a URL and
 * a note, and finds entities by primary key, by Verint environment id, or by URL within one
 * environment.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TranscriptApiLocalHome extends EJBLocalHome, QLExecutor {

	public static final String COMP_NAME = "java:comp/env/ejb/TranscriptApiLocal";
    public static final String JNDI_NAME = "ejb/five9/TranscriptApiLocal";

    public TranscriptApiLocal create( VerintEnvLocal verintEnv, String url, String note ) throws CreateException;

    public TranscriptApiLocal findByUrlVerintId( String url, Long verintEnv ) throws FinderException;

    public Collection findByVerintId( Long verintEnv ) throws FinderException;

    public TranscriptApiLocal findByPrimaryKey( Long pk ) throws FinderException;
}
