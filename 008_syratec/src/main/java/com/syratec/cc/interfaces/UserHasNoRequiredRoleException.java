/*
 * Reports a user holding none of the required roles; the message names the user and lists the
 * roles, and only the role set is kept, as the same set object that was passed in.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.UserValue;
import java.util.Set;

/**
 * The user does not have any of the roles needed.
 */
public class UserHasNoRequiredRoleException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Set<String> requiredRoles;

	public UserHasNoRequiredRoleException(UserValue user, Set<String> requiredRoles) {
		super("User \"" + user.getName() + "\" has none of the roles " + requiredRoles);
		this.requiredRoles = requiredRoles;
	}

	public Set<String> getRequiredRoles() {
		return requiredRoles;
	}
}
