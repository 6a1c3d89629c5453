/*
 * Tracks speech-recognition sessions for statistics as client requests and server responses pass
 * through, and reports each change to a RecgStatisticsListener. A DoOpen request for the
 * SPEECHRECOG resource queues a client in pendingSessions, keyed by client id. The matching create
 * response dequeues it and, on success, adds an active session keyed by server id and captures a
 * license. DoRecognize and the final MRCP recognize result stamp the start and end of a
 * recognition, and the difference is reported as the execution time. DoClose or a server
 * channel-closed event removes the active session and frees its license, and processSessionClose
 * releases anything left over.
 */
package com.syratec.tts.statistic.impl;

import com.syratec.time.SystemTime;
import com.syratec.tts.impl2.TtsCreateOperation;
import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.impl2.TtsServerEvent;
import com.syratec.tts.interfaces.TtsResourceType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;

/**
 * This class holds the logic of SPEECH_RECOGNIZE statistics for TTS.<br/>
 * <article style="background-color: whiteSmoke; margin: 0">
 * The statistics has the following values:
 *  <ul>
 *  <li>Speech Recognitions running (Currently Active Sessions)</li>
 *  <li>How many speech requests are waiting in a queue and how long they waited</li>
 *  <li>How much time requests were doing SPEECH_RECOGNIZE (execution time statistics)</li>
 *  <li>Success, Fails (Timeout/license/server failures) of SPEECH_RECOGNIZE</li>
 *  </ul>
 * </article>
 *
 */
public class RequestResponseHandler {
    static final String OP_RECOGNIZE = "DoRecognize";
    static final String OP_CLOSE = "DoClose";
    static final String OP_OPEN = "DoOpen";
    private static final Logger LOGGER = Logger.getLogger(RequestResponseHandler.class);

    private final RecgStatisticsListener listener;
    /**
     * Keyed by server id. Each entry matches one onLicenseCapture, and every path that removes an
     * entry calls onLicenseFree once for it.
     */
    private final Map<Long, RecgStats> activeSessions = new ConcurrentHashMap<>();
    /**
     * Keyed by client id, so entries can exist before the server assigns an id. Its size is the
     * reported queue length.
     */
    private final Map<Long, RecgStats> pendingSessions = new ConcurrentHashMap<>();

    public RequestResponseHandler(RecgStatisticsListener listener) {
        this.listener = listener;
    }

    /**
     * Process server responses.
     * @param oper server response/operation
     */
    public void processServerResponse(TtsOperation oper) {
        // Create responses are handled before the existence check because their session is not yet
        // in activeSessions.
        if (oper instanceof TtsCreateOperation) {
            handleCreateOperation(oper);
            return;
        }

        // There is no return after this branch, so a closed-channel event then reaches the
        // existence check below, which logs a warning and stops because the session was just
        // removed.
        if (oper instanceof TtsServerEvent) {
            handleServerEvent((TtsServerEvent)oper);
        }

        // This guard must stay ahead of the MRCP branch, because handleMrcpOperation reads the
        // active entry without a null check.
        if (isSessionNotExist(oper)) {
            return;
        }

        if (oper instanceof TtsMrcpOperation) {
            handleMrcpOperation((TtsMrcpOperation)oper);
            return;
        }
    }

    /**
     * Process client requests.<br/>
     * @param name request name
     * @param oper the client request
     */
    public void processClientRequest(String name, TtsOperation oper) {
        // Open is handled before the existence check because no server id exists yet when a client
        // opens.
        if (OP_OPEN.equals(name)) {
            doOpen(oper);
            return;
        }

        // Any request name other than DoClose or DoRecognize passes this check and is then
        // ignored.
        if (isSessionNotExist(oper)) {
            return;
        }

        if (OP_CLOSE.equals(name)) {
            doClose(oper);
            return;
        }


        if (OP_RECOGNIZE.equals(name)) {
            doRecognize(oper);
            return;
        }
    }

