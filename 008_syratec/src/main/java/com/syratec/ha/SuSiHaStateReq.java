/*
 * Asks for the HA state of one service instance within a service unit, carrying the numeric id of
 * the requesting host and a request id. Like SuSiHaStateMsg, its fields are set by constructors,
 * read through getters, and dispatch goes to the receiver's overload for this type.
 */
package com.syratec.ha;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Message that requests HA state of a specific service instance
 */
public final class SuSiHaStateReq extends DcComMsgBase
{
    private static final long serialVersionUID = -6368105912401341492L;
    
    public SuSiHaStateReq()
    {
        super();
    }

    public SuSiHaStateReq(String serviceUnit_, String serviceInstance_, Long hostId_,
                          String reqId_)
    {
        m_serviceUnit = serviceUnit_;
        m_serviceInstance = serviceInstance_;
        // The host id is a boxed Long and may be null; the no-argument constructor leaves it and
        // every other field null.
        m_srcHostId = hostId_;
        m_reqId = reqId_;
    }

    @Override
    public void dispatchTo(DcComMsgReceiver receiver_,
                           String targetHostName_,
                           String targetDataCenterName_)
    {
        receiver_.receiveSpecific(this);
    }
    
    public String getServiceUnit()
    {
        return m_serviceUnit;
    }

    public String getServiceInstance()
    {
        return m_serviceInstance;
    }

    public Long getSrcHostId()
    {
        return m_srcHostId;
    }
    
    public String getReqId()
    {
        return m_reqId;
    }
    
    @Override
    public String toString()
    {
        // Only serviceUnit, serviceInstance and srcHostId follow the base class's string.
        return new ToStringBuilder(this).appendSuper(super.toString())
            .append("serviceUnit", m_serviceUnit)
            .append("serviceInstance", m_serviceInstance)
            .append("srcHostId", m_srcHostId).toString();
    }

    private String m_serviceUnit = null;
    private String m_serviceInstance = null;
    private Long m_srcHostId;
    private String m_reqId;

}
