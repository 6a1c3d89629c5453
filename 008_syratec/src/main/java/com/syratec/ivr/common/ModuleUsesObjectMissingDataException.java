package com.syratec.ivr.common;

/**
 * Validation problem: the module uses objects (prompts) whose data is missing.
 */
public class ModuleUsesObjectMissingDataException extends ModuleDataException {

    private static final long serialVersionUID = 1L;

    public ModuleUsesObjectMissingDataException(String moduleName) {
        super("Module uses objects with missing data");
        // Setting the name here makes getMessage prefix it to the fixed text.
        setModuleName(moduleName);
    }
}
