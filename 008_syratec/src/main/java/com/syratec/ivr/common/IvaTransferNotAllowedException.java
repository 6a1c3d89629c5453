package com.syratec.ivr.common;

/**
 * Validation problem: the IVA transfer module needs the contact center AI feature, which is off.
 */
public class IvaTransferNotAllowedException extends ModuleDataException {

    private static final long serialVersionUID = 1L;

    public IvaTransferNotAllowedException(String moduleName) {
        super("IVA transfer is not allowed");
        // Ties the validation problem to the named module.
        setModuleName(moduleName);
    }
}
