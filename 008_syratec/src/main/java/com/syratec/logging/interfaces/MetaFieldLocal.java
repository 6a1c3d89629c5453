/*
 * Exposes one audited field's id, meta name and display name, together with its MetaObject; the
 * home creates a field only with that MetaObject given.
 */
package com.syratec.logging.interfaces;

import com.syratec.logging.MetaElement;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the MetaField entity bean (com.syratec.logging.ejb.MetaFieldBean).
 */
public interface MetaFieldLocal extends EJBLocalObject, MetaElement {

	Long getId();

	String getMetaName();

	void setMetaName(String name);

	String getName();

	void setName(String appName);

	MetaObjectLocal getMetaObject();

	void setMetaObject(MetaObjectLocal metaObject);
}
