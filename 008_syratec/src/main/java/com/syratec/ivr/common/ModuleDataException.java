package com.syratec.ivr.common;

/**
 * The settings of a module are wrong. Validation sets the name of the module it checked.
 */
public class ModuleDataException extends Exception {

    private static final long serialVersionUID = 1L;

    private String moduleName;

    public ModuleDataException() {
    }

    public ModuleDataException(String message) {
        super(message);
    }

    public ModuleDataException(Exception cause) {
        super(cause);
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Once validation sets the module name, it leads the message, as in "Module X: " followed
        // by the text. Before that, the message is returned unchanged.
        return moduleName == null ? message : "Module " + moduleName + ": " + message;
    }
}
