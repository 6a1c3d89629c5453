/*
 * Checked exception for a resource that could not be loaded; it keeps the resource name apart from
 * the formatted message.
 */
package com.syratec.util;

public class LoadResourceException extends Exception {
    
    private static final long serialVersionUID = -2361201383353930012L;
    
    /**
     * For resource cfg.xml and message not found, the text is: Cannot load resource cfg.xml due to
     * the following reason: not found.
     */
    static final String MESSAGE_TEMPLATE = "Cannot load resource %1$s due to the following reason: %2$s";
    
    private String resourceName;

    public LoadResourceException(String resourceName, String message, Throwable cause) {
        super(String.format(MESSAGE_TEMPLATE, resourceName, message), cause);
        this.resourceName = resourceName;
    }

    public LoadResourceException(String resourceName, String message) {
        super(String.format(MESSAGE_TEMPLATE, resourceName, message));
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }
}
