package com.syratec.tts.statistic.impl;

import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.statistic.RecgStatistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;

/**
 * Singleton that records recognition statistics into the shared StatisticsImpl store under the
 * fixed metric names below, which init registers. Client requests and server responses are routed
 * by sessionId to one RequestResponseHandler per session, created on the session's first request
 * and built with this instance. The listener methods turn events into updates of the named
 * metrics. closeSession removes a session's handler and lets it finish, while getStatistics and
 * showActiveSessions build text reports.
 */
public enum RecgStatisticsImpl implements RecgStatistics, RecgStatisticsListener {
    INSTANCE;

    private final static Logger log = Logger.getLogger(RecgStatisticsImpl.class);

    /**
     * Each constant is the metric key passed to every store call, so registration in init and each
     * update must use the same constant.
     */
    private final static String NUL = "Number of currently used licenses";
    private final static String MSUL = "Max simultaneously used licenses";
    private final static String FR = "Failed requests";
    private final static String SR = "Number of successful requests";
    private final static String QL = "queue length";
    private final static String RET = "request execution time";
    private final static String TQ = "time in queue";

    private final static String FRL = "Number of failed requests because of license reasons";
    private final static String FRS = "Number of failed requests because of server problem";
    private final static String FRT = "Number of failed requests because of timeout";


    private final Statistics statistic;
    /**
     * Window in milliseconds for the periodic metrics; 300000 ms is five minutes. It is read when
     * init registers them.
     */
    private volatile long period = 300000; //5min
    private volatile int licenseNumber;
    /**
     * ConcurrentHashMap makes putIfAbsent in processClientRequest atomic and lets
     * onQueueLengthChanged and showActiveSessions iterate without ConcurrentModificationException.
     */
    private final Map<Long, RequestResponseHandler> activeSessions = new ConcurrentHashMap<Long, RequestResponseHandler>();

    /**
     * Runs once when INSTANCE is created, binding to the shared store and registering every
     * metric.
     */
    RecgStatisticsImpl() {
        statistic = StatisticsImpl.INSTANCE;
        init();
    }

    /**
     * Uses the period current at call time, so after setPeriod a later resetStatistics registers
     * every windowed metric with the new window.
     */
    private void init() {
        statistic.addIncrementalToStatistics(NUL);
        statistic.addIncrementalWithPeriodToStatistics(MSUL, period, false);
        statistic.addIncrementalWithPeriodToStatistics(FR, period, true);
        statistic.addIncrementalWithPeriodToStatistics(SR, period, true);
        statistic.addMaxAndMedianToStatistics(QL);
        statistic.addMaxAndMedianToStatistics(RET);
        statistic.addMaxAndMedianToStatistics(TQ);
        statistic.addIncrementalWithPeriodToStatistics(FRL, period, true);
        statistic.addIncrementalWithPeriodToStatistics(FRS, period, true);
        statistic.addIncrementalWithPeriodToStatistics(FRT, period, true);
    }

    @Override
    public String getStatistics() {
        // The count from setLicenseNumber comes first, then the store's report for all registered
        // metrics.
        StringBuilder sb = new StringBuilder();
        sb.append("Existing Licenses: ");
        sb.append(licenseNumber);
        sb.append("\n");
        sb.append(statistic.getReport());
        return sb.toString();
    }

    @Override
    public void setLicenseNumber(int num) {
        if (log.isTraceEnabled()) {
            log.trace("setLicenseNumber, " + num);
        }
        this.licenseNumber = num;
    }

    @Override
    public void onLicenseCapture() {
        if (log.isTraceEnabled()) {
            log.trace("onLicenseCapture");
        }
        // The plain count and the windowed one are stepped together; onLicenseFree undoes both.
        statistic.increment(NUL);
        statistic.incrementWithPeriod(MSUL);
    }

    @Override
    public void onLicenseFree() {
        if (log.isTraceEnabled()) {
            log.trace("onLicenseFree");
        }
        // Must pair with an earlier onLicenseCapture, or both counts fall below the real number in
        // use.
        statistic.decrement(NUL);
        statistic.decrementWithPeriod(MSUL);
    }

    @Override
    public void onRequestFail() {
        if (log.isTraceEnabled()) {
            log.trace("onRequestFail");
        }
        statistic.incrementWithPeriod(FR);
    }

