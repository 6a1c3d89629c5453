package com.syratec.ivr.common.media;

/**
 * A menu choice reads the results of a module that gives none (only Query, System Info and Lookup
 * CRM Record modules do).
 */
public class UnexpectedModuleException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String itemName;
    private final String moduleName;

    public UnexpectedModuleException(String itemName, String moduleName) {
        // For example: "Menu item 'Choice' cannot use data of module 'Play'". A null name shows as
        // null.
        super("Menu item '" + itemName + "' cannot use data of module '" + moduleName + "'");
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
