package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One extended dialing strategy of a campaign: the records its filter selects are dialed, from
 * the start-after time of the day on, by the redial schedule of its periods. Kept as XML inside
 * {@link CampaignStrategies}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String name;
    private String description;
    /** Milliseconds from midnight. */
    private long startAfterTime;
    /**
     * There is no setter; callers change the periods through the list that getSchedule returns.
     */
    private List<CampaignStrategyPeriod> schedule = new ArrayList<CampaignStrategyPeriod>();
    /**
     * A new strategy starts with its own empty filter, but setFilter accepts null.
     */
    private CampaignStrategyFilter filter = new CampaignStrategyFilter();

    public CampaignStrategy() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Time of the day, in milliseconds from midnight, from which the strategy applies.
     */
    public long getStartAfterTime() {
        return startAfterTime;
    }

    /**
     * The redial periods, by increasing start time; the live list, never null.
     */
    public List<CampaignStrategyPeriod> getSchedule() {
        // Stores the new list in the field, so later calls and additions all act on the same list.
        if (schedule == null) {
            schedule = new ArrayList<CampaignStrategyPeriod>();
        }
        return schedule;
    }

    public CampaignStrategyFilter getFilter() {
        return filter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * No range is checked here; 8:30 in the morning is 8.5 × 3,600,000 = 30,600,000.
     */
    public void setStartAfterTime(long startAfterTime) {
        this.startAfterTime = startAfterTime;
    }

    public void setFilter(CampaignStrategyFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CampaignStrategy that = (CampaignStrategy) o;
        // The schedules are compared in order, so the same periods in a different order are not
        // equal.
        return enabled == that.enabled && startAfterTime == that.startAfterTime && Objects.equals(name, that.name)
                && Objects.equals(description, that.description) && Objects.equals(schedule, that.schedule)
                && Objects.equals(filter, that.filter);
    }

    @Override
    public int hashCode() {
        // Leaves out the filter, which equals compares; equal strategies still hash alike.
        return Objects.hash(enabled, name, description, startAfterTime, schedule);
    }

    @Override
    public String toString() {
        return "CampaignStrategy{name=" + name + ", enabled=" + enabled + ", startAfterTime=" + startAfterTime
                + ", schedule=" + schedule + '}';
    }
}
