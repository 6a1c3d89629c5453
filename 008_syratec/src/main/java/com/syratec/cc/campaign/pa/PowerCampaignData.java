package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.pa.interfaces.DialerType;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.campaign.statsutils.TimeBasedAbstractWindow;

class PowerCampaignData extends CampaignDescriptor {

    protected int callsPriority;
    protected double effectiveC2A = 1;          //c2a to keep drop level (based on current stats and abandon rate)
    protected double c2aCorrector = 0.7;
    protected double prevC2aCorrector = 0.7;
    private final double defaultC2A;

    protected final C2ACalculator c2aCalculator;

    private static enum CallStatus {
        ASSIGNED_TO_AGENT,
        ABANDONED
    }

    private static final class AbandonedCallsWindow extends TimeBasedAbstractWindow<CallStatus> {
        private int abandoned = 0;
        private final int minSamplesCount;
        private final long minIntervalMs; // ms


        @Override
        protected void onFirstRemove(CallStatus element) {
            if (element == CallStatus.ABANDONED) {
                abandoned--;
            }
        }

        private AbandonedCallsWindow(int capacity, int minSamplesCount, long minIntervalMs, long timeIntervalMs) {
            super(capacity, timeIntervalMs);
            this.minSamplesCount = minSamplesCount;
            this.minIntervalMs = minIntervalMs;
        }

        @Override
        public void add(long time, CallStatus value) {
            super.add(time, value);
            if (value == CallStatus.ABANDONED) abandoned++;
        }

        private long storedTimePeriodMs() {
            return buffer.size() > 0 ? buffer.last().getA() - buffer.first().getA() : 0;
        }

        double getAbandonPercentage(long time) {
            //we don't need to check the capacity of the buffer, we must track answered abandoned percentage
            //despite of the buffer capacity.
            sweep(time);
            // Returns NaN only when both thresholds are unmet: fewer than minSamplesCount samples
            // and a stored span of at most minIntervalMs; either one alone is enough to report a
            // percentage.
            if (buffer.size() < minSamplesCount && storedTimePeriodMs() <= minIntervalMs) return Double.NaN;
            double abandon = abandoned;
            double total = buffer.size();
            return 100 * abandon / total;
        }

        //Returns true if the buffer size is > given percentage (0..100) of time or/and capacity.
        //Useful in case we want to count some statistics only if the given share of
        //time/capacity of the buffer are collected.
        boolean isFull(int percentage) {
            return (storedTimePeriodMs() > timeIntervalMs * percentage / 100 || (buffer.size() > buffer.capacity() * percentage / 100));
        }

        void reset() {
            buffer.clear();
            abandoned = 0;
        }

        @Override
        public String toString() {
            double abandonedPercentage = getAbandonPercentage(0);
            long timeIntervalSec = storedTimePeriodMs() / 1000;
            return "DroppedCallsWindow{" +
                    super.toString() + ", a=" + abandoned
                    + String.format("(%2.2f%%), completion: smpls=%d(%2.2f%%), time=%d(%d%%)secs.",
                    abandonedPercentage, buffer.size(), 100.0 * (buffer.size() / (double) buffer.capacity()), timeIntervalSec,
                    timeIntervalSec / (timeIntervalMs / 100000)
            )
                    + "} ";
        }
    }

    private AbandonedCallsWindow abandonedCallsWindow = new AbandonedCallsWindow(1000, 150, 5 * 60000, 20 * 60000);


    PowerCampaignData(PACampaignDataBuilder cdBuilder) {
        super(cdBuilder);
        defaultC2A = cdBuilder.getDefaultC2A();
        CampaignDescriptor ocd = cdBuilder.getOldCampaignDescriptor();
        // The calculator is carried over from a previous power or predictive descriptor so that
        // its collected samples survive a rebuild.
        if (ocd != null && ocd instanceof PowerCampaignData) {
            //reuse c2aCalculator 
            c2aCalculator = ((PowerCampaignData) ocd).c2aCalculator;
        } else {
            c2aCalculator = new C2ACalculator();
        }
        c2aCalculator.setDefaultC2A(defaultC2A);
        callsPriority = defaultCallPriority;
    }

    @Override
    public int getNewCallsPriority() {
        return callsPriority;
    }

    @Override
    protected double getC2A() {
        //without a valid corrector the uncorrected c2a is returned
        double c2a = effectiveC2A < 0.01 ? 1 : effectiveC2A;
        if (Double.isNaN(c2aCorrector) || c2aCorrector < 0) {
            return c2a;
        }
        // The corrector scales only the part above 1, so a c2a of 3 with corrector 0.5 gives
        // (3-1)*0.5+1 = 2, and the result never drops below 1 for a corrector of 0 or more.
        return (c2a - 1) * c2aCorrector + 1;
    }

