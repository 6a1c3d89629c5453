package com.syratec.logging.interfaces;

import com.syratec.logging.MetaElement;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the LogAction entity bean (com.syratec.logging.ejb.LogActionBean).
 */
public interface LogActionLocal extends EJBLocalObject, MetaElement {

	Long getId();

	/**
	 * The key that locateByMetaName looks up; getName is a separate value.
	 */
	String getMetaName();

	void setMetaName(String name);

	String getName();

	void setName(String appName);
}
