/*
 * Caches the role table as an unmodifiable id-to-name map. The first call to getInstance loads it
 * under a class lock, and every later call returns the same map without locking.
 */
package com.syratec.util;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.RoleLocal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * The user roles (id to name), read once from the role table; the roles are fixed.
 */
public final class UserRoles {

	/**
	 * Volatile, so that a thread reading it without the lock sees a fully built map.
	 */
	private static volatile Map<Long, String> roles;

	private UserRoles() {
	}

	public static Map<Long, String> getInstance() {
		// Copying the field into a local keeps the fast path to a single volatile read.
		Map<Long, String> result = roles;
		if (result == null) {
			synchronized (UserRoles.class) {
				// Checked again under the lock, so that threads racing on the first call load the
				// roles only once.
				if (roles == null) {
					roles = load();
				}
				result = roles;
			}
		}
		return result;
	}

	private static Map<Long, String> load() {
		Map<Long, String> result = new HashMap<Long, String>();
		try {
			for (Object o : LocalHomes.getRoleHome(false).findAll()) {
				RoleLocal role = (RoleLocal) o;
				result.put(role.getId(), role.getName());
			}
		} catch (FinderException e) {
			// On failure the field stays null, so the next call tries the load again.
			throw new EJBException("Cannot read the user roles", e);
		}
		return Collections.unmodifiableMap(result);
	}
}
