/*
 * Holds one manager request of a given MgrRequestType, together with its domain, operation id,
 * announcement and switchover time limits, the data center and host it came from, and a remote
 * host name. Each field is final and set only by the constructor, and each getter returns the
 * stored value unchanged.
 */
package com.syratec.ha;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class MgrRequestValue implements MgrRequest {
    private static final long serialVersionUID = -197107832451718407L;

    private final MgrRequestType m_type;

    private final String m_operationId;
    private final Integer m_announcementSec;
    private final Integer m_maxSwitchoverTimeMins;

    private final Long m_domainId;
    
    private final String m_origDc;
    private final String m_origHost;

    private final String m_remoteHostName; 

    public MgrRequestValue(
                    MgrRequestType type,
                    Long domainId,
                    String operationId,
                    int announcementSec,
                    int maxSwitchoverTimeMins,
                    String origDc,
                    String origHost,
                    String remoteHostName) {
        m_type = type;
        m_domainId = domainId;
        m_operationId = operationId;
        // The two int parameters are autoboxed into these Integer fields, so getAnnouncementSec
        // and getMaxSwitchoverTimeMins never return null, while the other reference fields keep
        // whatever the caller passed, null included.
        m_announcementSec = announcementSec;
        m_maxSwitchoverTimeMins = maxSwitchoverTimeMins;
        m_origDc = origDc;
        m_origHost = origHost;
        m_remoteHostName = remoteHostName;
    }

    @Override
    public MgrRequestType getType() {
        return m_type;
    }

    public Long getDomainId() {
        return m_domainId;
    }

    public String getOperationId() {
        return m_operationId;
    }

    public Integer getAnnouncementSec() {
        return m_announcementSec;
    }

    public Integer getMaxSwitchoverTimeMins() {
        return m_maxSwitchoverTimeMins;
    }

    @Override
    public String toString() {
        // Reflects over every field of this object, so a newly added field appears in the output
        // without changing this method.
        return ToStringBuilder.reflectionToString(this);
    }

    public String getOrigDc() {
        return m_origDc;
    }

    public String getOrigHost() {
        return m_origHost;
    }

	public String getRemoteHostName() {
		return this.m_remoteHostName;
	}

	
}
