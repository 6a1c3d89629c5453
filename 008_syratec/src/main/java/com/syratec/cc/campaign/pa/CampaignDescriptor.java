/*
 * Abstract base for a dialing campaign that decides how many new calls to create from live call
 * counters and from the load of other campaigns sharing its agents. Call lifecycle events feed a
 * nested CallsStatistic object with counts, a delivery-time mean and a handling-length
 * distribution. calculateCallsToCreate takes the lock and computes the underload: available agents
 * minus this campaign's load minus the load that correlated campaigns put on shared agents. It
 * turns that underload into calls with the subclass's getC2A, caps it with maxCallsToCreate and
 * adds the result to toCreateCalls. A descriptor built from an old one takes over its statistics
 * object and lock, so counts survive the replacement. Most public methods lock, but the
 * package-private lifecycle event methods do not.
 */
package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.pa.interfaces.DialerType;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.campaign.pa.interfaces.PACampaignData;
import com.syratec.cc.campaign.statsutils.IntervalledDistribution;
import com.syratec.cc.campaign.statsutils.WindowBasedMean;
import com.syratec.util.interfaces.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.locks.Lock;

abstract class CampaignDescriptor implements PACampaignData, Campaign {

    private static final double PREDICTIVE_CONTROLLER_INTERVAL = 1.0;    // sec.
    /**
     * At or above this value, the progressive load methods return 0 outright instead of dividing
     * call counts by it, and the predictive load falls back to them.
     */
    protected final static double MAX_SENSITIVE_C2A = 1000.0;

    protected final Logger logger;
    /**
     * Guards callsStatistic and passive, and is shared with any descriptor this one replaces or is
     * replaced by.
     */
    protected final Lock lock;
    protected final int defaultCallPriority;
    private final Collection<Object> skills;
    private final boolean areTasksUnpredictable;

    private final long campaignId;
    private final DialerType dt;
    protected final CAMatrix caMatrix;
    
    /**
     * May be the same instance as the previous descriptor's, so its counters carry across
     * reconfiguration.
     */
    protected final CallsStatistic callsStatistic;
    
    /**
     * A passive correlated campaign is skipped when raising the adjusted predict coefficient in
     * getUnderloadForPredictiveMode.
     */
    private boolean passive = false;
    /**
     * Selects the V2 variants of getPredictiveLoad and getDialingRate instead of V1.
     */
    private final boolean alternateTrafficCalculationAlgorithm;
    
    
    // log purpose
    private String underloadLogMessage;
    private String predictiveLoadLogMessage;
    protected String progressiveLoadLogMessage;
    protected String dialingRateLogMessage;
    /**
     * calculateCallsToCreate logs when toCreateCalls changed, and otherwise at most once per 15000
     * ms of the supplied time.
     */
    protected long lastLogTime = 0;

    /**
     * Mutable per-campaign counters and distributions, read and written under the owning
     * descriptor's lock except for the volatile mirror field.
     */
    protected static final class CallsStatistic {
        /**
         * Window in ms (180000, three minutes) handed to the CallsCountSummator that counts
         * created calls for the dialing rate.
         */
        private static final long TRAFFIC_MEASURMENT_INTRVAL = 180000L;
        private static final int DISTRIBUTED_CALLS_THRESHOLD = 150;
        private static final long TIME_THRESHOLD = 300000L;

        /**
         * Holds every created call until it is disposed, including zombie and unpredictable ones;
         * the progressive load subtracts those back out.
         */
        final HashSet<PACallData> activeCallsSet = new HashSet<PACallData>();
        /**
         * A percentage, rewritten from the builder each time a descriptor is constructed.
         */
        double maxAbandonmentRate;

        private WindowBasedMean deliveringLength;           // in ms.
        private IntervalledDistribution callLengthDistribution; // seconds.
        private CallsCountSummator callsCounter;

        int freeCalls = 0;                                  /* callsStatistic of call in LPQ or not prepared for assignment to agent */
        /**
         * Calls requested by calculateCallsToCreate but not yet created; each creation takes one
         * away and resetCallsToCreate can cut it.
         */
        int toCreateCalls = 0;
        int answeredCalls = 0;                              /* calls in ANSWERED state, waiting to be dispatched */
        int zombieCalls = 0;

        /**
         * Overwritten both by the constructor and by updateCampaignStatistic, so it mirrors
         * externally supplied totals rather than only counting events here.
         */
        protected long goodCallsCount = 0;
        private long abandonmentCallsCount = 0;

        private int agentCallsGoOnBreak = 0;
        private int unpredictableCalls = 0;

        /**
         * Zero means no agent-handled call has been disposed since the last reset; the first such
         * disposal starts the five-minute reliability timer.
         */
        private long initTimeOfCallLengthDistribution;
        private boolean isCallLengthDistributionReliableForPrediction;

        /**
         * Kept equal to freeCalls + answeredCalls by every increment and decrement, so
         * getUndistributedMaterialCallsCount can read it without the lock.
         */
        private volatile int undistributedMaterialCallsCount = 0;

        CallsStatistic() {
            super();
            initDistributionsStatistics();
        }

