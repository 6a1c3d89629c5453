package com.syratec.cc.campaign.services;

import com.syratec.cc.campaign.interfaces.TimeZoneProvider;

import java.util.Set;

/**
 * JavaTimeZoneRepository.INSTANCE is used when the corrector builder is given no repository.
 */
public interface TimeZoneRepository extends TimeZoneProvider {
    /**
     * @return all time zone IDs from the repository.
     * @see #contains(String)
     */
    Set<String> getAvailableTzIds();

    /**
     * @param tzId TZ identifier to search.
     * @return true if the time zone repository contains the tzId, false otherwise.
     * @see #getAvailableTzIds()
     */
    boolean contains(String tzId);
}
