/*
 * Checks that the agent desktop's transfer and conference checks on parked calls use each call's
 * address type. One case uses parked calls listed on the connection and refreshed through
 * ParkedCallsController. The other uses a call reparked by a message, which the parked call
 * manager hands to its listeners. Both use a real AgentConnection and mocked permissions that
 * grant only the address types stubbed in each test.
 */
package com.syratec.cc.ui.agent.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.control.AgentControl;
import com.syratec.cc.ui.agent.ui.parked.ParkedCallsController;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.messenger.agent.CallReparkedNotificationConsumer.CallReparkedInfo;

import java.util.Arrays;

import javax.jms.ObjectMessage;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** The parked calls' merge and conference checks answer from the address type of each call. */
class ParkedCallAddressTest {

    /**
     * A real connection with a mocked login UI, so its agent data and parked call manager are the
     * real ones.
     */
    private final AgentConnection connection = new AgentConnection("13.0.6", mock(LoginUI.class));
    /**
     * Unstubbed permission checks on this mock return false, so each test grants only what it
     * stubs.
     */
    private final AgentPermissions permissions = mock(AgentPermissions.class);

    @Test
    void twoListedParkedCallsAnswerFromTheirNetworkAddress() throws Exception {
        when(permissions.canTransfer()).thenReturn(true);
        // Only transfers to external addresses are granted, so a true transfer result shows the
        // call counts as external.
        when(permissions.canTransferTo(AddressType.EXTERNAL)).thenReturn(true);
        connection.getAgentData().setParkedCalls(Arrays.asList(new CallInfo("c1", 2, "4155550101", "800"),
                new CallInfo("c2", 2, "4155550102", "800")));
        // The call is fetched before the controller refresh, so the assertions also show that the
        // refresh leaves it with a usable address.
        ParkedCall call = connection.getAgentData().getParkedCall("c1");

        // The controller builds Swing components, so its update runs on the event dispatch thread,
        // and invokeAndWait blocks until it finishes.
        SwingUtilities.invokeAndWait(() -> new ParkedCallsController(mock(UserFormatter.class),
                mock(AgentObjectsCache.class), permissions).updateValues(connection.getAgentData().getParkedCalls()));

        assertTrue(AgentControl.canTransferTo(call, permissions));
        // With the same permissions, the conference check for this parked call must be false.
        assertFalse(AgentControl.canAddToConference(call, permissions));
    }

    @Test
    void reparkedCallCarriesTheAddressOfTheMessage() throws Exception {
        // Only transfers to agent addresses are granted, so the reparked call must carry the agent
        // address from the message.
        when(permissions.canTransferTo(AddressType.AGENT)).thenReturn(true);
        ObjectMessage message = mock(ObjectMessage.class);
        when(message.getObject()).thenReturn(new CallReparkedInfo(CallLegAddress.createAgentAddress(7L),
                new CallInfo("c3", 2, "4155550103", "800")));
        // The repark reason arrives as a string property holding the DialResult name, and it must
        // reach the listener as DialResult.BUSY.
        when(message.getStringProperty("ReparkReason")).thenReturn(DialResult.BUSY.name());
        ParkedCallManager.Listener listener = mock(ParkedCallManager.Listener.class);
        connection.getParkedCallManager().addListener(listener);

        // The returned command is run directly here, and the listener is then verified with a
        // timeout of up to five seconds.
        connection.getParkedCallManager().getMessageCommand(8, message, null).run();

        ArgumentCaptor<ParkedCall> call = ArgumentCaptor.forClass(ParkedCall.class);
        verify(listener, timeout(5000)).callReparked(call.capture(), any(CallLegAddress.class), eq(DialResult.BUSY));
        // True only if the call's address type is AGENT, the one type granted above.
        assertTrue(AgentControl.canTransferTo(call.getValue(), permissions));
    }
}