        // assumes that lock is held ...
        void initDistributionsStatistics() {
            deliveringLength = new WindowBasedMean(1000);
            callLengthDistribution = new IntervalledDistribution(2000);
            callsCounter = new CallsCountSummator(TRAFFIC_MEASURMENT_INTRVAL);
            initTimeOfCallLengthDistribution = 0;
            isCallLengthDistributionReliableForPrediction = false;
        }

        /**
         * A percentage of connected calls; e.g. 3 abandoned and 97 good give 3.0, and zero
         * connected returns 0 rather than dividing by zero.
         */
        double getCurrentAbandonmentRate() {
            long connected = abandonmentCallsCount + goodCallsCount;

            if (connected == 0) return 0;

            return (double) abandonmentCallsCount * 100 / connected;
        }

        /**
         * A newly created call moves from the to-create count into the free count and joins the
         * active set.
         */
        void onNewCallCreated(PACallData cd) {
            activeCallsSet.add(cd);

            if (cd.isUnpredictable()) {
                onUpredicatableStateIsChanged(true);
            }

            // Floored at 0, so a creation with no pending request, e.g. after resetCallsToCreate
            // zeroed it, never drives the count negative.
            toCreateCalls = toCreateCalls > 0 ? toCreateCalls - 1 : 0;
            incFreeCalls();
        }

        void onCallAnswered(PACallData cd) {
            decFreeCalls();
            incAnsweredCalls();
        }

        void onCallAssignedToAgentFirstTime(PACallData cd) {
            // Milliseconds from creation to first agent assignment; their mean becomes the
            // prediction horizon in getPredictiveLoadV1/V2.
            deliveringLength.add(cd.getAssignToAgentTime() - cd.getCreateTime());
            decAnsweredCalls();
        }

        // must be called after cd.state is changed
        void onZombieStateIsChanged(PACallData cd) {
            if (cd.getState() == PACallData.State.ZOMBIE) zombieCalls++;
            else zombieCalls--;
        }

        /**
         * The counter never drops below 0, so an extra removal is absorbed rather than going
         * negative.
         */
        void onUpredicatableStateIsChanged(boolean added) {
            if (added) {
                unpredictableCalls = Math.max(1, unpredictableCalls + 1);
            } else {
                unpredictableCalls = Math.max(0, unpredictableCalls - 1);
            }
        }

        /**
         * The counter to decrement depends on how far the call got: never answered (answer time
         * -1) frees a free slot, answered but never assigned frees an answered slot, and an
         * assigned call instead adds its handling time to the length distribution.
         */
        final void onCallDisposed(PACallData cd) {
            if (cd.getAnswerTime() == -1) {
                decFreeCalls();
            } else if (cd.getAssignToAgentTime() == -1) {
                decAnsweredCalls();
            } else {
                // Whole seconds with a minimum of 1; e.g. 2500 ms records 2 and 400 ms records 1.
                callLengthDistribution.add(Math.max(1, cd.getHandlingTime() / 1000));   // in seconds

                if (initTimeOfCallLengthDistribution == 0) {
                    initTimeOfCallLengthDistribution = System.currentTimeMillis();
                }
            }
            activeCallsSet.remove(cd);

            if (cd.isUnpredictable()) {
                onUpredicatableStateIsChanged(false);
            }
        }

        final void onAbandoned() {
            abandonmentCallsCount++;
        }

        final void onLiveConnect() {
            goodCallsCount++;
        }

        /**
         * Positive while below the limit; e.g. max 3 and current 2.5 give 0.5.
         */
        double getAbandonmentDelta() {
            return maxAbandonmentRate - getCurrentAbandonmentRate();
        }

        int getAbandonedCallsToReachMaxLevel() {
            // Abandonments still allowed before the limit, from good*max/(100-max) minus
            // abandoned; e.g. 970 good, max 3: 970*3/97 = 30, minus 20 abandoned leaves 10, and 30
            // of 1000 is exactly 3%.
            return (int) ((double) goodCallsCount * maxAbandonmentRate / (100 - maxAbandonmentRate)) - (int) abandonmentCallsCount;
        }

        /* reliability is achieved either by 150 samples or by 5 minutes waiting for data */
        boolean isReliableForPrediction() {
            // Once set, the flag stays true until initDistributionsStatistics clears it.
            if (!isCallLengthDistributionReliableForPrediction) {
                if (callLengthDistribution.getTotal() >= DISTRIBUTED_CALLS_THRESHOLD ||
                        (initTimeOfCallLengthDistribution != 0 && (System.currentTimeMillis() - initTimeOfCallLengthDistribution) > TIME_THRESHOLD)) {
                    isCallLengthDistributionReliableForPrediction = true;
                }
            }

            return isCallLengthDistributionReliableForPrediction;
        }

        private void updateUndistributedMaterialCallsCount() {
            undistributedMaterialCallsCount = freeCalls + answeredCalls;
        }

        private void incFreeCalls() {
            freeCalls++;

            updateUndistributedMaterialCallsCount();
        }

        private void decFreeCalls() {
            freeCalls--;

            updateUndistributedMaterialCallsCount();
        }

        private void incAnsweredCalls() {
            answeredCalls++;

            updateUndistributedMaterialCallsCount();
        }

