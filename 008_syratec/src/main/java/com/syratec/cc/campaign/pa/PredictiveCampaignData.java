package com.syratec.cc.campaign.pa;

final class PredictiveCampaignData extends PowerCampaignData {

    PredictiveCampaignData(PACampaignDataBuilder cdBuilder) {
        super(cdBuilder);
    }

    @Override
    protected void recalcInternalParams(long time, int availAgents) {
        //callsPriority is changed according to the abandonment delta

        double delta = callsStatistic.getAbandonmentDelta();

        calculateEffectiveC2A(time, availAgents);
        // A zero delta or a near-zero max rate gives the highest priority, 100, and avoids
        // dividing by zero.
        if (delta > 0 && callsStatistic.maxAbandonmentRate > 0.00001) {
            // Priority moves linearly from the default at delta equal to the max rate to 100 at
            // delta 0, e.g. default 50, max 3, delta 1.5 gives 75.
            callsPriority = (int) Math.round(defaultCallPriority + (callsStatistic.maxAbandonmentRate - delta) * (100 - defaultCallPriority) / callsStatistic.maxAbandonmentRate);
        } else {
            callsPriority = 100;
        }
    }

    @Override
    protected int maxCallsToCreate(int availableAgents, double c2a) {
        //with enough good calls calls are not limited here, otherwise they are limited
        //by the abandoned calls allowed to reach the max abandon level.
        boolean goodStats =
                enoughGoodCalls(availableAgents, c2a);

        // Unlike the power case, only the good calls count decides whether calls are limited.
        return goodStats ? 10000 : maxAbandonedCallsToReachMaxLevel(availableAgents);
    }

    private int maxAbandonedCallsToReachMaxLevel(int availableAgents) {
        int minCallsCount = Math.max(0, availableAgents - (int) getProgressiveLoadForPredictiveMode(1, false));
        //minCallsCount, because we should have enough agents to play with to keep the drop at set level.
        return Math.max(minCallsCount, callsStatistic.getAbandonedCallsToReachMaxLevel());
    }
}
