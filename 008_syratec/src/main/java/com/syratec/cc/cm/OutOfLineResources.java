package com.syratec.cc.cm;

/**
 * Indicates there are no available line resources.
 */
class OutOfLineResources extends Exception
{
    public OutOfLineResources(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OutOfLineResources(String message)
    {
        super(message);
    }
}
