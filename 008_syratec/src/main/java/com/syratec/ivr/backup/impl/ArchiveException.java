package com.syratec.ivr.backup.impl;

/**
 * The general archive exception.
 */
public class ArchiveException extends Exception {

    /**
     * Serializable through Exception; the fixed ID keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 20150723L;

    public ArchiveException() {
        super();
    }
    
    /**
     * Creates the exception with the details message.
     * 
     * @param msg
     *            the details of exception
     */
    public ArchiveException(String msg) {
        super(msg);
    }

    /**
     * Creates the exception.
     * 
     * @param msg
     *            the details of exception
     * @param t the root cause for exception
     */
    public ArchiveException(String msg, Throwable t) {
        super(msg, t);
    }

   
}
