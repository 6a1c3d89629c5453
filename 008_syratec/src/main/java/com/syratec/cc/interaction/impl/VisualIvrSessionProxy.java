/*
 * Wraps a VisualIvrSession in a JDK dynamic proxy so that calls on it run one at a time. Each
 * proxy gets its own Handler. The handler's doInvoke picks, by method name, either a per-handler
 * ReentrantLock or a shared no-op locker, and passes it to execute. Under that locker, execute
 * adjusts the session timer according to annotations on the implementation's method, invokes the
 * real method and unwraps reflective exceptions. Methods named in NON_BLOCKING_METHODS run without
 * waiting, even while another thread holds the lock.
 */
package com.syratec.cc.interaction.impl;

import com.syratec.cc.interaction.VisualIvrSession;
import com.syratec.util.proxy.BaseInvocationHandler;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualIvrSessionProxy {
    private static final Logger log = LoggerFactory.getLogger(VisualIvrSessionProxy.class);

    private VisualIvrSessionProxy() {
    }

    /**
     * Each call builds a new handler and so a new lock, which means two proxies over one session
     * do not block each other.
     */
    public static VisualIvrSession create(VisualIvrSession session) {
        return (VisualIvrSession) Proxy.newProxyInstance(VisualIvrSession.class.getClassLoader(),
                new Class[]{VisualIvrSession.class},
                new Handler(session)
        );
    }

    private static class Handler extends BaseInvocationHandler {

        /**
         * Matched by simple name only, so every overload of a listed name skips the lock.
         */
        private static final Set<String> NON_BLOCKING_METHODS = ImmutableSet.of(
                "getMediaType",
                "getLock",
                "getId",
                "getCdrSession",
                "getCallInfo",
                "getCdrParticipant",
                "onDestroy",
                "getDispositionedCampaignId"
        );
        private static final Locker NO_OP_LOCKER = new Locker() {
            @Override
            public boolean tryLock() {
                return true;
            }

            @Override
            public void lock() {
            }

            @Override
            public void unlock() {
            }
        };

        /**
         * Reentrant, so a thread that already holds it can take it again without blocking itself.
         */
        private final Locker sessionLock = new Locker() {
            private final Lock lock = new ReentrantLock();

            @Override
            public boolean tryLock() {
                return lock.tryLock();
            }

            @Override
            public void lock() {
                lock.lock();
            }

            @Override
            public void unlock() {
                lock.unlock();
            }
        };

        Handler(VisualIvrSession session) {
            super(session);
        }

        protected Object doInvoke(Object original, Method method, Object[] args) throws Throwable {
            VisualIvrSession session = (VisualIvrSession) original;
            if (NON_BLOCKING_METHODS.contains(method.getName())) {
                return execute(session, method, args, NO_OP_LOCKER);
            }
            return execute(session, method, args, sessionLock);
        }

        private Object execute(VisualIvrSession session, Method method, Object[] args, Locker locker) throws Throwable {
            // Tries first without waiting so that a debug line can record that the call had to
            // queue, then blocks until the lock is free.
            boolean locked = locker.tryLock();
            if (!locked) {
                log.debug("{} - vivr session waiting lock for executing={}", session.getId(), method.getName());
                locker.lock();
            }
            try {
                log.debug("{} - vivr session: executing={}, args={}", session.getId(), method.getName(), args);
                // Runs under the lock and before the target method, so the timer change is not
                // interleaved with another call. A failure here is logged and rethrown the same
                // way as a failure of the call.
                updateSessionTimer(session, method);
                return method.invoke(session, args);
            } catch (InvocationTargetException ex) {
                log.warn("InvocationTargetException on processing vivr session request caused by. id=" + session.getId(), ex.getCause());
                // Rethrows the session method's own exception rather than the reflective wrapper.
                throw ex.getCause();
            } catch (Exception ex) {
                log.warn("Throwable on processing vivr session request. id=" + session.getId(), ex);
                throw ex;
            } finally {
                locker.unlock();
            }
        }

        private void updateSessionTimer(VisualIvrSession session, Method method) throws Exception {
            // Annotations are read from the runtime class's public method, not from the interface
            // method the proxy received. If both annotations are present, UpdateTimer wins.
            Method implMethod = session.getClass().getMethod(method.getName(), method.getParameterTypes());
            if (implMethod.isAnnotationPresent(UpdateTimer.class)) {
                session.updateTimer();
            } else if (implMethod.isAnnotationPresent(CancelTimer.class)) {
                session.cancelTimer();
            }
        }

        private interface Locker {

            boolean tryLock();

            void lock();

            void unlock();
        }
    }
}
