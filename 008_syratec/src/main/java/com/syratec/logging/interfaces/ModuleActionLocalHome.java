/*
 * Creates a ModuleAction from a meta name, a display name and its Module, which comes last here,
 * unlike in MetaFieldLocalHome. Finds one by its Long id or by its meta name.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.ejb.MetaElementHome;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the ModuleAction entity bean (com.syratec.logging.ejb.ModuleActionBean).
 */
public interface ModuleActionLocalHome extends EJBLocalHome, MetaElementHome<ModuleActionLocal> {

	ModuleActionLocal create(String metaName, String name, ModuleLocal module) throws CreateException;

	ModuleActionLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Restated with the ModuleActionLocal return type.
	 */
	@Override
	ModuleActionLocal locateByMetaName(String metaName) throws FinderException;
}
