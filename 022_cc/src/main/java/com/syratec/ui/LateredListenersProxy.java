/*
 * Keeps one set of listeners behind two typed dispatchers. proxy() passes each call straight to
 * the ListenersProxy, while laterProxy() is a dynamic proxy that queues the same call on the Swing
 * event thread. Both reach the same listeners, which are added and removed through this object.
 */
package com.syratec.ui;

import com.syratec.util.ListenersProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Listeners called either at once, on the calling thread (proxy()), or later, on the Swing event
 * thread, in the order of the calls (laterProxy()).
 */
public class LateredListenersProxy<L> {

    private final ListenersProxy<L> listeners;
    private final L laterProxy;

    private LateredListenersProxy(Class<L> listenerClass, Logger logger) {
        this.listeners = ListenersProxy.create(listenerClass, logger);
        this.laterProxy = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class<?>[]{listenerClass}, new InvocationHandler() {
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        // equals, hashCode and toString are answered at once by this wrapper and
                        // not queued, so the proxy can still be compared and printed.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(LateredListenersProxy.this, args);
                        }
                        // The listener set is asked for only when the queued task runs, so a
                        // listener added or removed in between is counted then; the argument array
                        // is the one passed to the call.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    method.invoke(listeners.proxy(), args);
                                } catch (Exception e) {
                                    // A failure surfaces on the event thread, wrapped, because the
                                    // caller has already returned null.
                                    throw new IllegalStateException(e);
                                }
                            }
                        });
                        return null;
                    }
                }));
    }

    public static <L> LateredListenersProxy<L> create(Class<L> listenerClass) {
        // Logs under a log4j logger named after the listener interface.
        return create(listenerClass, org.apache.log4j.Logger.getLogger(listenerClass));
    }

    public static <L> LateredListenersProxy<L> create(Class<L> listenerClass, Logger logger) {
        return new LateredListenersProxy<L>(listenerClass, logger);
    }

    /** Calls the listeners at once. */
    public L proxy() {
        return listeners.proxy();
    }

    /** Calls the listeners later on the event thread; the calls only return nothing. */
    public L laterProxy() {
        return laterProxy;
    }

    public void addListener(L listener) {
        listeners.addListener(listener);
    }

    public void removeListener(L listener) {
        listeners.removeListener(listener);
    }
}
