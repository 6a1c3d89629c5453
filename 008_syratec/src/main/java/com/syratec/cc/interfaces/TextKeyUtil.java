/*
 * Static entry point handing out the TextKeyLocalHome for a partition id; the private constructor
 * blocks instances.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.TextKeyLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

/**
 * Provides access to table implementation
 */
public class TextKeyUtil {

    public static TextKeyLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(TextKeyLocalHomeImpl.class, TextKeyLocalHome.class, partitionId);
    }

    private TextKeyUtil() {
    }
}
