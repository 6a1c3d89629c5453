package com.syratec.ivr.scheduler.domain;

import java.util.Collection;

/**
 * Receives schedule changes so that cached copies can follow the stored rows.
 */
public interface DomainSchedulesListener {

    /**
     * Popups on adding or update scheduler event
     */
    void onUpdate(DomainScheduleValue value);

    /**
     * Popups on remove scheduler event
     */
    void onRemove(Collection<Long> scheduleIds);

}
