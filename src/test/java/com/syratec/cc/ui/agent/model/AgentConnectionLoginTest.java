/*
 * Checks that the agent desktop's login fails with ServerUnavailableException when the only
 * provider address refuses connections. A mocked LoginUI supplies the same manual credentials on
 * every prompt and allows three tries. The test also checks that the UI never shows a login error
 * or message. The timeout stops the test if open() keeps retrying.
 */
package com.syratec.cc.ui.agent.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.cc.ui.login.LoginError;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.inf.SecureValue;
import com.syratec.inf.station.StationType;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The agent desktop's login when no session provider host answers: the login ends with "server
 * unavailable" (the desktop shows it), not with a credentials error or another prompt.
 */
class AgentConnectionLoginTest {

    @Test
    @Timeout(60)
    void loginEndsWithServerUnavailableWhenNoProviderHostAnswers() throws Exception {
        LoginUI ui = mock(LoginUI.class);
        when(ui.getMaxLoginTries()).thenReturn(3);
        // Every prompt returns the same manual login data, so a retry loop gets valid-looking
        // input and any prompt error would come from the connection itself.
        when(ui.takeData(anyBoolean(), anyBoolean())).thenReturn(
                LoginData.createManualLoginData("jdoe@acme", SecureValue.create(false, "s3cret!"), StationType.EMPTY, null));
        AgentConnection connection = new AgentConnection("13.0.6", ui);
        // Binding port 0 gets a free loopback port; closing the socket at the end of the block
        // leaves that address with nothing listening, so a connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            connection.getProviderClient().addProvider("127.0.0.1:" + socket.getLocalPort());
        }

        ServerUnavailableException e = assertThrows(ServerUnavailableException.class, connection::open);

        // The exception's reason must be 1, and its cause must be the ConnectException from the
        // refused socket.
        assertEquals(1, e.getReason());
        assertTrue(e.getCause() instanceof ConnectException);
        // The failure must not reach the user as a credentials error or as a displayed message.
        verify(ui, never()).showError(any(LoginError.class));
        verify(ui, never()).displayError(anyString());
    }
}
