/*
 * Answers whether a given user holds a given CtiPermission.
 */
package com.syratec.nice.cti;

public interface CtiPermissionChecker {

	boolean isAvailablePermission(long userId, CtiPermission ctiPermission);

}
