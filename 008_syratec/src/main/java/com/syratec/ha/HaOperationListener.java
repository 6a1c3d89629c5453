/*
 * Receives HA operations one at a time through a single callback.
 */
package com.syratec.ha;

import com.syratec.ha.interfaces.HAOperationReadValue;

public interface HaOperationListener
{
    void haOperation(HAOperationReadValue op);
}
