/*
 * Local EJB view of a call type, giving its id and name, its value-object form, and finders that
 * return call-type collections.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface CallTypeLocal extends EJBLocalObject 
{

	Collection getCallTypes(Collection callTypesId)  throws FinderException;
	void setCallTypeValue(CallTypeValue x);
	
	Collection getCallTypes() throws FinderException;
	
	String getName();
	void setName(String newName);
	Long getId();
	public CallTypeValue getCallTypeValue();
}