        private void decAnsweredCalls() {
            answeredCalls--;

            updateUndistributedMaterialCallsCount();
        }

        @Override
        public String toString() {
            return "callStat:["
                + "gd=" + goodCallsCount + " abn=" + abandonmentCallsCount + String.format("(%2.2f%%, max=%2.2f%%)", getCurrentAbandonmentRate(), maxAbandonmentRate)
                + "], Dynamic:["
                + "free=" + freeCalls + " toCreate=" + toCreateCalls + " zombies=" + zombieCalls + " answered=" + answeredCalls
                + ", goOnBreak=" + agentCallsGoOnBreak
                + " active=" + activeCallsSet.size()

                + ", ring=" + deliveringLength
                + ", isReliableForPrediction=" + isCallLengthDistributionReliableForPrediction
                + ", unpredictable=" + unpredictableCalls
                + "]"
            ;

        }
    } // CallsStatistic

    /**
     * Takes identity, skills, priority and dialer settings from the builder; with an old
     * descriptor it inherits that descriptor's statistics object, lock and passive flag, otherwise
     * it starts fresh with the builder's lock.
     */
    protected CampaignDescriptor(PACampaignDataBuilder cdBuilder) {
        logger = cdBuilder.getLogger();

        campaignId = cdBuilder.getId();

        caMatrix = cdBuilder.getCaMatrix();

        skills = cdBuilder.getSkills();

        defaultCallPriority = cdBuilder.getCallsPriority();

        dt = cdBuilder.getDialerType();

        alternateTrafficCalculationAlgorithm = cdBuilder.getAlternateTrafficCalculationAlgorithm();

        areTasksUnpredictable = cdBuilder.areTasksUnpredictable();

        CampaignDescriptor ocd = cdBuilder.getOldCampaignDescriptor();

        if (ocd != null) {
            callsStatistic = ocd.callsStatistic;
            lock = ocd.lock;

            // Counters are kept, but length and delivery statistics from an incompatible dialer
            // type are reset under the shared lock.
            if (!ocd.getDialerType().isCompatible(dt)) {
                logger.warn(this, "Don't use ocd statistic because it is incompatible with selected type: ", ocd);
                lock.lock();
                try {
                    callsStatistic.initDistributionsStatistics();
                } finally {
                    lock.unlock();
                }
            }


            passive = ocd.passive;
        } else {
            callsStatistic = new CallsStatistic();
            lock = cdBuilder.getLock();
        }

        // Applied to inherited statistics too, so the builder's abandonment totals and limit
        // always replace the old ones.
        callsStatistic.goodCallsCount = cdBuilder.getGoodCallsCount();
        callsStatistic.abandonmentCallsCount = cdBuilder.getAbandonedCallsCount();
        callsStatistic.maxAbandonmentRate = cdBuilder.getMaxAbandonmentRate();
    }

    String toStringInternal() {
        return "CampaignDescriptor: {id=" + campaignId + ", " + dt +
                ", " + callsStatistic +
                ", passive=" + passive +
                ", callsPrio=" + defaultCallPriority +
                "} ";
    }

