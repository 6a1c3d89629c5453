/*
 * Static accessor returning the TtsPromptLocalHome for a partition id, built through
 * EntityHomeObject.createHomeObject with the implementing class.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.TtsPromptLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

/**
 * Provides access to table implementation
 */
public class TtsPromptUtil {

    public static TtsPromptLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(TtsPromptLocalHomeImpl.class, TtsPromptLocalHome.class, partitionId);
    }
}
