/*
 * Checks that the proxy created by SwitchoverManagerWrapper for a remote service lets the target's
 * exception reach the caller unchanged. The initiated manager returns a lambda target that throws
 * IllegalStateException. The test expects that same exception type and message from the proxy.
 */
package com.syratec.ha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.maintenance.SwitchoverManager;

import org.junit.jupiter.api.Test;

class SwitchoverManagerWrapperTest {

    public interface Remote {
        void call();
    }

    /** An exception of the remote service reaches the caller of the wrapper's proxy as it is. */
    @Test
    void remoteServiceExceptionReachesCallerUnwrapped() {
        SwitchoverManager mgr = mock(SwitchoverManager.class);
        SwitchoverManager mm = mock(SwitchoverManager.class);
        // The manager reports itself as initiated.
        when(mgr.isInitiated()).thenReturn(true);
        Remote target = () -> {
            throw new IllegalStateException("not connected");
        };
        when(mgr.createRemoteServiceProxy("svc", Remote.class)).thenReturn(target);

        Remote proxy = new SwitchoverManagerWrapper(1L, mgr, mm).createRemoteServiceProxy("svc", Remote.class);

        // The test expects IllegalStateException itself, not a reflection wrapper such as
        // UndeclaredThrowableException or InvocationTargetException.
        IllegalStateException e = assertThrows(IllegalStateException.class, proxy::call);
        assertEquals("not connected", e.getMessage());
    }
}