    /**
     * Calculates effective c2a based on running stats (most important parameter) and abandoned rate
     * Sets c2aCorrector to reflect actual situation.
     */
    protected void calculateEffectiveC2A(long time, int availAgents) {
        double delta = callsStatistic.getAbandonmentDelta();
        effectiveC2A = c2aCalculator.getC2A(time);
        //shortAbandonPercentage > maxAllowedPercentage - decrease the corrector.
        //shortAbandonPercentage < minAllowedPercentage - increase the corrector.
        double maxAllowedPercentage = 0;
        double minAllowedPercentage = 0;

        // The wide range applies only when the delta exceeds what one abandoned call per available
        // agent amounts to; availAgents of 0 makes 1.0/availAgents infinite, so this branch is
        // skipped.
        if (delta > Math.max(0.0001, 1.0 / availAgents)) {
            maxAllowedPercentage = callsStatistic.maxAbandonmentRate * 3;
            minAllowedPercentage = callsStatistic.maxAbandonmentRate;
            minAllowedPercentage = Math.max(0.5, Math.min(minAllowedPercentage, maxAllowedPercentage - 1));
        } else {
            if (delta > 0.0001) {
                maxAllowedPercentage = (1 + callsStatistic.maxAbandonmentRate * 3) * 2 * delta - 1;
            } else {
                maxAllowedPercentage = callsStatistic.maxAbandonmentRate - 1;
            }

            // The lower bound is kept between 0.5 and 2 and at least 1 below the upper bound where
            // possible.
            minAllowedPercentage = Math.max(0.5, Math.min(2, maxAllowedPercentage - 1));
        }

        double shortAbandonRate = abandonedCallsWindow.getAbandonPercentage(time);
        // Short-window statistics are used only when they exist and either the delta is positive
        // or there are at least 5 agents.
        if (!Double.isNaN(shortAbandonRate) && (delta > 0.0001 || availAgents >= 5)) {
            //check abandon
            if (shortAbandonRate > maxAllowedPercentage) {
                // The corrector is capped at 1 before shrinking so that an earlier increase above
                // 1 is not carried into the decrease.
                if (c2aCorrector > 1) c2aCorrector = 1;
                prevC2aCorrector = c2aCorrector;
                // Each step shrinks the corrector by the abandon percentage, e.g. 0.8 at 20%
                // becomes 0.64, with a floor of 0.10.
                c2aCorrector = Math.max(0.10, c2aCorrector * (100 - shortAbandonRate) / 100);
                logger.debug(String.format(
                        "Short abandon rate=%2.2f%% is above the max value of range [%2.2f%% .. %2.2f%%] decrease it old=%2.2f, new=%2.2f",
                        shortAbandonRate, minAllowedPercentage, maxAllowedPercentage, prevC2aCorrector, c2aCorrector));
                // The window is cleared after every adjustment so that the next decision uses only
                // calls made under the new corrector.
                abandonedCallsWindow.reset();
            } else if ((shortAbandonRate) < minAllowedPercentage && abandonedCallsWindow.isFull(50)) {
                double oldC2aCorrector = c2aCorrector;
                if (delta > 0.0001 && c2aCorrector < 0.99) {
                    // While below 0.99 the corrector moves halfway towards 1 but at most doubles,
                    // e.g. 0.2 becomes min(0.6, 0.4) = 0.4.
                    double a = (c2aCorrector + (1 - c2aCorrector) / 2);
                    double b = c2aCorrector * 2;
                    c2aCorrector = Math.min(a, b);
                    // prevC2aCorrector is set above the new value by twice the step, so a later
                    // call on the else branch keeps growing from it.
                    prevC2aCorrector = c2aCorrector + 2 * (c2aCorrector - oldC2aCorrector);
                } else {
                    // Each increase is half the gap to prevC2aCorrector, and the gap itself is
                    // kept by moving prev up twice as much; the corrector is capped at 2.
                    double increaseDelta = (prevC2aCorrector - c2aCorrector) / 2;
                    prevC2aCorrector += 2 * increaseDelta;
                    c2aCorrector = Math.min(2, c2aCorrector + increaseDelta);
                }
                logger.debug(String.format(
                        "Short abandon rate=%2.2f%% is under the min value of range [%2.2f%% .. %2.2f%%] increase it old=%2.2f, new=%2.2f",
                        shortAbandonRate, minAllowedPercentage, maxAllowedPercentage, oldC2aCorrector, c2aCorrector));
                abandonedCallsWindow.reset();
            }
        } else {
            //not enough short abandon statistics (or few agents without delta):
            //derive the corrector from delta and the number of available agents.
            double c2a = effectiveC2A;

            double k = (availAgents / c2a);
            // The probability term falls by 0.02 per agent from 0.5 and has a floor of 0.01, e.g.
            // 10 agents give 0.3.
            double zeroP = Math.max(0.01, 0.5 - availAgents * 0.02);

            if (delta > 0.0001) {
                c2a = 1 + (c2a - 1) * (1 - zeroP * Math.exp(-delta * k));
            } else {
                double depression = getDialerType() == DialerType.PROGRESSIVE ? availAgents / 5.0 : 10;
                // With delta at or below 0.0001 the exponent is at most a tiny positive value, so
                // c2a stays near 1 + (c2a-1)*(1-zeroP).
                c2a = 1 + (c2a - 1) * (1 - zeroP) * Math.exp(depression * delta / Math.max(1, availAgents));
            }
            // The corrector is recovered as the ratio of the adjusted excess to the original
            // excess; when the effective c2a is about 1 there is no excess, so it is set to 0.
            c2aCorrector = Math.max(0, effectiveC2A > (1 + 0.00001) ? (c2a - 1) / (effectiveC2A - 1) : 0);
            prevC2aCorrector = c2aCorrector;
            logger.debug(String.format("Short abandon rate is NaN or (d:%2.10f, a:%d), so affect corrector to %2.2f",
                    delta, availAgents, c2aCorrector));
        }
    }

