/*
 * Creates a LogApp from a meta name and a display name, and finds one by its Long id or by its
 * meta name.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.ejb.MetaElementHome;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the LogApp entity bean (com.syratec.logging.ejb.LogAppBean).
 */
public interface LogAppLocalHome extends EJBLocalHome, MetaElementHome<LogAppLocal> {

	LogAppLocal create(String metaName, String name) throws CreateException;

	LogAppLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Restated from MetaElementHome to return LogAppLocal.
	 */
	@Override
	LogAppLocal locateByMetaName(String metaName) throws FinderException;
}
