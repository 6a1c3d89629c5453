/*
 * Tests AsteriskService's SNMP session against a small agent the test runs on the loopback
 * interface. The agent answers one GET request with a fixed string, provided the request uses the
 * expected community. The service is not built by its container, so its logger is set by
 * reflection, and its SNMP settings are given the agent's port and community before a session is
 * opened. The session must read back the string the agent holds, and both are closed in finally.
 */
package com.syratec.telecom.asterisk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Properties;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.MessageException;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

class AsteriskServiceSnmpTest {

    @Test
    void gatewaySessionReadsTheValueTheAgentHolds() throws Exception {
        // the test's agent on 127.0.0.1: answers a GET of the board name, asked with its community
        OID boardName = new OID("1.3.6.1.4.1.5003.9.10.10.2.3.1.0");
        // Port 0 lets the system pick a free port, which is read back later for the service's
        // settings.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        Snmp agent = new Snmp(transport);
        agent.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
                // Cloning the request keeps its request id and variable list, so the reply matches
                // what the session is waiting for.
                PDU response = (PDU) e.getPDU().clone();
                // Any other request gets no reply at all, so a wrong community or OID would end as
                // a timeout instead of a wrong value.
                if (e.getPDU().getType() != PDU.GET || !new OctetString(e.getSecurityName()).toString().equals("gwread")
                        || !response.get(0).getOid().equals(boardName)) {
                    return;
                }
                response.setType(PDU.RESPONSE);
                response.get(0).setVariable(new OctetString("Mediant 2000"));
                try {
                    e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                            e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
                            e.getStateReference(), new StatusInformation());
                } catch (MessageException ex) {
                    throw new IllegalStateException(ex);
                }
                // Marking the event processed stops other responders from handling it.
                e.setProcessed(true);
            }
        });
        agent.listen();

        AsteriskService service = new AsteriskService();
        field("log").set(service, Logger.getLogger(AsteriskService.class));
        Properties props = new Properties();
        // The service takes the agent's port from the simulator settings, which is why the actual
        // listening port is read after the transport is bound.
        props.setProperty("simulator.snmp.port", String.valueOf(transport.getListenAddress().getPort()));
        props.setProperty("simulator.snmp.readCommunity", "gwread");
        ((SnmpInfo) field("snmpInfo").get(service)).setup(props);

        AsteriskService.MySnmpSession session = service.new MySnmpSession("127.0.0.1");
        try {
            // The session takes the OID in dotted form with a leading dot, hence the added ".".
            assertEquals("Mediant 2000", String.valueOf(session.get("." + boardName)));
        } finally {
            session.stop();
            agent.close();
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = AsteriskService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
