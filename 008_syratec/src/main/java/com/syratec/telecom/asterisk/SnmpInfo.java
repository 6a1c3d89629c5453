package com.syratec.telecom.asterisk;

import java.util.Properties;

/**
 * Defaults apply for every key that is missing or blank.
 */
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
        String tmp = props.getProperty("simulator.snmp.enabled");

        // Anything other than "true", ignoring case and surrounding spaces, disables SNMP.
        snmpEnabled = (tmp != null) && tmp.trim().equalsIgnoreCase("true");

        tmp = props.getProperty("simulator.snmp.port");
        // A non-numeric value makes parseInt throw NumberFormatException out of setup. Fields set
        // before the failure keep their new values, and the rest keep their old ones.
        if (tmp != null) {
        	tmp = tmp.trim();
        	if (tmp.length() != 0)
                snmpPort = Integer.parseInt(tmp);
        }

        tmp = props.getProperty("simulator.snmp.timeout");
        if (tmp != null) {
        	tmp = tmp.trim();
        	if (tmp.length() != 0)
        		snmpTimeout = Integer.parseInt(tmp);
        }

        tmp = props.getProperty("simulator.snmp.retries");
        if (tmp != null) {
        	tmp = tmp.trim();
        	if (tmp.length() != 0)
        		snmpRetries = Integer.parseInt(tmp);
        }

        tmp = props.getProperty("simulator.snmp.readCommunity");
        if (tmp != null) {
        	tmp = tmp.trim();
        	if (tmp.length() != 0)
        		snmpReadCommunity = tmp;
        }
    }

}
