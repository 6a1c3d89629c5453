package com.syratec.logging.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the MetaField entity bean (com.syratec.logging.ejb.MetaFieldBean).
 */
public interface MetaFieldLocalHome extends EJBLocalHome {

	MetaFieldLocal create(MetaObjectLocal metaObject, String metaName, String name) throws CreateException;

	MetaFieldLocal findByPrimaryKey(Long id) throws FinderException;

	MetaFieldLocal locateByMetaName(String metaName) throws FinderException;
}
