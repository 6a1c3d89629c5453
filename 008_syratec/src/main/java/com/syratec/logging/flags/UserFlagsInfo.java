/*
 * Lists the user roles as flags, each identified by its role-table name and labelled "Role - "
 * plus that name. The list is built once, in static initialization, and cannot be modified.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The individual roles of a user as flags: the flag id is the role's name in the role table.
 */
public final class UserFlagsInfo {

    /**
     * The roles appear in the order they are added in createRoles.
     */
    public static final List<FlagInfo<String>> ROLES = createRoles();

    private UserFlagsInfo() {
    }

    private static List<FlagInfo<String>> createRoles() {
        List<FlagInfo<String>> result = new ArrayList<FlagInfo<String>>();
        // Each name must match the role's name in the role table exactly, since it is the flag id.
        result.add(new RoleFlagInfo("RootSystemAdmin"));
        result.add(new RoleFlagInfo("SystemAdmin"));
        result.add(new RoleFlagInfo("SupportAdmin"));
        result.add(new RoleFlagInfo("RootProviderAdmin"));
        result.add(new RoleFlagInfo("ProviderAdmin"));
        result.add(new RoleFlagInfo("PartitionAdmin"));
        result.add(new RoleFlagInfo("DomainAdmin"));
        result.add(new RoleFlagInfo("DomainSupervisor"));
        result.add(new RoleFlagInfo("Agent"));
        result.add(new RoleFlagInfo("Reporting"));
        result.add(new RoleFlagInfo("ReportAdmin"));
        result.add(new RoleFlagInfo("Analytics"));
        result.add(new RoleFlagInfo("CrmManager"));
        return Collections.unmodifiableList(result);
    }

    /**
     * Passes the role name as the id and "Role - " plus the name as the label, for example "Role -
     * Agent".
     */
    private static final class RoleFlagInfo extends FlagInfo<String> {
        RoleFlagInfo(String roleName) {
            super(roleName, "Role - " + roleName);
        }
    }

}