    /**
     * Clears the remaining pending and active sessions when the session closes.
     *
     */
    public void processSessionClose() {
        if (!pendingSessions.isEmpty()) {
            LOGGER.warn("Pending Sessions has entries while it should be already clean. " +
                    "There are " + pendingSessions.size() + " records");
            pendingSessions.clear();
            // The queue-length listener is told once for the whole clear, not once per dropped
            // entry.
            listener.onQueueLengthChanged();
        }

        if (!activeSessions.isEmpty()) {
            LOGGER.warn("Active Sessions has entries while it should be already clean. " +
                    "There are " + activeSessions.size() + " records");
            // Each leftover active session frees one license, which balances the captures made in
            // handleCreateOperation.
            activeSessions.values().forEach((v) -> listener.onLicenseFree());
            activeSessions.clear();
        }
    }

    /**
     * @return the number of pending sessions (SPEECH_RECOG CREATEs)
     */
    public int getQueueSize() {
        return pendingSessions.size();
    }


    private void handleCreateOperation(TtsOperation oper) {
        if (oper.resource != TtsResourceType.SPEECHRECOG) {
            return;
        }

        switch (oper.result) {
            case TtsOperation.OPER_RESULT_SUCCESS:
                // addToSessions returns false for a server id that is already active, so one
                // server id never captures two licenses.
                if (addToSessions(oper)) {
                    listener.onLicenseCapture();
                }
                break;
            // Even an in-progress result falls through to the dequeue below, so the client leaves
            // the queue here.
            case TtsOperation.OPER_RESULT_INPROGRESS:
                LOGGER.warn("Client with id=" + oper.client_id + " is in progress");
                break;
            case TtsOperation.OPER_RESULT_TIMEDOUT:
                listener.onRequestFail();
                listener.onRequestTimeoutFail();
                break;
            case TtsOperation.OPER_RESULT_FAILED:
                listener.onRequestFail();
                listener.onRequestServerFail();
                break;
            case TtsOperation.OPER_RESULT_ZERO_LICENSES:
            case TtsOperation.OPER_RESULT_FORBIDDEN:
                listener.onRequestFail();
                listener.onRequestLicenseFail();
                break;
            default:
                // Unknown result codes return before the dequeue, so the client stays in
                // pendingSessions.
                return;
        }

        // Every listed result dequeues the client, and the time it waited is reported inside
        // removeFromPendingSessions.
        if (!removeFromPendingSessions(oper.client_id)) {
            LOGGER.warn("Client with id=" + oper.client_id + " wasn't in queue");
        }
    }

    private void handleMrcpOperation(TtsMrcpOperation oper) {
        // Only a final recognize result (complete or failed) ends a timing interval; other MRCP
        // operations and results are skipped.
        if (oper.mrcpOper != TtsMrcpOperation.OPER_MRCP_RECOGNIZE
                || (oper.result != TtsMrcpOperation.OPER_RESULT_RECOGNITION_COMPLETE
                    && oper.result != TtsMrcpOperation.OPER_RESULT_RECOGNITION_FAILED)) {
            return;
        }

        RecgStats rs = activeSessions.get(oper.server_id);
        rs.setEndRecTime(SystemTime.asMillis());

         // The duration is reported in whole seconds; see getRecDuration.
         listener.onRequestExecutionTimeChanged(rs.getRecDuration());

    }

    private void doOpen(TtsOperation oper) {
        if (oper.resource != TtsResourceType.SPEECHRECOG) {
            return;
        }

        // putIfAbsent keeps the first entry and its creation time if a client id is opened twice,
        // yet the listener is still notified.
        addToPendingSessions(oper);

        listener.onQueueLengthChanged();
    }

