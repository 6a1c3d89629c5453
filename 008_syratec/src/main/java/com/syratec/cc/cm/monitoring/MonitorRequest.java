/*
 * Holds one monitor request: the agent, the supervisor, the voice channel and the mode. The
 * package-private constructor sets every field, and there are no setters, so a request keeps the
 * values it was built with.
 */
package com.syratec.cc.cm.monitoring;

import com.syratec.cc.interfaces.MonitorType;
import com.syratec.telecom.VoiceChannel;

class MonitorRequest
{
    private static final String RCSID = "$Id: //mainstream/mainframe/zion/source/java/com/syratec/cc/cm/MonitorManager.java#17 $";

    private Long supervisorId;
    private Long agentId;
    private VoiceChannel voiceChannel;
    private MonitorType monitorType;

    /**
     * Takes agentId before supervisorId, so callers must not swap the two Long arguments.
     */
    MonitorRequest(Long agentId, Long supervisorId, VoiceChannel voice,
            MonitorType type)
    {
        this.agentId = agentId;
        this.supervisorId = supervisorId;
        this.voiceChannel = voice;
        this.monitorType = type;
    }

    public Long getAgentId()
    {
        return agentId;
    }

    public Long getSupervisorId()
    {
        return supervisorId;
    }

    public VoiceChannel getVoiceChannel()
    {
        return voiceChannel;
    }

    public MonitorType getMonitorType()
    {
        return monitorType;
    }
    
    /**
     * Combines all four fields into one line for logging.
     */
    public String toString()
    {
        return "agentId=" + agentId +
            ", supervisorId=" + supervisorId +
            ", voiceChannel=" + voiceChannel +
            ", monitorType=" + monitorType;
    }
}
