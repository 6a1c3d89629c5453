package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * The IVR schedule refers to domain schedules that do not exist; the entries are named.
 */
public class CampaignScheduleDoesNotExistException extends CampaignConfigurationException {

    public CampaignScheduleDoesNotExistException(String message, Collection<String> entryNames) {
        super(message + ": " + entryNames);
    }
}
