package com.syratec.telecom.registration.interfaces;

import java.util.Collection;

public interface CoreLocalChannelOperations {

    /**
     * @param channelTypeId of channel created in ts module
     * @return names of all channels of requested type registered on
     *         core
     */
    public Collection<String> getRegisteredChannelsNames(String channelTypeId);

    /**
     * Reports whether the named PSTN channel is no longer registered.
     */
    public boolean checkPstnChannelRemoved(String channelName);
    
    public String getStateDescription();
    
    public String getRemotingLocator();
    
    public String getDescription();
}
