/*
 * Holds SNMP polling settings with built-in defaults, and setup can override them from properties.
 * Any key that is missing or blank keeps its current value, and setup can be called again on the
 * same object.
 */
package com.syratec.telecom.asterisk;

import java.util.Properties;

class SnmpInfo
{
    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/telecom/asterisk/AsteriskService.java#1 $";

    public boolean snmpEnabled   = false;
    public int     snmpPort      = 161;
    public int     snmpTimeout   = 1000;
    public int     snmpRetries   = 1;
    public String  snmpReadCommunity = "public";

    public void setup( Properties props )
    {
        String value = props.getProperty("simulator.snmp.enabled");

        // SNMP is enabled only when the trimmed value equals "true" in any letter case; a missing
        // key disables it.
        snmpEnabled = (value != null) && value.trim().equalsIgnoreCase("true");

        value = props.getProperty("simulator.snmp.port");
        if (value != null) {
        	value = value.trim();
        	if (value.length() != 0)
                snmpPort = Integer.parseInt(value);
        }

        value = props.getProperty("simulator.snmp.timeout");
        if (value != null) {
        	value = value.trim();
        	if (value.length() != 0)
        		snmpTimeout = Integer.parseInt(value);
        }

        value = props.getProperty("simulator.snmp.retries");
        if (value != null) {
        	value = value.trim();
        	if (value.length() != 0)
        		snmpRetries = Integer.parseInt(value);
        }

        value = props.getProperty("simulator.snmp.readCommunity");
        if (value != null) {
        	value = value.trim();
        	if (value.length() != 0)
        		snmpReadCommunity = value;
        }
    }

}
