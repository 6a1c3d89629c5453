/*
 * Mutable holder that pairs a channel-down flag with a timeout count.
 */
package com.syratec.telecom.asterisk;

class CauseInfo
{
    public boolean downChannel = false;
    public int uptimeout = 0;
}
