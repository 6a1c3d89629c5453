package com.syratec.logging.interfaces;

import java.util.Collection;
import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the Module entity bean (com.syratec.logging.ejb.ModuleBean).
 */
public interface ModuleLocalHome extends EJBLocalHome {

	ModuleLocal create(String metaName, String name) throws CreateException;

	ModuleLocal findByPrimaryKey(Long id) throws FinderException;

	ModuleLocal locateByMetaName(String metaName) throws FinderException;
}
