/*
 * Pairs the main disposition of a call session with its survey disposition when a survey is
 * expected, then records both on the CDR session and dispatches follow-up handling. setDisposition
 * passes each event to createDispositionData, which keeps incomplete per-session entries in a map
 * keyed by session UUID under the controller's monitor and returns an entry only once it is
 * complete. The completed entry's survey result and main disposition are written to the CDR
 * session. If the main write succeeds, a chained task (main, then survey) runs on the scheduled
 * pool, and those tasks receive a separate 32-thread executor for campaign notifications.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.common.LoggedQueuedExecutor;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.interfaces.QueuedExecutor;
import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.cc.campaign.interfaces.TaskDispositionedListener;
import com.syratec.cc.interfaces.DispositionInfoImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.jboss.logging.Logger;

class DispositionSurveyController {

    private final Logger log;
    private final CallCenterService ccs;

    private final Executor executorService;
    private final Executor notifyCampaignExecutor;
    private final TaskDispositionedListener taskDispositionedListener;

    /**
     * Only incomplete entries live here; each is removed in createDispositionData as soon as it
     * completes. Access goes through synchronized methods, so this controller's monitor guards it.
     */
    private final Map<String, DelayedDispositionSetterData> delayedDispositions = new HashMap<>();


    /**
     * Per-session holder with one slot for the main data and one for the survey data; each slot
     * keeps the first value it receives.
     */
    private static final class SurveyDispositionSetterData implements DelayedDispositionSetterData{

        private final long createdTime = System.currentTimeMillis();
        private final String sessionId;
        private final boolean isSurveyExpected;

        private DispositionSetterData dispositionData = null;
        private DispositionSetterData surveyData = null;

        /**
         * The session id comes from the first event's CDR session, and that event goes through the
         * normal routing, so with no survey expected a single main event already completes the
         * entry.
         */
        public SurveyDispositionSetterData(DispositionSetterData data, boolean isSurveyExpected){
            this.sessionId = data.getCDRSession().getUUID();
            this.isSurveyExpected = isSurveyExpected;
            this.updateDispositionSetterData(data);
        }

        @Override
        public boolean isCompleted() {
            // Complete means the main slot is filled and either the survey slot is filled or no
            // survey is expected.
            return dispositionData != null && (surveyData!=null || !isSurveyExpected);
        }

        /** @return true if was updated or no changes has been detected */
        private boolean setSurveyData(DispositionSetterData data) {
            // First write wins: a later, different value is not stored and false is returned;
            // re-sending an equal value returns true.
            if (surveyData == null)
                surveyData = data;
            return Objects.equals(surveyData, data);
        }

        /** @return true if was updated or no changes has been detected */
        private boolean setDispositionData(DispositionSetterData data) {
            if (dispositionData==null)
                dispositionData = data;
            return Objects.equals(dispositionData, data);
        }

        @Override
        public boolean updateDispositionSetterData(DispositionSetterData data) {
            boolean updated;
            if (isSurveyDisposition(data)){
                updated = setSurveyData(data);
            } else {
                updated = setDispositionData(data);
            }
            return updated;
        }

        @Override
        public DispositionSetterData getMainDispositionData(){
            return this.dispositionData;
        }

        @Override
        public DispositionSetterData getSurveyDispositionData(){
            return this.surveyData;
        }

        /**
         * An event counts as the survey one only when a survey is expected, the session has a
         * campaign (id > 0) and the event's campaign differs from it. E.g. with session campaign
         * 7, an event for campaign 7 is main, one for campaign 12 is survey, and one with no
         * campaign (stored as 0) is also survey; with no survey expected every event is main.
         */
        private boolean isSurveyDisposition(DispositionSetterData data) {
            CDRSession cdrSession = data.getCDRSession();
            return isSurveyExpected
                   && cdrSession.getCampaignId() > 0
                   && cdrSession.getCampaignId() != data.getDispositionedCampaignId();
        }

        @Override
        public String getSessionId() {
            return this.sessionId;
        }

        @Override
        public long getCreatedTime() {
            return createdTime;
        }

        @Override
        public String toString() {
            return "{" +
                    " createdTime=" + createdTime +
                    ", dispositionData=" + dispositionData +
                    ", surveyData=" + surveyData +
                    ", isSurveyExpected=" + isSurveyExpected +
                    ", isCompleted=" + isCompleted() +
                    " }";
        }
    }

    /**
     * Campaign notifications get their own child executor of 32 threads, wrapped with a queue
     * bound of 5000 and a logger named under this controller's logger; the pool itself is kept for
     * running disposition task chains.
     */
    DispositionSurveyController(Logger log,
                                CallCenterService ccs,
                                ScheduledThreadPool executorService,
                                TaskDispositionedListener taskDispositionedListener) {
        this.log = log;
        this.ccs = ccs;
        this.taskDispositionedListener = taskDispositionedListener;

        String subName = "NotifyCampaigns";
        final int notifyCampaignExecutorQueueMaxSize =  5000;
        int threadCount = 32;
        QueuedExecutor fixedSizeQueuedExecutor = executorService.createFixedSizeChildExecutor(subName, threadCount);
        this.executorService = executorService;
        this.notifyCampaignExecutor = new LoggedQueuedExecutor(
                fixedSizeQueuedExecutor,
                notifyCampaignExecutorQueueMaxSize,
                Logger.getLogger(log.getName(), subName));
    }

    /**
     * Returns the completed entry, already removed from the map, or null while still waiting;
     * whether a survey is expected is asked once, on the session's first event. Trace with a
     * survey expected: the main event creates an incomplete entry stored under the UUID and null
     * is returned; the survey event fills the other slot, the entry completes, is removed and
     * returned. With no survey expected the entry completes at once and is never stored.
     */
    private synchronized DelayedDispositionSetterData createDispositionData(DispositionSetterData data){
        DelayedDispositionSetterData result;
        CDRSession cdrSession = data.getCDRSession();
        final String sessionId = cdrSession.getUUID();
        DelayedDispositionSetterData delayedDisposition = delayedDispositions.get(sessionId);
        if (delayedDisposition == null) {
            boolean isSurveyExpected = this.ccs.getSurveyController().isSurveyExpected(cdrSession);
            delayedDisposition = new SurveyDispositionSetterData(data, isSurveyExpected);
            if (!delayedDisposition.isCompleted()) {
                delayedDispositions.put(sessionId, delayedDisposition);
            }
            if (log.isDebugEnabled()) {
                log.debug("Created delayed disposition data: " + delayedDisposition);
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Going to update delayed disposition data: " + delayedDisposition);
            }
            delayedDisposition.updateDispositionSetterData(data);
        }
        if (log.isDebugEnabled()) {
            log.debug("Updated delayed disposition data: " + delayedDisposition);
        }
        if (delayedDisposition.isCompleted()) {
            delayedDispositions.remove(sessionId);
            result = delayedDisposition;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Writes the survey result onto the session using the survey event's time, disposition id and
     * participant.
     */
    private boolean setSurveyResult(DispositionSetterData data) {
        CDRSession cdrSession = data.getCDRSession();
        long dispositionId = data.getDispostionId();
        CDRParticipant disposedBy = data.getDispositionSetBy();

        return cdrSession.setSurveyResult(data.getDisposedTime(), dispositionId, disposedBy);
    }

    private boolean setDispositionOnCDRSession(DispositionSetterData data){
        CDRSession cdrSession = data.getCDRSession();
        long dispositionId = data.getDispostionId();
        CDRParticipant disposedBy = data.getDispositionSetBy();

        boolean isDisposed = cdrSession.setDisposition(data.getDisposedTime(), dispositionId, disposedBy);
        log.info("Result of CDRSession.setDisposition is " + isDisposed);
        // The session's survey state is cleared whether or not the disposition was accepted.
        ccs.getSurveyController().surveyClear(cdrSession);
        if (!isDisposed){
            // The new Exception only supplies a stack trace showing which caller reached an
            // already-dispositioned session.
            log.debug("Already handled ", new Exception());
        }
        return isDisposed;
    }

    /**
     * Entry point for each disposition event. Nothing happens until the session's entry is
     * complete. Then the survey result is written before the main disposition, and follow-up
     * handling runs only if the CDR session accepted the main disposition, so a session that was
     * already dispositioned is not handled again.
     */
    void setDisposition(DispositionSetterData data){
        log.info("Setting disposition with parameters: "+data);
        DelayedDispositionSetterData delayedDisposition = createDispositionData(data);
        if (delayedDisposition != null) {
            if (delayedDisposition.getSurveyDispositionData()!=null) {
                setSurveyResult(delayedDisposition.getSurveyDispositionData());
            }
            if (setDispositionOnCDRSession(delayedDisposition.getMainDispositionData())) {
                handleDisposition(delayedDisposition);
            }
        }
    }

    /**
     * Both tasks share one ccfMap. The survey task is built first but chained to run after the
     * main task; with no survey, setNext receives null.
     */
    private void handleDisposition(DelayedDispositionSetterData delayedDisposition) {

        RunnableChain surveyTask = null;
        HashMap<Long, String> ccfMap = new HashMap<>();
        if (delayedDisposition.getSurveyDispositionData()!=null) {
            surveyTask = handleSurveyResult(delayedDisposition.getSurveyDispositionData(), ccfMap);
        }
        // Building the main task calls the task-dispositioned listener synchronously on the
        // caller's thread, before anything is scheduled.
        RunnableChain dispositionedTask = handleDisposition(delayedDisposition.getMainDispositionData(), ccfMap);
        dispositionedTask.setNext(surveyTask);

        try {
            executorService.execute(dispositionedTask);
        } catch (Exception e) {
            // if the task can't be scheduled, run it here so it is not lost
            log.debug("Can not execute disposition handler task at separate thread, handle it synchronous");
            dispositionedTask.run();
        }

    }

    DispositionInfoImpl getDispositionInfo(long dispositionId, long campaignId){
        DispositionInfoImpl dispositionInfo;
        // Looks up by campaign and disposition id; if none is found, an error with a stack trace
        // is logged and id 0, the "No Disposition" entry per the message, is looked up for the
        // same campaign.
        dispositionInfo = ccs.getConfigManager().getDispositionManager().getDispositionInfoImpl(campaignId, dispositionId);
        if (dispositionInfo == null) {
            log.error("Can't get disposition info - no disposition with this ID=" + dispositionId + " set \"No Disposition\" instead", new Exception());
            dispositionInfo = ccs.getConfigManager().getDispositionManager().getDispositionInfoImpl(campaignId, 0L);
        }
        return dispositionInfo;
    }

    private RunnableChain handleSurveyResult(DispositionSetterData data, HashMap<Long, String> ccfMap) {
        log.info("handleSurveyResult "+data);
        long dispositionId = data.getDispostionId();
        // Survey dispositions are resolved against the session's survey campaign, not its own
        // campaign, and get a fresh DispositionResult instead of one from the listener.
        long campaignId = data.getCDRSession().getSurveyCampaignId();
        DispositionInfoImpl dispositionInfo = getDispositionInfo(dispositionId, campaignId);
        return new HandleCallDispositionTask(ccs, log, data, dispositionInfo, true, new DispositionResult(), ccfMap,this.notifyCampaignExecutor);
    }

    private RunnableChain handleDisposition(DispositionSetterData data, HashMap<Long, String> ccfMap) {
        log.info("handleDisposition "+data);
        long dispositionId = data.getDispostionId();
        long campaignId = data.getCDRSession().getCampaignId();
        DispositionInfoImpl dispositionInfo = getDispositionInfo(dispositionId, campaignId);
        DispositionResult dr = taskDispositionedListener.onTaskDispositioned(data, dispositionInfo);
        return new HandleCallDispositionTask(ccs, log, data, dispositionInfo, false, dr, ccfMap,this.notifyCampaignExecutor);
    }

    private synchronized Collection<DelayedDispositionSetterData> getCopyOfDelayedDispositionData(){
        // Copied under the lock so the caller can iterate and format entries without holding it.
        return new ArrayList<>(delayedDispositions.values());
    }

    /**
     * Diagnostic dump: a header, the count of sessions still waiting, then one line per entry from
     * its toString.
     */
    public String delayedDispositionsDataToString() {
        final StringBuilder result = new StringBuilder();
        Collection<DelayedDispositionSetterData> data = getCopyOfDelayedDispositionData();

        result.append("State of DispositionSurveyController:\n");
        result.append("Total tasks waiting handling ").append(data.size()).append("\n");

        for (final DelayedDispositionSetterData item : data) {
            result.append(item).append("\n");
        }
        return result.toString();
    }


}
