/*
 * Carries the HA state reported for one service instance of a service unit, optionally with a
 * database replication position, the sending host's name and a request id. Fields are set only by
 * the constructors and read back through getters. When dispatched, the message hands itself to the
 * receiver's receiveSpecific overload for this type.
 */
package com.syratec.ha;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.saforum.ais.amf.HaState;

/**
 * Message that signals current HA state of a service instance
 */
public final class SuSiHaStateMsg extends DcComMsgBase
{
    /**
     * Fixed serialization id; if it changes, previously serialized messages no longer deserialize
     * into this class.
     */
    private static final long serialVersionUID = -850127838825320273L;
    private static final String RCSID          = "$Id$";
    
    /**
     * Leaves every field null, so each getter returns null until a field is assigned.
     */
    public SuSiHaStateMsg()
    {
        super();
    }

    /**
     * Creates a new instance of SuSiHaStateMsg 
     * 
     * @param serviceUnit_
     * @param serviceInstance_
     * @param haState_
     */
    public SuSiHaStateMsg(String serviceUnit_, String serviceInstance_, HaState haState_)
    {
        // This form leaves replication position, source host name and request id null.
        m_serviceUnit = serviceUnit_;
        m_serviceInstance = serviceInstance_;
        m_haState = haState_;
    }

    public SuSiHaStateMsg(String serviceUnit_, String serviceInstance_, HaState haState_,
                          DbReplicationPos replPos_, String srcHostName_, String reqId_)
    {
        // Sets all six fields without checking any of them, so each may still be null.
        m_serviceUnit = serviceUnit_;
        m_serviceInstance = serviceInstance_;
        m_haState = haState_;
        m_dbReplicationPos = replPos_;
        m_srcHostName = srcHostName_;
        m_reqId = reqId_;
    }

    @Override
    public void dispatchTo(DcComMsgReceiver receiver_,
                           String targetHostName_,
                           String targetDataCenterName_)
    {
        // Overload resolution uses the static type of this, so the receiver's receiveSpecific
        // variant for SuSiHaStateMsg, or its closest supertype, is the one called.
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
    
    public DbReplicationPos getDbReplicationPos()
    {
        return m_dbReplicationPos;
    }
    
    public String getSrcHostName()
    {
        return m_srcHostName;
    }
    
    public String getReqId()
    {
        return m_reqId;
    }

    public HaState getHaState()
    {
        return m_haState;
    }
    
    @Override
    public String toString()
    {
        // The base class's string comes first, then all six fields in order; null fields still
        // appear.
        return new ToStringBuilder(this)
            .appendSuper(super.toString())
            .append("serviceUnit", m_serviceUnit)
            .append("serviceInstance", m_serviceInstance)
            .append("HaState", m_haState)
            .append("dbReplicationPos", m_dbReplicationPos)
            .append("srcHostName", m_srcHostName)
            .append("reqId", m_reqId)
            .toString();
    }

    private String m_serviceUnit = null;
    private String m_serviceInstance = null;
    private HaState m_haState = null;
    private DbReplicationPos m_dbReplicationPos = null;
    private String m_srcHostName = null;
    private String m_reqId;
}
