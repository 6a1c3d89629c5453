/*
 * Base class for client-side wrappers of server channels. It holds the registration id, a dead
 * flag, a release flag and a listener list, and all subclasses share one fixed pool of 20 threads
 * for callbacks. When a remote call fails with a mortal exception, suicide marks the wrapper dead
 * and reports the lost connection to the ConnectionManager at most once. After that, getRegId
 * returns null and subclasses return early through hasDiedLogged. onChannelShutdown passes a
 * shutdown to the listeners in the list asynchronously.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.registration.core.ConnectionManager;
import com.syratec.telecom.registration.core.Registrable;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.logging.Logger;
import org.jboss.remoting.CannotConnectException;

public abstract class CoreWrapper implements Registrable, ChannelListener {

    public long getAssignmentId() {
        return assignmentId;
    }

    //------------------------------------------------------------------------------------------
    // Constructor
    public CoreWrapper(Long regId) {
        this.regId = regId;
        log.debug("Wrapper has been constructed for regId=" + regId);
    }

    //------------------------------------------------------------------------------------------
    // getRegId
    public Long getRegId() {

        // a dead wrapper has no id
        return hasDied ? null : regId;
    }

    //------------------------------------------------------------------------------------------
    // setRegId
    protected void setRegId(Long id) {

        // An id can be set once and cleared with null at any time. For example, null to 5 and 5 to
        // null succeed, but 5 to 7 throws.
        if (id != null && regId != null)
            throw new IllegalStateException("regId is already set for channel: " + this);
        regId = id;
        if(log.isDebugEnabled()) { log.debug("setRegId: " + id); }
    }

    //------------------------------------------------------------------------------------------
    // onChannelShutdown
    public void onChannelShutdown(final ChannelShutdownState shutdownState) {
        // Running on the pool means the thread that reports the shutdown is never blocked by
        // listener code.
        executeAsyncTask(new Runnable() {
            public void run() {
                ArrayList<ChannelListener> copy;
                synchronized(listeners) {
                    // listener might remove/add another listener from its onShutdown.
                    copy = new ArrayList<ChannelListener>(listeners);
                }
                for(ChannelListener listener : copy) {
                    listener.onChannelShutdown(shutdownState);
                }
            }
        });
    }

    protected void reportAlive() {
        if (connManager != null) {
            connManager.reportConnectionPresent(this);
        }
    }

    /**
     * A mortal exception means the server connection is gone.
     */
    protected boolean isMortal(Throwable t) {
        return t instanceof CannotConnectException
            || t instanceof UndeclaredThrowableException; // proxy was lost -> dead channel
    }

    /**
     * After a mortal exception this method returns normally, so the caller must supply its own
     * fallback result. Runtime exceptions and errors are rethrown unchanged, and checked
     * exceptions are logged and wrapped in a RuntimeException.
     */
    protected void processException(Throwable e) {
        if (isMortal(e)) {
            log.warn("Can't connect to TS", e);
            suicide();
        } else if ( e instanceof RuntimeException) {
            throw (RuntimeException) e;
        } else if (e instanceof Error ) {
            throw (Error) e;
        } else {
            log.error("Bad exception", e);
            throw new RuntimeException(e);
        }
    }

    protected void suicide() {
        if (log.isDebugEnabled()) {
            log.debug("wrapper " + this + " with id " + getRegId() + " is gonna die.");
        }

        // The flag limits reportConnectionLost to the first failure. A wrapper already marked dead
        // by kill never reports at all.
        if(!hasDied) {
            hasDied = true;
            if (connManager != null) {
                connManager.reportConnectionLost(this);
            }
        }
    }

    /**
     * kill sets hasDied first, so the following notifyAboutDeath finds the wrapper dead and does
     * nothing more.
     */
    public void terminate() {
        kill();
        notifyAboutDeath();
    }

    //------------------------------------------------------------------------------------------
    // notifyAboutDeath
    public void notifyAboutDeath() {

        // This kills only a live wrapper; kill just logs and sets the flag, without telling the
        // connection manager.
        if(!hasDied) {
            kill();
        }
    }

    //------------------------------------------------------------------------------------------
    // kill
    public void kill() {

        if(log.isDebugEnabled()) { log.debug("wrapper for " + getRegId() + " was killed"); }
        hasDied = true;
    }

    //------------------------------------------------------------------------------------------
    // hasDied
    public boolean hasDied() {

        return hasDied;
    }

//------------------------------------------------------------------------------------------
// setConnectionManager
    public void setConnectionManager(ConnectionManager connMngr) {

        connManager = connMngr;
    }

    //------------------------------------------------------------------------------------------
    // executeAsyncTask
    protected static void executeAsyncTask(Runnable task) {
        // One pool serves every wrapper, so a slow listener delays callbacks for other channels
        // once all 20 threads are busy.
        asyncTasks.execute(task);
    }


    //------------------------------------------------------------------------------------------
    // hasDiedLogged
    protected boolean hasDiedLogged() {
        // Callers use this as their guard before remote calls, so each blocked call on a dead
        // wrapper leaves a log line.
        if( hasDied ) {
            logEpitaph();
        }
        return hasDied;
    }

    protected void logEpitaph() {
        log.info("Channel " + getRegId() + " is dead. Can't invoke.");
    }

    //------------------------------------------------------------------------------------------
    // isReleased
    public boolean isReleased() {
        return released.get();
    }

    //------------------------------------------------------------------------------------------
    // release
    public void release() {
        released.set(true);
    }

    //------------------------------------------------------------------------------------------
    // PRIVATE
    protected abstract Logger getLogger();

    /**
     * This is set by calling the abstract getLogger while the superclass is being built, so an
     * override must not depend on subclass instance fields.
     */
    protected final Logger log = getLogger();

    private static final Executor asyncTasks = Executors.newFixedThreadPool(20);
    private ConnectionManager connManager;

    private boolean hasDied = false;
    /**
     * The list is guarded by synchronizing on itself, as onChannelShutdown does when it copies it.
     */
    final ArrayList<ChannelListener> listeners = new ArrayList<ChannelListener>();
    private long assignmentId = 0;

    private Long regId = null;
    private final AtomicBoolean released = new AtomicBoolean(false);
}
