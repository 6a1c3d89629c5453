/*
 * Stand-in for the four-argument Client.invokeOneway(param, metadata, clientSide, listener) of
 * JBoss Remoting: no registry serves a version that has it, and the Client of the 2.5.4 jar on the
 * classpath is not shadowed; callers reach the four-argument form through this class.
 */
package org.jboss.remoting;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One-way invocations whose end is told to a listener.
 */
public final class OnewayInvocations {

    private static final ExecutorService SENDER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RemotingOnewayInvoker");
        t.setDaemon(true);
        return t;
    });

    private OnewayInvocations() {
    }

    /**
     * Invokes one way and tells the listener of the end. With clientSide the invocation is sent
     * from a client thread and this returns at once; else it is sent before this returns (the
     * server then handles it on its own thread). A failure to send goes to the listener.
     */
    public static void invokeOneway(final Client client, final Object param, final Map metadata,
            boolean clientSide, final InvokeOnewayListener listener) {
        Runnable send = () -> {
            try {
                client.invokeOneway(param, metadata, false);
                listener.onResponse(null);
            } catch (Throwable t) {
                listener.onException(t);
            }
        };
        if (clientSide) {
            SENDER.execute(send);
        } else {
            send.run();
        }
    }
}
