/*
 * An unchecked exception for an event that a state machine does not accept.
 */
package com.syratec.ha;

import com.syratec.sm.SMHolder;

class HaIllegalEventException extends HaRuntimeException
{
    private static final long serialVersionUID = -5149432075077461172L;

    private static final String RCSID = "$Id$";

    public HaIllegalEventException(SMHolder sm, String eventName, Object appData)
    {
        // The message holds the state machine name, event name and app data.
        super("Event is not legal in SM: " + sm.getName() + ", event name: " + eventName + ", app data: " + appData);
    }

}
