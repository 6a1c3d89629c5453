package com.syratec.telecom.registration.interfaces;

/**
 * Public channel operations interface (creation channels in TS and balancing).
 * 
 */
public interface ChannelOperations {

    /**
     * Drop all registrations
     */
    public void dropAllRegistrations();

    /**
     * Reserves and launches a new PSTN channel synchronously.
     * 
     * @param registrationId
     * @param phoneNumber
     * @param callGenerationModuleId
     */
    public void launchPstnChannel(long registrationId, String phoneNumber,
            int callGenerationModuleId);
    
    /**
     * Forces De-allocation and shutdown of PSTN channel
     *
     * @param registrationId
     */
    public void stopPstnChannelAllocation(long registrationId, int reasonCode);

    /**
     * Calls onChannelShutdown() for listener associated with a channel.
     * We can call it in a 2 cases: when channel is released and when it is being shutdown when registrar is shutdown.
     * Think twice whether you should call it !
     * @param registrationId
     */
    public void stopPstnChannelNotification(long registrationId, int reasonCode);

    /**
     * Re-allocates PSTN channel (registered by its registration ID) to the
     * reservation pool (by the way triggers immediate balancing). Channel
     * switched to unallocated state. It become available for other allocation
     * request. If ONLY channel is allocated to a generation module it is freed.
     * 
     * @param registrationId
     * @return true if OK
     */
    public boolean releasePstnChannel(long registrationId);

    /**
     * Finds requested PSTN channel in reservation pool and marks it reserved.
     * If requested channel can not be found reservation procedure is retried
     * according to current domain host configuration.
     * 
     * @param telcoProvider
     * @return reservation ID made to allow channel usage or null if reservation
     *         failed
     */
    public Long reservePstnChannel(String telcoProvider);

    /**
     * Launches local media channel
     * 
     * @param registrationId
     * @param mediaServerId
     * @param mediaPort
     */
    public void launchMediaChannel(int mediaServerId, int mediaPort,
            long registrationId);
    
    /**
     * Forces De-allocation and shutdown of Media channel
     * @param mediaServerId
     * @param registrationId
     */
    public void stopMediaChannelAllocation(int mediaServerId, long registrationId);

    /**
     * Calls onChannelShutdown() for listener associated with a channel.
     * We can call it in a 2 cases: when channel is released and when it is being shutdown when registrar is shutdown.
     * Think twice whether you should call it !
     * @param registrationId
     */
    public void stopMediaChannelNotification(int mediaServerId, long registrationId);

    
    /**
     * Re-allocates media channel (registered by its registration ID) to the
     * reservation pool (by the way triggers immediate balancing). Channel
     * switched to unallocated state. It become available for other allocation
     * request. If ONLY channel is allocated to a resource pool it is freed.
     * 
     * @param registrationId
     * @return true if OK
     */
    public boolean releaseMediaChannel(long registrationId);

    /**
     * Finds requested media channel in reservation pool and marks it reserved.
     * If requested channel can not be found reservation procedure is retried
     * according to current domain host configuration.
     * 
     * @param mediaServerId
     * @param tdmOperation - used to determine whether new reservation will be exclusive
     * @param preferredSoftwareTdm - the reservation operation will try to reserve channel with requested software TDM support
     * (see VCFG_CHANNEL_TDM_* constants). VCFG_CHANNEL_TDM_DONT_CARE allows to not take it into account
     * @return reservation ID made to allow channel usage or null if reservation
     *         failed
     */
    public Long reserveMediaChannel(int mediaServerId, boolean tdmOperation, int preferredSoftwareTdm);
    
    /**
     * Adds (registers) new conference resource or conference.
     * Can be called only for conference resource (conference should be registered through conference service)
     * @param resourceRegId
     * @param serviceRegId 
     */
    public void addConferenceService(long resourceRegId, long serviceRegId);
    
    /**
     * Removes (unregisters) conference resource or conference
     * @param resourceRegId
     * @param serviceRegId 
     */
    public void removeConferenceService(long resourceRegId, long serviceRegId);

}
