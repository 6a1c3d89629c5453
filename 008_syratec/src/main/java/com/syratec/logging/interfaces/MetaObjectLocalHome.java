/*
 * Creates a MetaObject from a meta name and a display name, with no fields passed in, and finds
 * one by its Long id or by its meta name.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.ejb.MetaElementHome;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the MetaObject entity bean (com.syratec.logging.ejb.MetaObjectBean).
 */
public interface MetaObjectLocalHome extends EJBLocalHome, MetaElementHome<MetaObjectLocal> {

	MetaObjectLocal create(String metaName, String name) throws CreateException;

	MetaObjectLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Restated with the MetaObjectLocal return type.
	 */
	@Override
	MetaObjectLocal locateByMetaName(String metaName) throws FinderException;
}
