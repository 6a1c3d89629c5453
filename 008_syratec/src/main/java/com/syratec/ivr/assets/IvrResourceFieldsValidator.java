/*
 * Checks an IVR resource value against the set of fields being updated and reports a failure with
 * InvalidIvrResourceException.
 */
package com.syratec.ivr.assets;

import com.syratec.cc.interfaces.InvalidIvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;

import java.util.Set;

public interface IvrResourceFieldsValidator {
    void validate(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> updatedFields) throws InvalidIvrResourceException;
}
