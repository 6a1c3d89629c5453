/*
 * Records a keyed registration event for a PSTN channel, together with a deadline computed from a
 * timeout.
 */
package com.syratec.telecom.asterisk;

class RegEvent
{
    public String key;
    public boolean isChannel;
    public AsteriskPstnChannelImpl pstn;
    public long startTime;

    public RegEvent(String key, boolean isChannel, AsteriskPstnChannelImpl pstn, int timeout)
    {
        this.key = key;
        this.isChannel = isChannel;
        this.pstn = pstn;
        // Despite the field's name, this holds a deadline: a timeout of 30 gives the current time
        // plus 30000 ms.
        this.startTime = System.currentTimeMillis() + (timeout * 1000);
    }
}
