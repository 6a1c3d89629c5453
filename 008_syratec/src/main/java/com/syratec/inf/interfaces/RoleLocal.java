/*
 * Local EJB view of a role: its id, a settable name, its users and its RoleValue.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface RoleLocal extends EJBLocalObject, NamedObject {
	Long getId();

	@Override
	String getName();

	void setName(String name);
	
	Collection getUsers();
	
	RoleValue getRoleValue();
}
