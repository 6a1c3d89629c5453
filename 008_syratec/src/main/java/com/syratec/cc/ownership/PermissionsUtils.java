/*
 * Decides a user's role on an ownership record and whether a given permission is granted, and
 * holds no state of its own.
 */
package com.syratec.cc.ownership;

import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.conf.ownership.Role;
import com.syratec.cc.interfaces.ObjectOwnershipValue;

public class PermissionsUtils {

	private PermissionsUtils() {
	}

	/**
	 * A missing ownership gives GUEST rather than OWNER, even though checkForUser then grants
	 * everything.
	 */
	public static Role getRole(Long userId, ObjectOwnershipValue ownership) {
		if (ownership == null) {
			return Role.GUEST;
		}

		if (userId.equals(ownership.getUserId())) {
			return Role.OWNER;
		}

		return Role.GUEST;
	}

	/**
	 * No ownership means no restriction. Otherwise guest rights apply to every user, and owner
	 * rights apply only when the user id equals the owner's. For example, if Role.GUEST allows
	 * READ on the stored permissions, any user may read; if only Role.OWNER allows it, only the
	 * owner may. userId must be non-null whenever an ownership exists, because equals is called on
	 * it.
	 */
	private static boolean checkForUser(Long userId, ObjectOwnershipValue ownership, Permission permission) {
		if (ownership == null) {
			return true;
		}

		if (Role.GUEST.checkPermission(permission, ownership.getPermissions())) {
			return true;
		}

		if (userId.equals(ownership.getUserId()) && Role.OWNER.checkPermission(permission, ownership.getPermissions())) {
			return true;
		}

		return false;
	}

	public static boolean canBeChangedByUser(Long userId, ObjectOwnershipValue ownership) {
		return checkForUser(userId, ownership, Permission.WRITE);
	}

	public static boolean canBeReadByUser(Long userId, ObjectOwnershipValue ownership) {
		return checkForUser(userId, ownership, Permission.READ);
	}

	public static boolean canBeViewedByUser(Long userId, ObjectOwnershipValue ownership) {
		return checkForUser(userId, ownership, Permission.VIEW);
	}

	public static boolean checkPermissionForUser(Long userId, ObjectOwnershipValue ownership, Permission permission) {
		return checkForUser(userId, ownership, permission);
	}

	/**
	 * @param granted permissions has been already granted
	 */
	public static int grantAllPermissionsFor(Role role, int granted) {
		return role.grantAllPermissions(granted);
	}

	public static boolean allPermissionsGranted(Role role, int granted) {
		return role.allPermissionsGranted(granted);
	}
}
