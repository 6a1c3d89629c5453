/*
 * Declares the supervisor-side notifications: updates to parked calls, dispositions, skills, agent
 * groups, campaigns, profiles, users, reason codes and lists, plus station, monitoring and
 * campaign events. The first ten methods are abstract and the rest are defaults with empty bodies,
 * so events added as defaults leave existing implementers compiling. The interface types both the
 * publisher from FreedomSupervisorNotification.createMessageProducer and the handler given to
 * createMessageConsumer.
 */
package com.syratec.messenger.freedom.supervisor;

import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.freedom.FdmSupervisorCampaignValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorUserValue;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmParkedCall;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorListValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorUserProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;

import java.util.Collection;
import java.util.Set;

public interface FreedomSupervisorMessenger {

    void parkedCallsUpdated( Collection<UpdatedValue<FdmParkedCall>> values );

    void dispositionUpdated( Collection<UpdatedValue<SupervisorDispositionValue>> values );

    void skillUpdated( Collection<UpdatedValue<SupervisorUserGroupValue>> values );

    void agentGroupUpdated( Collection<UpdatedValue<SupervisorAgentGroupValue>> values );

    void campaignUpdated( Collection<UpdatedValue<FdmSupervisorCampaignValue>> values );

    void userProfileUpdated( Collection<UpdatedValue<FdmSupervisorUserProfileValue>> values );

    void userUpdated( Collection<UpdatedValue<FdmSupervisorUserValue>> values );

    void reasonCodeUpdated( Collection<UpdatedValue<SupervisorReasonCodeValue>> values );

    void campaignProfileUpdated( Collection<UpdatedValue<SupervisorProfileValue>> values );

    void stationDisconnected( long userId );

    /**
     * Reports a disposition reset for one user and campaign, tied to a transaction id and carrying
     * a success flag.
     */
    default void resetDispositionTaskCompleted( String txId, long userId, long campaignId, boolean success ) {} ;


    /**
     * Carries the set of affected supervisors along with the monitored agent, the monitoring
     * supervisor and the MonitorType.
     */
    default void agentMonitoringStateUpdated( Set<Long> affectedSupervisorIds,
                                              long monitoredAgentId,
                                              long monitoredBySupervisorId,
                                              MonitorType type ) {}

    default void randomMonitorStarted( long monitoredAgentId, long monitoredBySupervisorId, long campaignId ) {}

    default void campaignOutOfNumbers( long campaignId ) {}

    /**
     * Unlike the other default events, this one carries values wrapped in UpdatedValue, as the
     * abstract update methods do.
     */
    default void listUpdated( Collection<UpdatedValue<FdmSupervisorListValue>> collection ) {}

    default void sccFlagChanged() {}

}
