/*
 * Base class for a configured schedule that tells listeners when it changes. The base constructor
 * calls the subclass's parse(config), so subclass field initializers have not yet run at that
 * point. Subclasses keep the pending change in nextChange through replaceChange, which cancels the
 * previous one. close() clears it to null.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.core.interfaces.ScheduleListener;
import com.syratec.util.Listenable;

import java.io.Closeable;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public abstract class Schedule
        implements
            Listenable<ScheduleListener>,
            Closeable {
    /**
     * The copy-on-write list lets notifyListeners iterate a snapshot while listeners are added or
     * removed concurrently.
     */
    private Collection<ScheduleListener> listeners = new CopyOnWriteArrayList<ScheduleListener>();

    protected String config = null;

    protected ScheduledFuture<?> nextChange = null;

    protected Schedule(String config) {
        this.config = config;
        parse(config);
    }

    protected void replaceChange(ScheduledFuture<?> newChange) {
        synchronized (this) {
            // The old change is cancelled with cancel(false), so a change already running finishes
            // without being interrupted.
            if (nextChange != null)
                nextChange.cancel(false);
            nextChange = newChange;
        }
    }

    public void addListener(ScheduleListener listener) {
        // nextChange is also null before the first replaceChange, so the warning fires then as
        // well as after close(); the listener is added either way.
        if (nextChange == null)
            this.getLogger().warn("using of closed schedule: "+this.toString());
        listeners.add(listener);
    }

    public void removeListener(ScheduleListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        for (ScheduleListener listener : listeners)
            listener.onChange();
    }

    abstract protected Logger getLogger();

    public void close() {
        replaceChange(null);
    }

    public boolean isDaemon() {
        return true;
    }

    abstract protected void parse(String config);

    abstract protected ScheduledFuture<?> schedule(Runnable command, long delay,
            TimeUnit unit);

    public String getConfigText() {
        return config;
    }
}
