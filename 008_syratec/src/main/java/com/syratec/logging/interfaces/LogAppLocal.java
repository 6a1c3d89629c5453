package com.syratec.logging.interfaces;

import com.syratec.logging.MetaElement;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the LogApp entity bean (com.syratec.logging.ejb.LogAppBean).
 */
public interface LogAppLocal extends EJBLocalObject, MetaElement {

	Long getId();

	/**
	 * The key that locateByMetaName looks up; getName is a separate value.
	 */
	String getMetaName();

	void setMetaName(String name);

	String getName();

	void setName(String appName);
}
