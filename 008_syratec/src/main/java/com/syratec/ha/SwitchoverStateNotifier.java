/*
 * JMX notification emitter that is also informed of each SI's switchover state change and quiesce
 * time.
 */
package com.syratec.ha;

import javax.management.NotificationEmitter;

interface SwitchoverStateNotifier extends NotificationEmitter 
{
    public void siSwitchoverStateChanged(SiAssignment si, SwitchoverState newSwitchoverState, long quiesceTime);
}
