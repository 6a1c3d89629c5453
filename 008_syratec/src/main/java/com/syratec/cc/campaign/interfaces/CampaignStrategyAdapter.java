/*
 * Copies one campaign strategy into an immutable value. The constructor reads the name,
 * description, start-after time, schedule and filter once, so later changes to the source
 * strategy's fields or schedule list do not show through. Each schedule period becomes a private
 * PeriodAdapter holding only its start time and timeout, and the filter is wrapped in a
 * CampaignStrategyFilterAdapter. Equality and hashing cover all five fields, so two adapters built
 * from strategies with the same values compare equal.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CampaignStrategy;
import com.syratec.cc.interfaces.CampaignStrategyPeriod;
import com.syratec.cc.interfaces.CrmFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A snapshot of one strategy of a campaign, with its schedule in source order and its filter.
 */
public class CampaignStrategyAdapter implements CampaignStrategyInf {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String description;
    private final long startAfterTime;
    private final List<CampaignStrategyPeriodInf> schedule;
    private final CampaignStrategyFilterAdapter filter;

    public CampaignStrategyAdapter(CampaignStrategy strategy) {
        this.name = strategy.getName();
        this.description = strategy.getDescription();
        this.startAfterTime = strategy.getStartAfterTime();
        // The strategy and its schedule must be non-null here, since the enhanced for loop
        // dereferences the schedule; the periods are added in the source's iteration order.
        List<CampaignStrategyPeriodInf> periods = new ArrayList<CampaignStrategyPeriodInf>();
        for (CampaignStrategyPeriod period : strategy.getSchedule()) {
            periods.add(new PeriodAdapter(period.getStartTime(), period.getTimeout()));
        }
        // The read-only wrapper means callers of getSchedule cannot add, remove or reorder
        // periods.
        this.schedule = Collections.unmodifiableList(periods);
        // A null filter is accepted: the filter adapter then holds no conditions, grouping ALL and
        // an empty expression.
        this.filter = new CampaignStrategyFilterAdapter(strategy.getFilter());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getStartAfterTime() {
        return startAfterTime;
    }

    @Override
    public List<CampaignStrategyPeriodInf> getSchedule() {
        return schedule;
    }

    @Override
    public CrmFilter getFilter() {
        return filter;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, description, startAfterTime, schedule, filter);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes rather than using instanceof means an instance of any subclass never
        // equals a plain CampaignStrategyAdapter.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CampaignStrategyAdapter other = (CampaignStrategyAdapter) obj;
        // Schedule and filter are always set by the constructor and so are compared directly,
        // while name and description may be null and go through Objects.equals.
        return startAfterTime == other.startAfterTime && Objects.equals(name, other.name)
                && Objects.equals(description, other.description) && schedule.equals(other.schedule)
                && filter.equals(other.filter);
    }

    @Override
    public String toString() {
        // The description is left out of this text, although equals and hashCode use it.
        return "CampaignStrategyAdapter [name=" + name + ", startAfterTime=" + startAfterTime + ", schedule="
                + schedule + ", filter=" + filter + "]";
    }

    /** One period of the schedule: from which time it applies and how long to wait between dials. */
    private static final class PeriodAdapter implements CampaignStrategyPeriodInf {

        private static final long serialVersionUID = 1L;

        private final long startTime;
        private final long timeout;

        PeriodAdapter(long startTime, long timeout) {
            this.startTime = startTime;
            this.timeout = timeout;
        }

        @Override
        public long getStartTime() {
            return startTime;
        }

        @Override
        public long getTimeout() {
            return timeout;
        }

        @Override
        public int hashCode() {
            // Hashes exactly the two values equals compares, so equal periods give equal hashes
            // and schedule lists hash consistently.
            return Objects.hash(startTime, timeout);
        }

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also rejects null; equal periods match by value, which lets two
            // schedule lists compare equal element by element.
            if (!(obj instanceof PeriodAdapter)) {
                return false;
            }
            PeriodAdapter other = (PeriodAdapter) obj;
            return startTime == other.startTime && timeout == other.timeout;
        }

        @Override
        public String toString() {
            return "Period [startTime=" + startTime + ", timeout=" + timeout + "]";
        }
    }
}
