/*
 * Mutable holder that lets code pass back one SNMP value.
 */
package com.syratec.telecom.asterisk;

import org.opennms.protocols.snmp.SnmpSyntax;

class SnmpResponseWrapper
{
    public SnmpSyntax data = null;
}
