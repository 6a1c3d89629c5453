/*
 * A checked exception for HA processing failures, with the four usual constructors that take a
 * message, a cause, both or neither.
 */
package com.syratec.ha;

class HaException
    extends Exception
{
    private static final long serialVersionUID = -3826607669977469837L;

    private static final String RCSID = "$Id: //mainstream/mainframe/zion/source/java/com/syratec/ha/BackupGroupProcessor.java#1 $";

    public HaException()
    {
        super();
    }

    public HaException(String message)
    {
        super(message);
    }

    public HaException(Throwable cause)
    {
        super(cause);
    }

    public HaException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
