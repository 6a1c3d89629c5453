/*
 * A checked exception for failures while creating HA objects, with the usual message and cause
 * constructors.
 */
package com.syratec.ha;

class HaInstantiationException extends Exception
{
    private static final long serialVersionUID = 1910606131098365202L;

    private static final String RCSID = "$Id$";

    public HaInstantiationException()
    {
        super();
    }

    public HaInstantiationException(String message)
    {
        super(message);
    }

    public HaInstantiationException(Throwable cause)
    {
        super(cause);
    }

    public HaInstantiationException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
