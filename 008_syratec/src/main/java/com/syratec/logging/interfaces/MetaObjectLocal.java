/*
 * Exposes one audited object type: its id, meta name and display name, and its collection of
 * MetaField entries, which is read or replaced as a whole.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.MetaElement;
import java.util.Collection;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the MetaObject entity bean (com.syratec.logging.ejb.MetaObjectBean).
 */
public interface MetaObjectLocal extends EJBLocalObject, MetaElement {

	Long getId();

	String getMetaName();

	void setMetaName(String name);

	String getName();

	void setName(String name);

	Collection<MetaFieldLocal> getMetaFields();

	void setMetaFields(Collection<MetaFieldLocal> fields);
}
