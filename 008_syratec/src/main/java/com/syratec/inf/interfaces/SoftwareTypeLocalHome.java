/*
 * Local home for software type entities: creates one from a SoftwareTypeLightValue and finds
 * entities by primary key, id or name, or all of them. COMP_NAME is the environment-relative
 * lookup name and JNDI_NAME the global binding.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SoftwareTypeLocalHome extends EJBLocalHome {
	public static final String COMP_NAME = "java:comp/env/ejb/SoftwareTypeLocal";
	public static final String JNDI_NAME = "ejb/five9/SoftwareTypeLocal";

	public SoftwareTypeLocal create( SoftwareTypeLightValue softwareTypeLightValue ) throws CreateException;

	/**
	 * Returns a raw Collection; its element type is not declared here.
	 */
	public Collection findAll() throws FinderException;

	public SoftwareTypeLocal findByName(String name) throws
		FinderException;

	public SoftwareTypeLocal findById(Long id) throws
		FinderException;

	public SoftwareTypeLocal findByPrimaryKey(Long pk) throws
		FinderException;
}
