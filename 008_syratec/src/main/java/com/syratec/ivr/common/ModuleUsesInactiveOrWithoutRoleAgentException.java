/*
 * Checked exception for a failed transfer check; it keeps the module name and the offending user
 * names, and the message prints the collection through its own toString.
 */
package com.syratec.ivr.common;

import java.util.Collection;

/**
 * A module transfers to users who are inactive or have no agent role.
 */
public class ModuleUsesInactiveOrWithoutRoleAgentException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String moduleName;
    private final Collection<String> userNames;

    /**
     * The message is built once here, while the collection is stored by reference, so later
     * changes to it show in getUserNames but not in getMessage.
     */
    public ModuleUsesInactiveOrWithoutRoleAgentException(String moduleName, Collection<String> userNames) {
        super("Module " + moduleName + " uses inactive users or users without agent role: " + userNames);
        this.moduleName = moduleName;
        this.userNames = userNames;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Collection<String> getUserNames() {
        return userNames;
    }
}