    protected boolean enoughGoodCalls(int availableAgents, double c2a) {
        //below 50% max abandon rate require 6 calls per missing agent (up to 20 agents), scaled by c2a
        boolean b = true;
        if (callsStatistic.maxAbandonmentRate < 50) {
            // e.g. 5 agents with c2a 2 need 6*15*2 = 180 good calls; 20 or more agents need 12.
            int k = 6 * Math.max(1, 20 - availableAgents);
            if (callsStatistic.goodCallsCount < k * c2a) {
                b = false;
            }
        }
        return b;
    }

    @Override
    protected int maxCallsToCreate(int availableAgents, double c2a) {
        //with enough statistics calls are not limited here, otherwise they are limited
        //by the abandoned calls allowed to reach the max abandon level.
        int capacity = c2aCalculator.capacity();
        int size = c2aCalculator.size();
        boolean goodStats = enoughGoodCalls(availableAgents, c2a)
                || (availableAgents < 20 && (size > capacity / 2 || size / availableAgents >= 50));

        // 10000 acts as no practical limit.
        return goodStats ? 10000 : maxAbandonedCallsToReachMaxLevel(availableAgents);
    }

    private int maxAbandonedCallsToReachMaxLevel(int availableAgents) {
        int minCallsCount = Math.max(0, availableAgents - (int) getProgressiveLoadForNonPredictiveMode(1));
        //minCallsCount, because we should have enough agents to play with to keep the drop at set level.
        return Math.max(minCallsCount, callsStatistic.getAbandonedCallsToReachMaxLevel());
    }

    @Override
    protected void recalcInternalParams(long time, int availAgents) {
        if (getDialerType() == DialerType.POWER) {
            //power mode: c2a is capped by the default one and reset to it on a big abandonment delta
            if (callsStatistic.getAbandonmentDelta() < 0.5) {
                calculateEffectiveC2A(time, availAgents);
                // In power mode the effective c2a never exceeds the default one.
                if (effectiveC2A > defaultC2A) {
                    effectiveC2A = defaultC2A;
                }
            } else {
                c2aCorrector = 1;
                effectiveC2A = defaultC2A;
            }
        } else {
            calculateEffectiveC2A(time, availAgents);
        }
        callsPriority = defaultCallPriority;
    }

    @Override
    String toStringInternal() {
        //try to make it very short
        return "{" + super.toStringInternal() +
                String.format(", aC2A=%2.2f(eC2A=%2.2f corr=%2.2f), dC2A=%2.2f, pr=",
                        getC2A(), effectiveC2A, c2aCorrector, defaultC2A)
                + callsPriority
                + ", " + c2aCalculator + abandonedCallsWindow
                + "} ";
    }

    @Override
    void onCallAssignedToAgentFirstTime(PACallData cd) {
        c2aCalculator.onAgentCall(cd.getAssignToAgentTime());
        callsStatistic.onCallAssignedToAgentFirstTime(cd);
    }

    @Override
    void onCallDisposed(PACallData cd) {
        // An answer time of -1 marks a call that never reached a person; one that was answered but
        // never assigned counts as an agent call at its disposition time.
        if (cd.getAnswerTime() == -1) {
            //i.e. it's not agent call - a call to machine or to machine with recording
            c2aCalculator.onNotAgentCallDisposed(cd.getDispositionTime());
        } else if (cd.getAssignToAgentTime() == -1) {
            //answered but never assigned to an agent
            c2aCalculator.onAgentCall(cd.getDispositionTime());
        }
        super.onCallDisposed(cd);
    }

    @Override
    void onAbandoned(long time) {
        super.onAbandoned(time);
        abandonedCallsWindow.add(time, CallStatus.ABANDONED);
    }

    @Override
    void onLiveConnect(long time) {
        super.onLiveConnect(time);
        abandonedCallsWindow.add(time, CallStatus.ASSIGNED_TO_AGENT);
    }

}
