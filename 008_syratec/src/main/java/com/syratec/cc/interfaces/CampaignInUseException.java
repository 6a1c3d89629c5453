package com.syratec.cc.interfaces;

/**
 * The campaign cannot be removed while objects of the given type still belong to it.
 */
public class CampaignInUseException extends Exception {

    /**
     * The object type is appended in parentheses, as its toString gives it.
     */
    public CampaignInUseException(String message, ReconfigOperations.ObjectType objectType) {
        super(message + " (" + objectType + ")");
    }
}
