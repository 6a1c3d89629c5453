/*
 * Exposes one module: its id, meta name and display name, and its collection of ModuleAction
 * entries, which is read or replaced as a whole.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.MetaElement;
import java.util.Collection;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the Module entity bean (com.syratec.logging.ejb.ModuleBean).
 */
public interface ModuleLocal extends EJBLocalObject, MetaElement {

	Long getId();

	String getMetaName();

	void setMetaName(String mName);

	String getName();

	void setName(String name);

	Collection<ModuleActionLocal> getActions();

	void setActions(Collection<ModuleActionLocal> actions);
}
