/*
 * A dynamic proxy registered on the source as sourceListener records each call's method and
 * arguments under the lock. If no run is pending, it schedules fire after the delay. fire takes
 * the latest recorded call, clears it, and replays it by reflection on the listeners' proxy
 * outside the lock. Instances come only from the factory, which registers the proxy once all
 * fields are set. After close, incoming calls are ignored and a recorded call is never delivered.
 */
package com.syratec.cc.auth;

import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.util.Listenable;
import com.syratec.util.ListenersProxy;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * Listens on a source of events of type L and passes them on to its own listeners sampled: the
 * first event starts a delay, and when it ends only the latest event seen meanwhile is passed on.
 * {@link #close()} stops listening on the source and drops an event still waiting.
 */
public class SampledEventSource<L> implements Listenable<L>, Closeable {

    private final long delay;
    private final TimeUnit timeUnit;
    private final Listenable<L> source;
    private final TaskScheduler taskScheduler;
    private final ListenersProxy<L> listeners;
    private final L sourceListener;

    /**
     * Guards latestMethod, latestArgs, pending and closed, which are shared between the proxy's
     * handler and fire.
     */
    private final Object lock = new Object();
    private Method latestMethod;
    private Object[] latestArgs;
    /**
     * Non-null while a fire is scheduled, which keeps delivery to one per delay; events arriving
     * meanwhile only overwrite latestMethod and latestArgs.
     */
    private TaskScheduler.ScheduledFuture pending;
    private boolean closed;

    private SampledEventSource(long delay, TimeUnit timeUnit, Listenable<L> source, Class<L> listenerClass,
            TaskScheduler taskScheduler) {
        this.delay = delay;
        this.timeUnit = timeUnit;
        this.source = source;
        this.taskScheduler = taskScheduler;
        this.listeners = ListenersProxy.create(listenerClass);
        this.sourceListener = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class<?>[] {listenerClass}, new SourceHandler()));
    }

    /** Listens on the source; its events reach the listeners at most once per delay, the latest one. */
    public static <L> SampledEventSource<L> sampleLatestEventAfter(long delay, TimeUnit timeUnit,
            Listenable<L> source, Class<L> listenerClass, TaskScheduler taskScheduler) {
        SampledEventSource<L> sampled = new SampledEventSource<L>(delay, timeUnit, source, listenerClass,
                taskScheduler);
        source.addListener(sampled.sourceListener);
        return sampled;
    }

    @Override
    public void addListener(L listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(L listener) {
        listeners.removeListener(listener);
    }

    @Override
    public void close() {
        source.removeListener(sourceListener);
        synchronized (lock) {
            closed = true;
            if (pending != null) {
                pending.cancel();
                pending = null;
            }
            latestMethod = null;
            latestArgs = null;
        }
    }

    private void fire() {
        Method method;
        Object[] args;
        synchronized (lock) {
            // Cleared first, so the next event after this block schedules a new fire instead of
            // finding a stale future.
            pending = null;
            if (closed || latestMethod == null) {
                return;
            }
            method = latestMethod;
            args = latestArgs;
            latestMethod = null;
            latestArgs = null;
        }
        try {
            // Runs outside the lock, so a slow listener does not hold up source events waiting on
            // the lock.
            method.invoke(listeners.proxy(), args);
        } catch (ReflectiveOperationException e) {
            // A listener's own exception arrives as an InvocationTargetException, which is a
            // ReflectiveOperationException, so it is also rethrown here wrapped in an
            // IllegalStateException.
            throw new IllegalStateException("Cannot pass on " + method.getName(), e);
        }
    }

    private final class SourceHandler implements InvocationHandler {

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            // equals, hashCode and toString on the proxy are answered here by identity, so the
            // source can keep the proxy in its listener collection and removeListener in close
            // finds it.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                default:
                    return "SampledEventSource listener";
                }
            }
            synchronized (lock) {
                if (!closed) {
                    latestMethod = method;
                    latestArgs = args;
                    if (pending == null) {
                        // Example: with a delay of 1 s, event A at 0 ms schedules fire and event B
                        // at 400 ms only replaces the recorded call, so at 1000 ms listeners
                        // receive B alone.
                        pending = taskScheduler.schedule(SampledEventSource.this::fire, delay, timeUnit);
                    }
                }
            }
            // The source's call returns at once; delivery happens later, from the scheduler.
            return null;
        }
    }
}
