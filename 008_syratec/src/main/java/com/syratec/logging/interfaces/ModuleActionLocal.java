/*
 * Exposes one action of a module: its id, meta name and display name, and the Module it is tied
 * to, all readable and settable.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.MetaElement;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the ModuleAction entity bean (com.syratec.logging.ejb.ModuleActionBean).
 */
public interface ModuleActionLocal extends EJBLocalObject, MetaElement {

	Long getId();

	String getMetaName();

	void setMetaName(String mName);

	String getName();

	void setName(String name);

	ModuleLocal getModule();

	void setModule(ModuleLocal module);
}
