/*
 * Declares a single check of whether writing to an entity is allowed.
 */
package com.syratec.cc.ownership;

import com.syratec.cc.interfaces.EntityId;

public interface ObjectWritePermissionChecker {

	boolean checkWritePermission(EntityId entityId);

}
