/*
 * Wraps the given owner filters in the inherited composite filter and fits it to the stats data
 * filter interface, with an empty string as both name and tooltip.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.helper.CompositeAndFilter;
import com.syratec.helper.Filter;

public class CompositeAndStatsDataFilter extends CompositeAndFilter<GaugeOwner> implements StatsDataFilter
{

    public CompositeAndStatsDataFilter(Filter<GaugeOwner>... filters) {
        super(filters);
    }

    public String getName() {
        return "";
    }

    public String getToolTip() {
        return getName();
    }
}
