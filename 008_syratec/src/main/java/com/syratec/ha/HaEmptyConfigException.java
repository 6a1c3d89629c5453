/*
 * Signals a config that has no data to answer from, such as the BDC flag of an empty
 * HaDomainConfig.
 */
package com.syratec.ha;

public class HaEmptyConfigException extends HaConfigException
{
    private static final long serialVersionUID = -1403482039788360145L;

    private static final String RCSID = "$Id$";

    public HaEmptyConfigException(String message)
    {
        super(message);
    }

    public HaEmptyConfigException(Throwable cause)
    {
        super(cause);
    }

    public HaEmptyConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
