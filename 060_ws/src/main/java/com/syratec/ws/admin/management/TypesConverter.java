package com.syratec.ws.admin.management;

import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionValue;

/**
 * Copies between the forms of the same server object.
 */
public final class TypesConverter {

    private TypesConverter() {
    }

    /**
     * Fills the plain disposition value with the fields of the full one and returns it; the plain
     * value is what campaigns refer to (e.g. as their call wrap-up disposition).
     */
    public static PDDispositionValue toDispositionValue(PDDispositionValue target, PDDispositionFullValue source) {
        // The target is changed in place and returned, so it can be filled and passed on in one
        // expression. Any field not set here keeps its previous value.
        target.setId(source.getId());
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setFlags(source.getFlags());
        target.setTimeout(source.getTimeout());
        target.setSystemResult(source.getSystemResult());
        target.setNumberForTransfersAndConferences(source.getNumberForTransfersAndConferences());
        return target;
    }
}
