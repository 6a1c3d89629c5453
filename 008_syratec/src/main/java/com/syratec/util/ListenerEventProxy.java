package com.syratec.util;

import com.syratec.telecom.EventDispatcher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.concurrent.Executor;

import org.jboss.logging.Logger;

/**
 * This class is used to be able to trigger listeners asynchronously through thread pool and not lose the type of the event.
 */
public final class ListenerEventProxy {

    private static final Logger log = Logger.getLogger(ListenerEventProxy.class);
    /**
     * The proxy answers equals, hashCode and toString itself and hands every other call to the
     * executor, returning at once, so listener methods must return void; a primitive return type
     * fails on the null result.
     */
    public static <L extends EventListener> L create(L original, Class<L> iface, Executor executor) {
        return (L) Proxy.newProxyInstance(iface.getClassLoader(),
                new Class[] { iface },
                new Handler<>(original, executor));
    }

    /**
     * Same as create, but calls go through an EventDispatcher built over the executor.
     */
    public static <L extends EventListener> L createSequenceProxy(L original, Class<L> iface, Executor executor) {
        return (L) Proxy.newProxyInstance(iface.getClassLoader(),
                new Class[] { iface },
                new Handler<>(original, new EventDispatcher(executor)));
    }

    private static class Handler<L extends EventListener> implements InvocationHandler {
        private final L original;
        private final Executor executor;

        Handler(L original, Executor executor) {
            this.original = original;
            this.executor = executor;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args)  {
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                return "ListenerEventProxy[" + original + "]";
            }
            if (log.isDebugEnabled()) {
                // args is an array, so the log shows its identity, not its elements.
                log.debug("Listener event - " + method.getName() + ", args " + args);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Listener exceptions are only logged and never reach the caller, which
                        // has already returned.
                        method.invoke(original, args);
                    } catch(Exception ex) {
                        log.warn("Exception on " + method.getName() + " with args " + args, ex);
                    }
                }
            });
            return null;
        }
    }
}
