/*
 * Local EJB home for TTS languages. It gives JNDI names, a create taking name, code and
 * description, and finders for all languages or for one by name, code or primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TtsLanguageLocalHome extends EJBLocalHome, QLExecutor
{

	String COMP_NAME = "java:comp/env/ejb/TtsLanguageLocal";

	String JNDI_NAME = "ejb/five9/TtsLanguageLocal";

	public TtsLanguageLocal create( String name, String code, String description) throws CreateException;

	public Collection findAll() throws FinderException;

	public TtsLanguageLocal findByName(String name)throws FinderException;

	public TtsLanguageLocal findByCode(String code)throws FinderException;

	public TtsLanguageLocal findByPrimaryKey(Long pk) throws FinderException;
}