    private void doClose(TtsOperation oper) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Remove session with server_id=" + oper.server_id);
        }
        // Success and license release are reported only when this call actually removed an entry.
        RecgStats stat = activeSessions.remove(oper.server_id);

        if (stat != null) {
            listener.onRequestSuccessComplete();
            listener.onLicenseFree();
        }
    }

    private void doRecognize(TtsOperation oper) {
        RecgStats rs = activeSessions.get(oper.server_id);
        rs.setStartRecTime(SystemTime.asMillis());
    }

    private void handleServerEvent(TtsServerEvent event) {
        if (event.event == TtsServerEvent.EVENT_SERVER_CLOSED_CHANNEL) {
            LOGGER.warn("Channel with id=" + event.server_id + " doesn't exist anymore");
            // A closed channel frees the license but, unlike doClose, is not counted as a
            // successful completion.
            RecgStats stat = activeSessions.remove(event.server_id);

            if (stat != null) {
                listener.onLicenseFree();
            }
        }
    }

    private boolean isSessionNotExist(TtsOperation oper) {
        Long id = oper.server_id;
        if (activeSessions.containsKey(id)) {
            return false;
        } else {
            LOGGER.warn("Session with server_id=" + id + " doesn't exist");
            return true;
        }
    }

    private void addToPendingSessions(TtsOperation oper) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Add client with id=" + oper.client_id);
        }
        // The new RecgStats records the creation time, which marks when the client entered the
        // queue.
        pendingSessions.putIfAbsent(oper.client_id, new RecgStats());
    }

    private boolean removeFromPendingSessions(long id) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Remove client with id=" + id);
        }

        RecgStats rs = pendingSessions.remove(id);

        if (rs != null) {
            listener.onQueueLengthChanged();

            // A queue time of zero milliseconds is not reported.
            if (rs.getTimeInQueue() > 0) {
                listener.onTimeInQueueChanged(rs.getTimeInQueue());
            }
        }

        return rs != null;
    }

    private boolean addToSessions(TtsOperation oper) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Add session with server_id=" + oper.server_id);
        }
        // A null result from putIfAbsent means the server id was new, which is what the caller
        // uses to capture a license.
        return activeSessions.putIfAbsent(oper.server_id, new RecgStats()) == null;
    }

    /**
     * Builds a line such as "pendingIds, 5, 7" followed by "\n activeIds, 12". Ids come in the
     * maps' iteration order, which is not sorted.
     */
    public String getSessionsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pendingIds");
        for (Long id : pendingSessions.keySet()) {
            sb.append(", ").append(id);
        }

        sb.append("\n activeIds");
        for (Long id : activeSessions.keySet()) {
            sb.append(", ").append(id);
        }

        return sb.toString();
    }

    /**
     * Returns the live map itself, so callers in this package see and can change handler state.
     */
    Map<Long, RecgStats> getActiveSessions() {
        return activeSessions;
    }

    Map<Long, RecgStats> getPendingSessions() {
        return pendingSessions;
    }

    /**
     * Timing data of a single session.
     */
    static final class RecgStats {
        /**
         * Stays 0 until setStartRecTime is called; the same holds for endRecTime.
         */
        private long startRecTime;
        private long endRecTime;
        private final long createTime;

        public RecgStats() {
            this.createTime = SystemTime.asMillis();
        }


        public final void setStartRecTime(long startRecTime) {
            this.startRecTime = startRecTime;
        }

        public final void setEndRecTime(long endRecTime) {
            this.endRecTime = endRecTime;
        }

        public final long getRecDuration() {
            // Converts milliseconds to whole seconds and truncates. For example, start 1000 and
            // end 3500 give 2500 ms, which is 2. A zero or negative span gives 0.
            return (endRecTime - startRecTime > 0) ? (endRecTime - startRecTime) / 1000 : 0;
        }

        public final long getTimeInQueue() {
            // Milliseconds since this object was created, clamped to 0 if the clock reads earlier.
            long time = SystemTime.asMillis() - createTime;

            return (time > 0) ? time : 0;
        }

    }
}
