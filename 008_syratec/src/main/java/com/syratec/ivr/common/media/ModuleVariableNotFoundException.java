/*
 * Reports a menu choice that reads a field its module does not return. The item, module and field
 * names are kept for callers and all three go into the message.
 */
package com.syratec.ivr.common.media;

/**
 * A menu choice reads a field a module does not return.
 */
public class ModuleVariableNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String itemName;
    private final String moduleName;
    private final String variableName;

    public ModuleVariableNotFoundException(String itemName, String moduleName, String variableName) {
        // For item "A", module "Q" and variable "x", the message reads: Menu item 'A' uses
        // variable 'x' which module 'Q' does not return.
        super("Menu item '" + itemName + "' uses variable '" + variableName + "' which module '" + moduleName
                + "' does not return");
        this.itemName = itemName;
        this.moduleName = moduleName;
        this.variableName = variableName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVariableName() {
        return variableName;
    }
}
