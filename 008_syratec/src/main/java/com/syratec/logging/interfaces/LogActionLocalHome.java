/*
 * Creates a LogAction from a meta name and a display name, and finds one by its Long id or by its
 * meta name.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.ejb.MetaElementHome;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the LogAction entity bean (com.syratec.logging.ejb.LogActionBean).
 */
public interface LogActionLocalHome extends EJBLocalHome, MetaElementHome<LogActionLocal> {

	LogActionLocal create(String metaName, String name) throws CreateException;

	LogActionLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Restated from MetaElementHome with the LogActionLocal return type.
	 */
	@Override
	LogActionLocal locateByMetaName(String metaName) throws FinderException;
}
