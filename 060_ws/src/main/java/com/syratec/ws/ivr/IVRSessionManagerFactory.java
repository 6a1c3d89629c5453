package com.syratec.ws.ivr;

import com.syratec.cc.interaction.InteractionServiceProvider;
import com.syratec.ws.ivr.debug.IVRDebugSessionManager;

/**
 * The session managers of the IVR web services, one per web application. The debug sessions reach
 * the server's debug service of each domain through the interaction service; a reader waits up to
 * {@value #UPDATE_TIMEOUT_PROPERTY} milliseconds (default 25000) for the next update.
 */
public final class IVRSessionManagerFactory {

    public static final String UPDATE_TIMEOUT_PROPERTY = "vcc.ws.ivr.debug.updateTimeout";

    /**
     * Volatile, so the double-checked creation publishes a fully built manager to other threads.
     */
    private static volatile IVRDebugSessionManager debugSessionManager;

    private IVRSessionManagerFactory() {
    }

    public static IVRDebugSessionManager getDebugSessionManager() {
        // The local copy reads the volatile field once on the fast path.
        IVRDebugSessionManager manager = debugSessionManager;
        if (manager == null) {
            synchronized (IVRSessionManagerFactory.class) {
                // Read again under the lock: another thread may have created the manager
                // meanwhile.
                manager = debugSessionManager;
                if (manager == null) {
                    InteractionServiceProvider interactionServices = new InteractionServiceProvider();
                    // Long.getLong falls back to 25000 when the property is absent or not a
                    // number. Sessions are always exported here.
                    manager = new IVRDebugSessionManager(interactionServices::getRemoteDebugService,
                            Long.getLong(UPDATE_TIMEOUT_PROPERTY, 25000L), true);
                    debugSessionManager = manager;
                }
            }
        }
        return manager;
    }
}
