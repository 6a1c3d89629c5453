/*
 * Read-only view of a domain's ids, time zone and number and text format flags.
 */
package com.syratec.cc.campaign.interfaces;

import java.util.TimeZone;

public interface DomainInfoProvider {

    long getProviderId();

    long getPartitionId();

    Long getDomainId();

    /**
     * Do not modify.
     */
    TimeZone getDomainTz();

    boolean isE164NumberFormat();

    boolean isUnicodeAllowed();
}
