/*
 * Builds a fixed table of default permissions per admin role name once, when the class loads. Each
 * create method fills a SatPermissionsHolder or the full-permission map and wraps it in
 * RolePermissions. create collects these into a map keyed by role name, and getPermissions looks
 * roles up there, returning an empty map for unknown names.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.web.SatPermissionAction;
import com.syratec.inf.web.SatPermissionTarget;
import com.syratec.inf.web.SatPermissionsHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class DefaultPermissions {

  /**
   * Initialized by calling create() when the class loads. create reads no other static field, so
   * any static field it comes to use must be declared above this line, or it will still be null.
   */
  private static final Map<String, Map<SatPermissionTarget, Set<SatPermissionAction>>> ROLE_TO_PERMISSION = create();

  public static Map<SatPermissionTarget, Set<SatPermissionAction>> getPermissions(String role) {
    Map<SatPermissionTarget, Set<SatPermissionAction>> result = ROLE_TO_PERMISSION.get(role);
    // HashMap.get returns null for an unknown role, and also for null, so callers always receive a
    // map and never null.
    return result == null ? Collections.<SatPermissionTarget, Set<SatPermissionAction>>emptyMap() : result;
  }

  private DefaultPermissions() {
  }

  private static Map<String, Map<SatPermissionTarget, Set<SatPermissionAction>>> create() {
    Collection<RolePermissions> allPermissions = new ArrayList<>();
    allPermissions.add(createRootSystemAdminPermissions());
    allPermissions.add(createSystemAdminPermissions());
    allPermissions.add(createRootProvisioningAdminPermissions());
    allPermissions.add(createProvisioningAdminPermissions());
    allPermissions.add(createRootSupportAdminPermissions());

    Map<String, Map<SatPermissionTarget, Set<SatPermissionAction>>> result = new HashMap<>();
    // Roles are keyed by name; a second entry with the same name would replace the first. The five
    // names used here are distinct.
    for (RolePermissions rolePermissions : allPermissions) {
      result.put(rolePermissions.getRole(), rolePermissions.getPermissions());
    }
    return result;
  }

  private static RolePermissions createRootSystemAdminPermissions() {
    return new RolePermissions("RootSystemAdmin", getFullPermissions());
  }

  /**
   * Starts from every action on every target, then strips CREATE, DELETE and UPDATE from the
   * provisioning targets. VIEW, GRANT and any other action stay on those targets.
   */
  private static RolePermissions createSystemAdminPermissions() {
    SatPermissionsHolder holder = new SatPermissionsHolder();
    holder.add(getFullPermissions());
    for (SatPermissionTarget target : getProvisioningAdminTargets()) {
      holder.remove(target, SatPermissionAction.CREATE);
      holder.remove(target, SatPermissionAction.DELETE);
      holder.remove(target, SatPermissionAction.UPDATE);
    }
    return new RolePermissions("SystemAdmin", holder.getPermissions());
  }

  /**
   * Builds the same permissions as createProvisioningAdminPermissions; only the stored role name
   * differs. The keys are "RootProviderAdmin" and "ProviderAdmin", so lookups must use those
   * names, not the method names.
   */
  private static RolePermissions createRootProvisioningAdminPermissions() {
    SatPermissionsHolder holder = new SatPermissionsHolder();
    for (SatPermissionTarget target : getProvisioningAdminTargets()) {
      holder.add(target,
                 SatPermissionAction.GRANT, SatPermissionAction.VIEW,
                 SatPermissionAction.CREATE, SatPermissionAction.DELETE,
                 SatPermissionAction.UPDATE);
    }
    holder.add(SatPermissionTarget.USER,
               SatPermissionAction.GRANT, SatPermissionAction.VIEW,
               SatPermissionAction.CREATE, SatPermissionAction.DELETE,
               SatPermissionAction.UPDATE);
    holder.add(SatPermissionTarget.CUSTOMER_USER,
               SatPermissionAction.GRANT, SatPermissionAction.VIEW,
               SatPermissionAction.CREATE, SatPermissionAction.DELETE,
               SatPermissionAction.UPDATE);
    return new RolePermissions("RootProviderAdmin", holder.getPermissions());
  }

  private static RolePermissions createProvisioningAdminPermissions() {
    SatPermissionsHolder holder = new SatPermissionsHolder();
    for (SatPermissionTarget target : getProvisioningAdminTargets()) {
      holder.add(target,
                 SatPermissionAction.GRANT, SatPermissionAction.VIEW,
                 SatPermissionAction.CREATE, SatPermissionAction.DELETE,
                 SatPermissionAction.UPDATE);
    }
    holder.add(SatPermissionTarget.USER,
               SatPermissionAction.GRANT, SatPermissionAction.VIEW,
               SatPermissionAction.CREATE, SatPermissionAction.DELETE,
               SatPermissionAction.UPDATE);
    holder.add(SatPermissionTarget.CUSTOMER_USER,
               SatPermissionAction.GRANT, SatPermissionAction.VIEW,
               SatPermissionAction.CREATE, SatPermissionAction.DELETE,
               SatPermissionAction.UPDATE);
    return new RolePermissions("ProviderAdmin", holder.getPermissions());
  }

  /**
   * Stored under "SupportAdmin". It has no provisioning targets, and it lacks GRANT on USER while
   * keeping GRANT on CUSTOMER_USER.
   */
  private static RolePermissions createRootSupportAdminPermissions() {
    SatPermissionsHolder holder = new SatPermissionsHolder();
    holder.add(SatPermissionTarget.USER,
               SatPermissionAction.VIEW,
               SatPermissionAction.CREATE, SatPermissionAction.DELETE,
               SatPermissionAction.UPDATE);
    holder.add(SatPermissionTarget.CUSTOMER_USER,
               SatPermissionAction.GRANT, SatPermissionAction.VIEW,
               SatPermissionAction.CREATE, SatPermissionAction.DELETE,
               SatPermissionAction.UPDATE);
    return new RolePermissions("SupportAdmin", holder.getPermissions());
  }

  /**
   * A new set on each call, so callers may change it without affecting other roles.
   */
  private static Set<SatPermissionTarget> getProvisioningAdminTargets() {
    Set<SatPermissionTarget> result = new HashSet<>();
    result.add(SatPermissionTarget.ACCOUNT_GROUP);
    result.add(SatPermissionTarget.ACCOUNT);
    result.add(SatPermissionTarget.DOMAIN);
    result.add(SatPermissionTarget.DNIS);
    result.add(SatPermissionTarget.STATION_GROUP);
    result.add(SatPermissionTarget.STATION);
    result.add(SatPermissionTarget.MAINTENANCE_NOTICE);
    return result;
  }

  /**
   * Each call builds a new map, and EnumSet.copyOf gives every target a new action set. Removals
   * while building SystemAdmin therefore cannot reach the sets held by RootSystemAdmin.
   */
  private static Map<SatPermissionTarget, Set<SatPermissionAction>> getFullPermissions() {
    Map<SatPermissionTarget, Set<SatPermissionAction>> result = new HashMap<>();
    for (SatPermissionTarget permission : SatPermissionTarget.values()) {
      result.put(permission, EnumSet.copyOf(permission.getActions()));
    }
    return result;
  }

  private static final class RolePermissions {

    private final String role;
    private final Map<SatPermissionTarget, Set<SatPermissionAction>> permissions;

    private RolePermissions(String role, Map<SatPermissionTarget, Set<SatPermissionAction>> permissions) {
      this.role = role;
      // The wrapper blocks changes to the map through this reference, but the Set values it holds
      // can still be changed by whoever holds them.
      this.permissions = Collections.unmodifiableMap(permissions);
    }

    public String getRole() {
      return role;
    }

    public Map<SatPermissionTarget, Set<SatPermissionAction>> getPermissions() {
      return permissions;
    }
  }
}
