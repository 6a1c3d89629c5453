/*
 * Checked exception that carries a message and, optionally, the underlying cause for callers.
 */
package com.syratec.inf.interfaces;

public class TSMException extends Exception 
{
    static final long serialVersionUID = 20070406;
    
    public TSMException(String msg)
    {
        super(msg);
    }
    
    public TSMException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