    @Override
    public String toString() {
        try {
            lock.lock();
            return toStringInternal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Predicted agent load after a horizon of intervalMs: calls still to create and ringing calls
     * add their chance of surviving to a dialed call, queued answered calls add theirs, and
     * predictable calls on agents add their chance of still being handled after the horizon.
     */
    private double getPredictiveLoad(long time, long intervalMs, boolean logResult) {

        double c2a = getC2A();

        // With an extreme ratio this delegates to the progressive load, which itself returns 0 at
        // this level.
        if (c2a >= MAX_SENSITIVE_C2A) {
            return getProgressiveLoadForPredictiveMode(c2a, logResult);
        }

        // Pending creations count fully as dials, before the conversion to agents below.
        double nd = callsStatistic.toCreateCalls;
        double na = 0, nq = 0;

        // Integer division, so e.g. 1500 ms gives 1 second.
        final long intervalSeconds = intervalMs / 1000;
        // Callers reach this only when the distribution is reliable, which needs at least one
        // sample, so this total is nonzero.
        final long totalInDistribution = callsStatistic.callLengthDistribution.getTotal();

        for (PACallData pacd: callsStatistic.activeCallsSet) {
            if (pacd.getState() == PACallData.State.RINGING) {
                // The call's age in seconds, capped at the horizon, selects the distribution
                // interval; each ringing call adds 1 minus that interval's count over the total.
                final long sigma = Math.min(intervalSeconds, (time - pacd.getCreateTime()) / 1000);
                nd += 1. - (double) callsStatistic.callLengthDistribution.getIntervalByValue(sigma).getCount() / totalInDistribution;
            } else if (pacd.getState() == PACallData.State.ANSWERED_PROCESSING) {
                nq += 1. - (double) callsStatistic.callLengthDistribution.getIntervalByValue(intervalSeconds).getCount() / totalInDistribution;
            } else if (pacd.getState() == PACallData.State.ASSIGNED_TO_ANGENT && !pacd.isUnpredictable()) {
                long deltaSeconds = (time - pacd.getAssignToAgentTime()) / 1000;
                long inDeltaCount = callsStatistic.callLengthDistribution.getIntervalByValue(intervalSeconds + deltaSeconds).getCount();
                long nowCount = callsStatistic.callLengthDistribution.getIntervalByValue(deltaSeconds).getCount();
                if (inDeltaCount != nowCount && nowCount != totalInDistribution) { // this "nowCount != totalInDistribution" is for the case when so long call arrived from agent that it was put to the last interval
                    // Ratio of (1 - count/total) at age plus horizon to the same at the current
                    // age; the guard keeps the denominator from reaching zero, and 1 is used
                    // otherwise.
                    na += (1. - (double) inDeltaCount / totalInDistribution) / (1. - (double) nowCount / totalInDistribution);
                } else {
                    na += 1.;
                }
            }
        }

        // Only dials are converted to agents; e.g. nd 6 with a ratio of 3 counts as 2 agents,
        // while queued and on-agent calls already count as agents.
        nd =  nd / c2a;

        double result = nd + nq + na;

        if (logResult && logger.isDebugEnabled()) {
            predictiveLoadLogMessage = String.format(" PL:[nd=%2.3f, na=%2.3f, nq=%2.3f, N=%2.3f]", nd, na, nq, result);
        }

        return result;
    }

    private double getProgressiveLoadForPredictiveMode() {
        return getProgressiveLoadForPredictiveMode(getC2A(), false);
    }

    /* return the amount of engaged agents */
    protected double getProgressiveLoadForNonPredictiveMode() {
        return getProgressiveLoadForNonPredictiveMode(getC2A());
    }

    /**
     * Free and pending calls are divided by the ratio and answered calls count one each; e.g. free
     * 4, toCreate 2, ratio 3, answered 1 give 6/3 + 1 = 3.
     */
    protected double getProgressiveLoadForNonPredictiveMode(double c2a) {
        if ( c2a >= MAX_SENSITIVE_C2A) return 0;

        // A negative to-create count is treated as 0.
        int nonAgentCalls = callsStatistic.freeCalls + Math.max(callsStatistic.toCreateCalls, 0);
        double loadedAgents = (double) nonAgentCalls/c2a + callsStatistic.answeredCalls;

        return loadedAgents;
    }

    /* returns the amount of engaged agents
     * Zombies and unpredictable calls does not count
     * Here:
     * 1) toCreate + freeCalls are converted in active partial by division on c2a
     * 2) answered and on-agent calls = activeCallsSet size - freeCalls - zombieCalls - unpredictableCalls
     * */
    protected double getProgressiveLoadForPredictiveMode(double c2a, boolean logResult) {
        if ( c2a >= MAX_SENSITIVE_C2A) return 0;

        int nonAgentCalls = callsStatistic.freeCalls + Math.max(callsStatistic.toCreateCalls, 0);
        // Floored at 0; e.g. 10 active, 4 free, 1 zombie and 2 unpredictable leave 3, and with
        // toCreate 2 and ratio 3 the load is 3 + 6/3 = 5.
        int answeredAndOnAgentCalls = Math.max(0, callsStatistic.activeCallsSet.size() - callsStatistic.freeCalls - callsStatistic.zombieCalls - callsStatistic.unpredictableCalls);
        double loadedAgents = answeredAndOnAgentCalls + nonAgentCalls/c2a;

        if (logResult && logger.isDebugEnabled()) {
            progressiveLoadLogMessage = String.format(" PL=%2.3f", loadedAgents);
        }

        return loadedAgents;
    }


    /* 0 - curAbonRate is one interval below maxAbonRate
     * 1 - curAbonRate == maxAbonRate
     * the result is not clamped */
    private double getPredictCoeff() {
        // The band is one percentage point, or the limit itself when that is smaller; e.g. max 3
        // and current 2.5 give (2.5 - 3 + 1)/1 = 0.5.
        final double interval = Math.min(1.0, callsStatistic.maxAbandonmentRate);

        return (callsStatistic.getCurrentAbandonmentRate() - callsStatistic.maxAbandonmentRate + interval) / (interval);
    }

    private double getPredictiveLoad(long time, CampaignDescriptor requestor, double predictCoeff) {
        if (alternateTrafficCalculationAlgorithm) {
            return getPredictiveLoadV2(time, requestor, predictCoeff);
        }
        return getPredictiveLoadV1(time, requestor, predictCoeff);
    }

    /**
     * Blends only when the coefficient is below 1 and both this and the requestor are reliable;
     * the horizon is the requestor's mean delivery time, and any other case uses the progressive
     * load alone.
     */
    private double getPredictiveLoadV1(long time, CampaignDescriptor requestor, double predictCoeff) {
        double result;
        if (predictCoeff < 1.0 &&
            requestor.callsStatistic.isReliableForPrediction() &&
            callsStatistic.isReliableForPrediction()) {

            // Only the campaign computing its own load writes the predictive log fragment, so
            // correlated campaigns queried from here don't overwrite theirs.
            boolean enableLogs = (requestor == this);

            long meanOfDeliveringLength = requestor.callsStatistic.deliveringLength.getMean();
            double predictiveLoad = getPredictiveLoad(time, meanOfDeliveringLength, enableLogs);

            // formula is: PL - (PL - PRL) * [0..1]
            if ( predictCoeff < 0.0001) {
                result = predictiveLoad;
            } else {
                result = predictiveLoad - (predictiveLoad - getProgressiveLoadForPredictiveMode()) * predictCoeff;
            }
        } else {
            result = getProgressiveLoadForPredictiveMode();
        }
        return result;
    }

    private double getPredictiveLoadV2(long time, CampaignDescriptor requestor, double predictCoeff) {
        double result;
        // Only this campaign must be reliable; the horizon comes from the requestor when it is
        // reliable and from this campaign otherwise.
        if (predictCoeff < 1.0 && callsStatistic.isReliableForPrediction()) {

            boolean enableLogs = (requestor == this);
            long meanOfDeliveringLength = requestor.callsStatistic.isReliableForPrediction()
                                                  ? requestor.callsStatistic.deliveringLength.getMean()
                                                  : callsStatistic.deliveringLength.getMean();

            double predictiveLoad = getPredictiveLoad(time, meanOfDeliveringLength, enableLogs);

            // formula is: PL - (PL - PRL) * [0..1]
            if ( predictCoeff < 0.0001) {
                result = predictiveLoad;
            } else {
                result = predictiveLoad - (predictiveLoad - getProgressiveLoadForPredictiveMode()) * predictCoeff;
            }
        } else {
            result = getProgressiveLoadForPredictiveMode();
        }
        return result;
    }

    /**
     * Without an override this caps nothing; the underload methods limit each shared-agent count
     * by it.
     */
    protected int getMaxActiveCallsCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * Factor that divides not-yet-agent call counts to give agent load and multiplies underload to
     * give a call count.
     */
    protected abstract double getC2A();

    /**
     * Hook run under the lock before getC2A in calculateCallsToCreate and from the public
     * recalcInternalParams, letting a subclass refresh what getC2A uses.
     */
    protected void recalcInternalParams(long time, int availableAgents) {
    }

    /**
     * The first pass finds the largest coefficient any active correlated campaign pulls this one
     * toward. The second pass sums those campaigns' loads on shared agents using that coefficient,
     * and the campaign's own load uses the same one.
     */
    private double getUnderloadForPredictiveMode(long time, int availableAgents) {
        double otherLoad = 0;

        double predictCoeff = getPredictCoeff();
        double adjustedCoef = predictCoeff;

        HashMap<Long, CAMatrix.CorrelationHolder> correlateWith = caMatrix.getCorrelations(this);

        // lets calculate own coeff
        for (Map.Entry<Long, CAMatrix.CorrelationHolder> correlateEntry: correlateWith.entrySet()) {

            final CAMatrix.CampaignDetails corrCampDetails = caMatrix.getCampaignDetails(correlateEntry.getKey());
            final CampaignDescriptor corrCamp = (CampaignDescriptor) corrCampDetails.getCampaign();

            final CAMatrix.CorrelationHolder ch = correlateEntry.getValue();

            double sharedAgents = Math.min(getMaxActiveCallsCount(), ch.getSharedAgents());
            // Fraction of the correlated campaign's predictive agents that are shared; the max
            // with 1 avoids division by zero.
            double corrCoef = sharedAgents / Math.max(1, corrCampDetails.predictiveAvailableAgents());

            double corrCampPCoef = corrCamp.getPredictCoeff();

            // Moves the own coefficient toward the other's by the shared fraction; e.g. own 0.2,
            // other 0.8 and 5 of 10 agents shared give 0.2 + 0.6*0.5 = 0.5.
            double corrAdjustedCoef = predictCoeff + (corrCampPCoef - predictCoeff) * corrCoef;

            if (!corrCamp.passive && corrAdjustedCoef > adjustedCoef) {
                adjustedCoef = corrAdjustedCoef;
            }

            if (logger.isTraceEnabled()) {
                logger.trace("Correlate with ", corrCamp,
                        ", sharedAgnets=", ch,
                        " availableAgents=", availableAgents,
                        String.format("corrCampPCoef=%3.3f, corrCoef=%3.3f, corrAdjustedCoef=%3.3f",
                                corrCampPCoef, corrCoef, corrAdjustedCoef));
            }
        }

        for (Map.Entry<Long, CAMatrix.CorrelationHolder> correlateEntry: correlateWith.entrySet()) {

            final CAMatrix.CampaignDetails corrCampDetails = caMatrix.getCampaignDetails(correlateEntry.getKey());
            final CampaignDescriptor corrCamp = (CampaignDescriptor) corrCampDetails.getCampaign();

            final CAMatrix.CorrelationHolder ch = correlateEntry.getValue();

            double sharedAgents = Math.min(getMaxActiveCallsCount(), ch.getSharedAgents());
            final double corrCoef = sharedAgents / Math.max(1, corrCampDetails.predictiveAvailableAgents());

            // Passing this as requestor makes the correlated campaign use this campaign's delivery
            // horizon and suppresses its own log fragments.
            double corrCampLoad = corrCamp.getPredictiveLoad(time, this, adjustedCoef);

            // Each contribution is scaled by the shared fraction and cannot exceed the number of
            // shared agents.
            otherLoad += Math.min(sharedAgents, corrCampLoad * corrCoef);

        }

        double mine = getPredictiveLoad(time, this, adjustedCoef);
        double sharedLoad = otherLoad;

        // With private agents, other campaigns can occupy at most the non-private ones; e.g. 10
        // available, 4 private and other load 8 give 6, and with own load 3 the underload is 1.
        double privateAgsCnt = caMatrix.getCampaignDetails(this.campaignId).getPrivatePredictiveAvailableAgentsCount();
        if (privateAgsCnt > 0) {
            double sharedAgsCount = availableAgents - privateAgsCnt;
            sharedLoad = Math.min(sharedAgsCount, otherLoad);
        }

        // we can move agents for two campaigns min(sharedAgents, otherLoad) and mine ...
        double result = availableAgents - sharedLoad - mine;

        if (logger.isDebugEnabled()) {
            underloadLogMessage = String.format(" Ul:[ma=%3.1f, ml= %3.3f, ol=%3.3f, ul=%3.3f, pC=%3.3f, aC=%3.3f]", privateAgsCnt, mine, otherLoad, result, predictCoeff, adjustedCoef);
        }

        return result;
    }

    /**
     * Same shape as the predictive case without coefficients: each correlated campaign's
     * non-predictive load is scaled by its free shared agents over its available agents, with no
     * per-campaign cap.
     */
    private double getUnderloadForNonPredictiveMode(long time, int availableAgents) {
        double otherLoad = 0;

        HashMap<Long, CAMatrix.CorrelationHolder> correlateWith = caMatrix.getCorrelations(this);
        for (Map.Entry<Long, CAMatrix.CorrelationHolder> correlateEntry: correlateWith.entrySet()) {
            final CAMatrix.CampaignDetails corrCampDetails = caMatrix.getCampaignDetails(correlateEntry.getKey());
            final CampaignDescriptor corrCamp = (CampaignDescriptor) corrCampDetails.getCampaign();
            final CAMatrix.CorrelationHolder ch = correlateEntry.getValue();
            final double corrCoef =(double)Math.min(getMaxActiveCallsCount(), ch.getFreeSharedAgents()) / Math.max(1, corrCampDetails.availableAgents());
            double corrCampLoad = corrCamp.getProgressiveLoadForNonPredictiveMode();

            otherLoad += corrCampLoad * corrCoef;

            if (logger.isTraceEnabled()) {
                logger.trace("Correlate with ", corrCamp,
                             ", sharedAgnets=", ch,
                             " availableAgents=", availableAgents,
                             String.format("corrCoef=%3.3f", corrCoef));
            }
        }

        double mine = getProgressiveLoadForNonPredictiveMode();
        double sharedLoad = otherLoad;

        double privateAgsCnt = caMatrix.getCampaignDetails(campaignId).getPrivateAvailableAgentsCount();
        if (privateAgsCnt > 0) {
            double sharedAgsCount = availableAgents - privateAgsCnt;
            sharedLoad = Math.min(sharedAgsCount, otherLoad);
        }

        // we can move agents for two campaigns min(sharedAgents, otherLoad) and mine ...
        double result = availableAgents - sharedLoad - mine;

        if (logger.isDebugEnabled()) {
            underloadLogMessage = String.format(" Ul:[ma=%3.1f, ml= %3.3f, ol=%3.3f, ul=%3.3f]", privateAgsCnt, mine, otherLoad, result);
        }

        return result;
    }

    /* gives how many available agents are left unloaded after own load and the load shared with correlated campaigns */
    private double getUnderload(long time, int availableAgents) {
        double result;

        // Predictive campaigns use the probabilistic path and all other dialer types the
        // progressive one.
        if (DialerType.PREDICTIVE == getDialerType()) {
            result = getUnderloadForPredictiveMode(time, availableAgents);
        } else {
            result = getUnderloadForNonPredictiveMode(time, availableAgents);
        }

        return result;
    }

    /**
     * Per-round upper bound on new calls, applied to the rounded underload in
     * calculateCallsToCreate.
     */
    protected abstract int maxCallsToCreate(int availableAgents, double c2a);

    @Override
    public PACallData getNewCallData(long time) {
        // Each new call carries the campaign's unpredictable-task flag, which later decides
        // whether the statistics count it as unpredictable.
        return new PACallDataImpl(logger, this, time, areTasksUnpredictable);
    }

    @Override
    public long getId() {
        return campaignId;
    }

    public DialerType getDialerType() {
        return dt;
    }

    @Override
    public Collection<Object> getSkills() {
        return skills;
    }

    @Override
    public boolean areTasksUnpredictable() {
        return areTasksUnpredictable;
    }

    @Override
    public void setPassive(boolean passive) {
        lock.lock();
        try {
            // Only an actual change is applied and logged.
            if (this.passive != passive) {
                this.passive = passive;
                logger.info((passive ? "Switching to passive mode " : "Switching off passive mode"), this);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Under the lock, adds this round's underload-derived count (possibly negative) to
     * toCreateCalls and returns the cumulative value, not just this round's share.
     */
    @Override
    public int calculateCallsToCreate(long time) {
        lock.lock();
        try {
            CAMatrix.CampaignDetails cd = caMatrix.getCampaignDetails(campaignId);
            if (cd != null) {
                int availableAgents;

                if (DialerType.PREDICTIVE == getDialerType()) {
                    availableAgents = cd.predictiveAvailableAgents();
                } else {
                    availableAgents = cd.availableAgents();
                }

                final double u;
                int maxCallsToCreate = 0;
                int createInThisRound = 0;

                // Cleared so fragments from an earlier round aren't logged when this round skips
                // the calculation that sets them.
                underloadLogMessage = predictiveLoadLogMessage = progressiveLoadLogMessage = null;

                int prevToCreate = callsStatistic.toCreateCalls;

                // With no available agents the pending count is left as is.
                if (availableAgents > 0) {
                    recalcInternalParams(time, availableAgents);
                    final double calculatedC2A = getC2A();
                    u = getUnderload(time, availableAgents);

                    if (Math.abs(u) > 0.0001) {
                        // E.g. underload 1.4 and ratio 2.5 give round(3.5) = 4, cut to
                        // maxCallsToCreate; a negative underload such as -0.8 gives -2, which
                        // lowers the pending count.
                        final int underloadCalls = (int) Math.round(u * calculatedC2A);
                        maxCallsToCreate = maxCallsToCreate(availableAgents, calculatedC2A);
                        createInThisRound = Math.min(maxCallsToCreate, underloadCalls);
                    }

                    // Floored at 0, so e.g. 1 pending with -2 this round leaves 0.
                    callsStatistic.toCreateCalls = Math.max(0, callsStatistic.toCreateCalls + createInThisRound);
                }

                if (prevToCreate != callsStatistic.toCreateCalls || lastLogTime < (time - 15000)) {
                    logger.info("calculateCallsToCreate():", toStringInternal(),
                            " ags=", availableAgents, ", mC2C=", maxCallsToCreate, ", cInTheRound=", createInThisRound,
                            ", ",
                            underloadLogMessage,
                            ", ", predictiveLoadLogMessage,
                            ", ", progressiveLoadLogMessage,
                            ", ", dialingRateLogMessage);

                    lastLogTime = time;
                }
            } else {
                // An unregistered campaign only logs and returns its current pending count
                // unchanged.
                logger.warn("calculateCallsToCreate(): call for not-registered campaign ", toStringInternal());
            }

            return callsStatistic.toCreateCalls;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean hasAvailableAgents() {
        lock.lock();
        try {
            CAMatrix.CampaignDetails cd = caMatrix.getCampaignDetails(campaignId);
            if (cd != null) {
                if (DialerType.PREDICTIVE == getDialerType()) {
                    // Calls already waiting for an agent, including ones not yet created, are
                    // subtracted; e.g. 5 agents with 2 free, 1 pending and 1 answered leave 1, so
                    // true.
                    return (cd.predictiveAvailableAgents() - getUndistributedCallsCount()) > 0;
                } else {
                    return (cd.availableAgents() - getUndistributedCallsCount()) > 0;
                }
            } else {
                logger.warn("hasAvailableAgents(): call for not-registered campaign ", toStringInternal());
                return false;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void recalcInternalParams(long time) {
        lock.lock();
        try {
            int availAgents = 0;
            CAMatrix.CampaignDetails cd = caMatrix.getCampaignDetails(campaignId);
            // Always uses the predictive agent count, whatever the dialer type, and 0 when the
            // campaign is not registered.
            if (cd != null) availAgents = cd.predictiveAvailableAgents();

            recalcInternalParams(time, availAgents);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getCallsToCreateCount() {
        // Read without the lock.
        return callsStatistic.toCreateCalls;
    }

    private int getUndistributedCallsCount() {
        // Unlike the material count, this includes calls not yet created.
        return callsStatistic.freeCalls + callsStatistic.toCreateCalls + callsStatistic.answeredCalls;
    }

    @Override
    public int getUndistributedMaterialCallsCount() {
        return callsStatistic.undistributedMaterialCallsCount;
    }

    @Override
    public int getNewCallsPriority() {
        return defaultCallPriority;
    }

    /* returns old toCreateCalls */
    @Override
    public int resetCallsToCreate() {
        lock.lock();
        try {
            int resetCallsToCreate = callsStatistic.toCreateCalls;
            callsStatistic.toCreateCalls = 0;
            return resetCallsToCreate;
        } finally {
            lock.unlock();
        }
    }

    /* caps toCreateCalls at max, returns how many calls were removed */
    @Override
    public int resetCallsToCreate(int max) {
        // Logging happens after the lock is released; e.g. 7 pending with max 4 leaves 4 and
        // returns 3, while a max at or above the pending count changes nothing and returns 0.
        final int originToCreateCalls;
        int resetCallsToCreate = 0;
        lock.lock();
        try {
            originToCreateCalls = callsStatistic.toCreateCalls;

            if (max < callsStatistic.toCreateCalls) {
                callsStatistic.toCreateCalls = max;
                resetCallsToCreate = originToCreateCalls - callsStatistic.toCreateCalls;

            }
        } finally {
            lock.unlock();
        }

        if (resetCallsToCreate > 0) {
            logger.debug("{cmpId=", campaignId,
                    "} ResetCallsToCreate from ", originToCreateCalls, " to ", max);
        }

        return resetCallsToCreate;
    }

    @Override
    public double getDialingRate(long time) {
        if (alternateTrafficCalculationAlgorithm) {
            return getDialingRateV2(time);
        } else {
            return getDialingRateV1(time);
        }
    }

    /**
     * Calls counted in the calls-counter window per predictive available agent, assuming 1 agent
     * when the campaign is not registered.
     */
    private double getDialingRateV1(long time) {
        lock.lock();
        try {
            double agentsCount = 1;

            CAMatrix.CampaignDetails campDetails = caMatrix.getCampaignDetails(campaignId);
            if (campDetails != null) {
                agentsCount = campDetails.predictiveAvailableAgents();
            }

            final double totalCalls = callsStatistic.callsCounter.getTotalCallsCount(time);

            // With less than one counted call, the sum of abandoned, good and answered counts is
            // scaled by 0.1 until it is at most 0.001; e.g. 50 becomes 0.0005, and all zero gives
            // 0.
            if (totalCalls < 1.) {
                // too few data ... use dummy value
                double stochasticRate = callsStatistic.abandonmentCallsCount + callsStatistic.goodCallsCount + callsStatistic.answeredCalls;
                while (stochasticRate > 0.001) {
                    stochasticRate *= 0.1;
                }
                dialingRateLogMessage = String.format("DR:[stochasticRate=%3.3f]", stochasticRate);

                return stochasticRate;
            }

            final double rate = totalCalls / agentsCount;

            dialingRateLogMessage = String.format("DR:[r=%3.3f , calls=%3.3f, ags=%3.3f]", rate, totalCalls, agentsCount);

            return rate;

        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds the counter's current total to its long-window average; below 0.01 the same scaled-down
     * fallback as V1 is used, but it is still divided by the agent count.
     */
    private double getDialingRateV2(long time) {
        lock.lock();
        try {
            double agentsCount = 1;

            CAMatrix.CampaignDetails campDetails = caMatrix.getCampaignDetails(campaignId);
            if (campDetails != null) {
                agentsCount = campDetails.predictiveAvailableAgents();
            }

            double cntShortWnd = callsStatistic.callsCounter.getTotalCallsCount(time);
            double avgCntLongWnd = callsStatistic.callsCounter.average(time);

            double totalCalls = cntShortWnd + avgCntLongWnd;

            if (totalCalls < 0.01) {
                // too few data ... use dummy value
                totalCalls = callsStatistic.abandonmentCallsCount + callsStatistic.goodCallsCount + callsStatistic.answeredCalls;
                while (totalCalls > 0.001) {
                    totalCalls *= 0.1;
                }
            }

            final double rate = totalCalls / agentsCount;

            dialingRateLogMessage = String.format("DR:[r=%3.3f , shortCnt=%3.3f, longCnt=%3.3f, ags=%3.3f]", rate, cntShortWnd, avgCntLongWnd, agentsCount);

            return rate;

        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updateCampaignStatistic(long abandonedCallsCount, long goodCallsCount) {
        try {
            lock.lock();

            logger.debug("updateCampaignStatistic(): cid=", campaignId, ", old g=", callsStatistic.goodCallsCount, ", a=", callsStatistic.abandonmentCallsCount,
                    "; new g=", goodCallsCount, ", a=", abandonedCallsCount);

            callsStatistic.goodCallsCount = goodCallsCount;
            callsStatistic.abandonmentCallsCount = abandonedCallsCount;

        } finally {
            lock.unlock();
        }
    }

    // call lifecycle events

    void onNewCallCreated(PACallData cd) {
        // Also records the creation time in the calls counter that getDialingRate reads; like the
        // other lifecycle event methods, this takes no lock.
        callsStatistic.onNewCallCreated(cd);
        callsStatistic.callsCounter.add(cd.getCreateTime(), 1);
    }

    void onCallAnswered(PACallData cd) {
        callsStatistic.onCallAnswered(cd);
    }

    void onCallAssignedToAgentFirstTime(PACallData cd) {
        callsStatistic.onCallAssignedToAgentFirstTime(cd);
    }

    void onZombieStateIsChanged(PACallData cd) {
        callsStatistic.onZombieStateIsChanged(cd);
    }

    void onCallDisposed(PACallData cd) {
        callsStatistic.onCallDisposed(cd);
    }

    void onCallOwnerGoesOnBreakAtEnd(PACallData cd) {
        // Up when the call's owner goes on break at the end, down otherwise, never below 0; the
        // count appears only in the statistics string.
        callsStatistic.agentCallsGoOnBreak = Math.max(0, callsStatistic.agentCallsGoOnBreak + (cd.ownerGoesOnBreakAtEnd() ? 1 : -1));
    }

    void onTelecomRegulationStatus(PACallData.TelecomRegulationStatus status, long time) {
        // Statuses other than ABANDONED and LIVE_CONNECT leave the abandonment rate unchanged.
        switch (status) {
            case ABANDONED:
                onAbandoned(time);
                break;
            case LIVE_CONNECT:
                onLiveConnect(time);
                break;
            default:
                break;
        }
    }

    void onAbandoned(long time) {
        callsStatistic.onAbandoned();
    }

    void onLiveConnect(long time) {
        callsStatistic.onLiveConnect();
    }
}
