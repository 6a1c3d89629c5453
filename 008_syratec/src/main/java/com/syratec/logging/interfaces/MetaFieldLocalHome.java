/*
 * Creates a MetaField under a MetaObject, with a meta name and a display name, and finds one by
 * its Long id or by its meta name.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.ejb.MetaElementHome;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the MetaField entity bean (com.syratec.logging.ejb.MetaFieldBean).
 */
public interface MetaFieldLocalHome extends EJBLocalHome, MetaElementHome<MetaFieldLocal> {

	MetaFieldLocal create(MetaObjectLocal metaObject, String metaName, String name) throws CreateException;

	MetaFieldLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Restated from MetaElementHome with the MetaFieldLocal return type.
	 */
	@Override
	MetaFieldLocal locateByMetaName(String metaName) throws FinderException;
}
