package com.syratec.cc.campaign.interfaces;

import java.util.List;

public interface RestrictiveTimeIntervalsSource {
    /**
     * Returns restricted intervals for a certain time frame.
     * @param tFrom interval start timestamp
     * @param tTo interval end timestamp
     * @return list of intervals
     */
    public List<RestrictiveTimeInterval> getTimeIntervals(long tFrom, long tTo);

}
