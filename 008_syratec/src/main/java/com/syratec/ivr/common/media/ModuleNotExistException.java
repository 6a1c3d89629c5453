package com.syratec.ivr.common.media;

/**
 * A menu choice of a script reads the results of a module the script does not have.
 */
public class ModuleNotExistException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Kept so callers can point at the menu item and module without parsing the message.
     */
    private final String itemName;
    private final String moduleName;

    public ModuleNotExistException(String itemName, String moduleName) {
        // A null name shows as 'null' inside the quotes.
        super("Menu item '" + itemName + "' uses module '" + moduleName + "' which does not exist");
        this.itemName = itemName;
        this.moduleName = moduleName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
