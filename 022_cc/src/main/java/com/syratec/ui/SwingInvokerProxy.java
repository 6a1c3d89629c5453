/*
 * Builds dynamic proxies whose calls run on the target on the Swing event thread. From the event
 * thread a call goes straight through. From another thread, a void method is queued and returns at
 * once, while any other method blocks the caller until the event thread has run it. The caller
 * then gets the result back, or the exception rethrown on its own thread. equals, hashCode and
 * toString always run directly on the calling thread.
 */
package com.syratec.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Wraps an object so that the calls made on the wrapper reach it on the Swing event thread: a
 * method that returns nothing is passed on later, one that returns a value is waited for.
 */
public final class SwingInvokerProxy {

    private SwingInvokerProxy() {
    }

    /** A wrapper implementing every interface of the target. */
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(T target) {
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        // Collects the interfaces each class declares, up the superclass chain; the linked set
        // drops repeats, which Proxy would reject, and keeps the order in which they are found.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return (T) create(target, interfaces.toArray(new Class<?>[interfaces.size()]));
    }

    /** A wrapper implementing the given interface. */
    public static Object createProxy(Object target, Class<?> iface) {
        return create(target, new Class<?>[]{iface});
    }

    private static Object create(final Object target, Class<?>[] interfaces) {
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces, new InvocationHandler() {
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(target, args);
                }
                // The call runs in place here, because invokeAndWait cannot be called from the
                // event thread itself.
                if (SwingUtilities.isEventDispatchThread()) {
                    return call(method, target, args);
                }
                if (method.getReturnType() == void.class) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                call(method, target, args);
                            } catch (Throwable t) {
                                // The caller has already returned null, so a failure can only
                                // surface on the event thread.
                                throw new IllegalStateException(t);
                            }
                        }
                    });
                    return null;
                }
                final AtomicReference<Object> result = new AtomicReference<Object>();
                final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
                // The caller's thread waits here; an exception is kept aside and rethrown below
                // with its own type instead of being wrapped.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            result.set(call(method, target, args));
                        } catch (Throwable t) {
                            failure.set(t);
                        }
                    }
                });
                if (failure.get() != null) {
                    throw failure.get();
                }
                return result.get();
            }
        });
    }

    private static Object call(Method method, Object target, Object[] args) throws Throwable {
        try {
            // Allows the call even when the interface or the target's class is not public.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so that callers see the target's own exception.
            throw e.getCause();
        }
    }
}
