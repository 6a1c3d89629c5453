/*
 * Static helper that returns the TranslationLocalHome for a partition id by passing the
 * implementation class and the interface to EntityHomeObject.createHomeObject.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.TranslationLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

/**
 * Provides access to table implementation
 */
public class TranslationUtil {

    public static TranslationLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(TranslationLocalHomeImpl.class, TranslationLocalHome.class, partitionId);
    }

    private TranslationUtil() {
    }
}
