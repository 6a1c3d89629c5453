package com.syratec.ws.ivr.debug;

import com.syratec.ivr.debug.RemoteDebugService;
import com.syratec.ivr.debug.UpdateDebugStateListener;

import java.rmi.RemoteException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The web side of one IVR debug session: the server calls it back (as its
 * {@link UpdateDebugStateListener}) with the session's static data when the script starts and with
 * a state snapshot at each step; the browser reads them with {@link #getStaticData()} and, one
 * snapshot per request, with {@link #getUpdateState()}, which waits for the next snapshot.
 */
public class IvrDebugSession implements UpdateDebugStateListener {

    private static final Logger LOG = LoggerFactory.getLogger(IvrDebugSession.class);

    private final String id;
    private final Long domainId;
    private final RemoteDebugService remoteService;
    private final long updateTimeoutMillis;
    /** Put in the queue to release a waiting reader when the session ends; never returned. */
    private static final String WAKE_UP = new String("");

    /**
     * Unbounded queue. Snapshots stay queued until a reader takes them or cancel clears them.
     */
    private final BlockingQueue<String> updates = new LinkedBlockingQueue<>();
    /**
     * Guards against a second concurrent reader. It is reset in finally, so a failed read frees
     * it.
     */
    private final AtomicBoolean reading = new AtomicBoolean();

    private volatile String staticData;
    private volatile String error;
    private volatile boolean ended;

    public IvrDebugSession(String id, Long domainId, RemoteDebugService remoteService, long updateTimeoutMillis) {
        this.id = id;
        this.domainId = domainId;
        this.remoteService = remoteService;
        this.updateTimeoutMillis = updateTimeoutMillis;
    }

    public String getId() {
        return id;
    }

    public Long getDomainId() {
        return domainId;
    }

    RemoteDebugService getRemoteService() {
        return remoteService;
    }

    /** The static data of the session (campaign, script, media type, input), null before the start. */
    public String getStaticData() {
        return staticData;
    }

    /**
     * The next state snapshot, waiting for it up to the update timeout.
     *
     * @throws DebugConnectionException when the server reported an error or the session ended
     * @throws TimeoutResponseException when no snapshot came in time
     * @throws ConcurrentUpdateStateException when another request is already waiting
     */
    public String getUpdateState()
            throws DebugConnectionException, TimeoutResponseException, ConcurrentUpdateStateException {
        // Only one reader at a time. A second request fails at once instead of waiting.
        if (!reading.compareAndSet(false, true)) {
            throw new ConcurrentUpdateStateException("Updates of debug session " + id + " are already being read");
        }
        try {
            // Queued snapshots are returned first, even after an error or the end of the session.
            String update = updates.poll();
            if (update == null) {
                // Fails fast when nothing is queued and the session already broke or ended.
                checkConnection();
                update = updates.poll(updateTimeoutMillis, TimeUnit.MILLISECONDS);
            }
            // WAKE_UP is always queued after error or ended is set, so here checkConnection
            // throws. Only a real timeout reaches the TimeoutResponseException.
            if (update == null || update == WAKE_UP) {
                checkConnection();
                throw new TimeoutResponseException("No update of debug session " + id + " within " + updateTimeoutMillis + " ms");
            }
            return update;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new DebugConnectionException("Interrupted while waiting for debug session " + id);
        } finally {
            reading.set(false);
        }
    }

    /** Ends the session on this side: a waiting reader is released. */
    public void cancel() {
        // Set before the clear, so onStateUpdated stops queueing snapshots that the clear would
        // miss.
        ended = true;
        updates.clear();
        // Offered after the clear, so the wake-up itself is not removed. It releases one waiting
        // reader, and a later reader fails in checkConnection.
        updates.offer(WAKE_UP);
    }

    public boolean isEnded() {
        return ended;
    }

    private void checkConnection() throws DebugConnectionException {
        if (error != null) {
            throw new DebugConnectionException(error);
        }
        if (ended) {
            throw new DebugConnectionException("Debug session " + id + " has ended");
        }
    }

    @Override
    public void onStart(String data) throws RemoteException {
        LOG.debug("debug session {} started", id);
        // Stays null until the server calls this.
        staticData = data;
    }

    @Override
    public void onStateUpdated(String state) throws RemoteException {
        // Snapshots after the end are dropped.
        if (!ended) {
            updates.offer(state);
        }
    }

    @Override
    public void onEnd() throws RemoteException {
        LOG.debug("debug session {} ended by the server", id);
        // The queue is not cleared, unlike in cancel, so snapshots already received can still be
        // read before the end is reported.
        ended = true;
        updates.offer(WAKE_UP);
    }

    @Override
    public void onError(String message) throws RemoteException {
        LOG.warn("debug session {} error: {}", id, message);
        // Set before the wake-up is offered, so the released reader sees the error.
        error = message;
        updates.offer(WAKE_UP);
    }

    @Override
    public String toString() {
        return "IvrDebugSession(id=" + id + ", domainId=" + domainId + (ended ? ", ended" : "") + ")";
    }
}
