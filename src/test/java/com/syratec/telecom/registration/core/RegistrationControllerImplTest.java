/*
 * Checks that RegistrationControllerImpl unassigns a registration's listener only when the dropped
 * call is the call that listener currently holds.
 */
package com.syratec.telecom.registration.core;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.registration.core.clientwrappers.PstnChannelClientWrapper;

import org.junit.jupiter.api.Test;

public class RegistrationControllerImplTest {

    private static CallData call(String id) {
        CallData data = new CallData();
        data.setCallID(id);
        return data;
    }

    @Test
    public void lateDropOfPreviousCallKeepsListenerOfLiveCall() {
        RegistrationControllerImpl ctrl = new RegistrationControllerImpl(mock(ChannelService.class));
        PstnChannelClientWrapper wrap = mock(PstnChannelClientWrapper.class);
        // The wrapper is bound to "live", so a drop for any other call id must leave it alone.
        when(wrap.getCallId()).thenReturn("live");
        when(wrap.isAssigned()).thenReturn(true);
        ctrl.setNetworkListener(1L, wrap);

        // A late drop of the earlier call "old" must not unassign the listener.
        ctrl.onCallDropped(1L, "100", "200", call("old"));
        ctrl.onCallDropped(1L, "100", "200", call("live"));

        // This verifies that unassign happened exactly once, for the drop of "live".
        verify(wrap).unassign();
    }
}