    @Override
    public void onRequestSuccessComplete() {
        if (log.isTraceEnabled()) {
            log.trace("onRequestSuccessComplete");
        }
        statistic.incrementWithPeriod(SR);
    }

    @Override
    public void onRequestExecutionTimeChanged(long time) {
        if (log.isTraceEnabled()) {
            log.trace("onRequestExecutionTimeChanged, " + time);
        }
        statistic.addValueToMaxAndMedian(RET, time);
    }

    @Override
    public void onTimeInQueueChanged(long time) {
        if (log.isTraceEnabled()) {
            log.trace("onTimeInQueueChanged, " + time);
        }
        statistic.addValueToMaxAndMedian(TQ, time);
    }

    @Override
    public void onQueueLengthChanged() {
        if (log.isTraceEnabled()) {
            log.trace("onQueueLengthChanged");
        }
        // Queue length is recomputed from every active session rather than adjusted by a delta.
        // For example, sessions holding 2 and 3 queued requests record a sample of 5.
        long newSize = activeSessions.values().stream().
            mapToLong(item -> item.getQueueSize()).sum();

        statistic.addValueToMaxAndMedian(QL, newSize);
    }

    @Override
    public void onRequestLicenseFail() {
        if (log.isTraceEnabled()) {
            log.trace("onRequestLicenseFail");
        }
        statistic.incrementWithPeriod(FRL);
    }

    @Override
    public void onRequestServerFail() {
        if (log.isTraceEnabled()) {
            log.trace("onRequestServerFail");
        }
        statistic.incrementWithPeriod(FRS);
    }

    @Override
    public void onRequestTimeoutFail() {
        if (log.isTraceEnabled()) {
            log.trace("onRequestTimeoutFail");
        }
        statistic.incrementWithPeriod(FRT);
    }

    @Override
    public void resetStatistics() {
        if (log.isTraceEnabled()) {
            log.trace("resetStatistics");
        }
        // Clears every metric, then init registers them again with the current period.
        // licenseNumber and activeSessions are left as they are.
        statistic.clear();
        init();
    }

    @Override
    public void setPeriod(long period) {
        if (log.isTraceEnabled()) {
            log.trace("setPeriod, " + period);
        }
        // Only MSUL gets the new window here. The other windowed counters keep their registered
        // period until resetStatistics registers them again.
        this.period = period;
        statistic.setPeriod(MSUL, period);
    }

    @Override
    public void processServerResponse(TtsOperation oper) {
        // A response for a session with no handler, never opened or already closed, is logged and
        // dropped.
        RequestResponseHandler sessionHandler = activeSessions.get(oper.sessionId);
        if (sessionHandler != null) {
            sessionHandler.processServerResponse(oper);
        } else {
            log.warn("Session with id=" + oper.sessionId + " doesn't exist");
        }
    }

    @Override
    public void processClientRequest(String name, TtsOperation oper) {
        // A handler is created lazily on a session's first request.
        RequestResponseHandler sessionHandler = activeSessions.get(oper.sessionId);
        if (sessionHandler == null) {
            log.debug("Create new session with id=" + oper.sessionId);
            sessionHandler = new RequestResponseHandler(this);
            // putIfAbsent stores the handler only when the id is still free and returns any
            // handler already present.
            RequestResponseHandler existingValue = activeSessions.putIfAbsent(oper.sessionId, sessionHandler);
            if (existingValue != null) {
                log.warn("activeSessions already contains handler for session. Looks like race condition");
            }
        }

        sessionHandler.processClientRequest(name, oper);
    }

    @Override
    public void closeSession(long id) {
        log.debug("Remove session with id=" + id);
        // Removing the handler first means later responses for this id are dropped by
        // processServerResponse. Closing an unknown id does nothing.
        RequestResponseHandler handler = activeSessions.remove(id);
        if (handler != null) {
            handler.processSessionClose();
        }
    }

    @Override
    public String showActiveSessions() {
        StringBuilder sb = new StringBuilder();

        // The concurrent map's view is weakly consistent, so a session opened or closed during the
        // report may or may not appear.
        for(Map.Entry<Long, RequestResponseHandler> item : activeSessions.entrySet()) {
            sb.append("SessionId=");
            sb.append(item.getKey());
            sb.append(":\n[ ");
            sb.append(item.getValue().getSessionsString());
            sb.append("]\n");
        }
        return sb.toString();
    }
}
