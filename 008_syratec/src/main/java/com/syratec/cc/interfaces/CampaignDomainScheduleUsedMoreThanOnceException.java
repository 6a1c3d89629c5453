/*
 * Configuration failure naming a domain schedule id used more than once; a null id prints as null.
 */
package com.syratec.cc.interfaces;

public class CampaignDomainScheduleUsedMoreThanOnceException extends CampaignConfigurationException {

    public CampaignDomainScheduleUsedMoreThanOnceException(String message, Long domainScheduleId) {
        super(message + ": domain schedule id=" + domainScheduleId);
    }
}
