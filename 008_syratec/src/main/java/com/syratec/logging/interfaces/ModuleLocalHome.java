/*
 * Creates a Module from a meta name and a display name, with no actions passed in, and finds one
 * by its Long id or by its meta name.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.ejb.MetaElementHome;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the Module entity bean (com.syratec.logging.ejb.ModuleBean).
 */
public interface ModuleLocalHome extends EJBLocalHome, MetaElementHome<ModuleLocal> {

	ModuleLocal create(String metaName, String name) throws CreateException;

	ModuleLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Restated with the ModuleLocal return type.
	 */
	@Override
	ModuleLocal locateByMetaName(String metaName) throws FinderException;
}
