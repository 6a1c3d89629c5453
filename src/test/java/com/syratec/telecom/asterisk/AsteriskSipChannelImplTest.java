/*
 * Plays an Asterisk manager on a loopback socket and checks the dial, answer and hangup exchange
 * between a SIP station channel and that manager. Setup builds AsteriskService by reflection, logs
 * its AMI connection in against the fake manager, and only then installs that connection in the
 * service. It then creates the station channel through AsteriskSipService. The helpers read one
 * blank-line-ended block of "Key: value" lines from the service and write such blocks back, so
 * each test runs as a strict request and reply script. Every step must wait for the previous
 * reply, or the service blocks on the socket.
 */
package com.syratec.telecom.asterisk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.syratec.telecom.DialParams;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.asterisk.ami.AMIConnection;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.tx.TxMgr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A SIP station of AsteriskSipService is rung and hung up over the AMI connection of
 * AsteriskService, here a manager that the test plays on a socket of 127.0.0.1.
 */
class AsteriskSipChannelImplTest {

    /**
     * This is the channel name the fake manager assigns to the call in every response and event.
     */
    private static final String CHAN = "SIP/1001-00000001";

    private ServerSocket server;
    private Socket manager;
    private BufferedReader in;
    private AsteriskService asterisk;
    private AsteriskSipService sip;
    private SipChannel station;

    @BeforeEach
    void connect() throws Exception {
        // The socket is bound to loopback on a free port with a backlog of one, because only the
        // AMI connection will connect.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // the service as its start leaves it, with its AMI connection to the test's manager
        asterisk = new AsteriskService();
        set(asterisk, "log", Logger.getLogger(AsteriskService.class));
        set(asterisk, "channelsInUse", new HashMap<String, AsteriskChannelImpl>());
        set(asterisk, "checkAMIThread", asterisk.new CheckAMIConnectionThread(1000));
        AMIConnection ami = new AMIConnection(asterisk, new TxMgr("actionTxMgr"));
        ami.setHost("127.0.0.1");
        ami.setPort(server.getLocalPort());
        // connect blocks until the manager has sent its banner and login reply, so it runs on
        // another thread while this one plays the manager.
        CompletableFuture<String> login = CompletableFuture.supplyAsync(() -> {
            try {
                return ami.connect(true);
            } catch (Exception e) {
                // Returning the exception's text rather than null makes a failed login show up in
                // the assertion below.
                return e.toString();
            }
        });
        manager = server.accept();
        // A five-second read timeout keeps a missing action from hanging the test forever.
        manager.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(manager.getInputStream(), StandardCharsets.UTF_8));
        send("Asterisk Call Manager/1.1");
        // The login reply must echo the ActionID of the login action just read, or the connection
        // would not match it to its request.
        send("Response: Success", "ActionID: " + read().get("ActionID"), "");
        // A null result means the login succeeded.
        assertNull(login.get(5, TimeUnit.SECONDS));
        set(asterisk, "ami", ami);

        sip = new AsteriskSipService();
        set(sip, "log", Logger.getLogger(AsteriskSipService.class));
        set(sip, "asteriskService", asterisk);
        // as SipStation.init makes the station channel
        station = sip.createSipChannel("P1001", "agent");
    }

    @AfterEach
    void close() throws Exception {
        manager.close();
        server.close();
    }

    @Test
    void theStationIsRungAsItsSipPeerAndHungUpByTheMBean() throws Exception {
        DialOperationListener listener = mock(DialOperationListener.class);
        answeredDial(listener);
        verify(listener, timeout(5000)).onDialResult(argThat(cd -> cd.getDialEvent() == 0 && "call-1".equals(cd.getCallID())), any());
        assertEquals("call-1", station.getSipCallId());

        // The hangup waits for the manager's reply and event, so it runs on another thread while
        // this one answers.
        CompletableFuture<Void> hangup = CompletableFuture.runAsync(() -> {
            try {
                sip.hangup("P1001");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Map<String, String> action = read();
        assertEquals("hangup", action.get("task"));
        assertEquals(CHAN, action.get("channel"));
        // The acknowledgement alone does not finish the hangup; the emgr event that follows does.
        respond(action);
        // The event carries the id of the hangup action and code 0, which completes it and
        // releases the channel.
        send("Event: emgr", "Task: hangup", "Channel: " + CHAN, "ID: " + action.get("id"), "Code: 0", "");
        hangup.get(5, TimeUnit.SECONDS);
        assertFalse(station.hasConnection());
        // After the hangup the service no longer knows the channel by its name.
        assertNull(asterisk.findChannelById(CHAN));
    }

    @Test
    void aCallThatAsteriskEndsIsDroppedForTheStationWithItsCallId() throws Exception {
        NetworkListener stationListener = mock(NetworkListener.class);
        station.addListener(stationListener);
        DialOperationListener listener = mock(DialOperationListener.class);
        answeredDial(listener);
        verify(listener, timeout(5000)).onDialResult(argThat(cd -> cd.getDialEvent() == 0), any());

        // An end event sent unprompted by the manager stands for Asterisk ending the call.
        send("Event: emgrend", "Channel: " + CHAN, "Reason: hangup", "");
        // The drop reaches the station's listener with the call id given when the station was
        // dialed.
        verify(stationListener, timeout(5000)).onCallDropped(any(), argThat(cd -> "call-1".equals(cd.getCallID())));
        assertFalse(station.hasConnection());
    }

    /** Dials the station as SipStation.reconnectStation does; the manager places and answers the call. */
    private void answeredDial(DialOperationListener listener) throws Exception {
        // The call id "call-1" given here is the one the dial action and later events must carry.
        station.dial(listener, new DialParams("1001", "P1001", true, 0, "call-1", 5000));
        Map<String, String> dial = read();
        assertEquals("dial", dial.get("task"));
        assertEquals("1001", dial.get("peer"));
        assertEquals("agent", dial.get("from"));
        assertEquals("call-1", dial.get("callid"));
        // The reply names CHAN, which the service then registers as the channel for this call.
        respond(dial);
        // The loop polls up to 100 times, 50 ms apart, about five seconds, until the channel is
        // registered, so the answer event is sent only after that.
        for (int i = 0; i < 100 && asterisk.findChannelById(CHAN) == null; i++) {
            Thread.sleep(50);
        }
        send("Event: emgranswer", "Channel: " + CHAN, "");
    }

    private void respond(Map<String, String> action) throws Exception {
        // The reply echoes the action's actionid field so the service can match it.
        send("Response: Success", "ActionID: " + action.get("actionid"), "Channel: " + CHAN, "");
    }

    private Map<String, String> read() throws Exception {
        Map<String, String> fields = new HashMap<>();
        // The loop reads lines until a blank one or end of stream, and each line before the blank
        // one is expected to hold a colon.
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            // The value after the first colon is trimmed, so "Task: dial" is stored as task ->
            // "dial".
            fields.put(line.substring(0, colon), line.substring(colon + 1).trim());
        }
        return fields;
    }

    private void send(String... lines) throws Exception {
        OutputStream out = manager.getOutputStream();
        // The lines are joined with CRLF; an empty last argument produces the blank line that ends
        // a block.
        out.write((String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void set(Object target, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only in the object's own class, so each field must be declared
        // there.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
