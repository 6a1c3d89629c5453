package com.syratec.telecom.registration.interfaces;

/**
 * Interface that allows to control parameters of specified services and channels
 * 
 */
public interface ChannelTypeController {

    /**
     * Initiates deallocation of channel
     * 
     * @param registrationId of channel to be shut down
     */
    public void shutdown(Long registrationId);

    /**
     * Returns name of channel registered by specified registration ID
     * @param registrationId
     * @return name of channel or null if channel is not registered
     */
    public String getChannelName(Long registrationId);

    /**
     * Tries to bridge channel registered by specified registration ID with
     * another channel exclusively
     * 
     * @param registrationId of channel to be bridged
     * @return zero if bridged successfully or error code
     */
    public int bridge(Long registrationId);

    /**
     * With oneWay set, the bridge may carry media in one direction only; returns zero on success
     * or an error code, as bridge(Long) does.
     */
    public int bridge(Long registrationId, boolean oneWay);

    /**
     * Tries to break bridge (if any) for channel registered by specified
     * registration ID
     * 
     * @param registrationId of channel to be bridged
     * @return zero if success or error code
     */
    public int breakBridge(Long registrationId);

    /**
     * Counterpart of bridge(Long, boolean); returns zero on success or an error code.
     */
    public int breakBridge(Long registrationId, boolean oneWay);

    /**
     * Switches specified channel to non-active state causing all resources and
     * allocation to be released
     * 
     * @param registrationId
     * @return zero if success or error code
     */
    public int reset(Long registrationId);

    /**
     * Returns an int status like the other operations here, zero on success.
     */
    public int stop(Long registrationId);

    /**
     * Tells whether the given channel sits on the same host as this controller.
     */
    public boolean isColocatedWith(Long registrationId);
    public void enableMonitor(boolean enable);
}
