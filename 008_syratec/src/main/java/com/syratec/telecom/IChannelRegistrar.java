package com.syratec.telecom;

import com.syratec.telecom.interfaces.ConferenceService;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.Map;

/**
 * The registrar that hands this host's channels and conference services to the core hosts.
 * ChannelRegistrar is its static front.
 */
public interface IChannelRegistrar {

    /**
     * groupToHost gives the host of each registration group; thisHost names this host.
     */
    void init(Map<String, String> groupToHost, String thisHost) throws TelecomException;

    void stopServerForChannel(Channel chan);

    void registerPstnChannel(PstnChannel channel, String registerGroup) throws TelecomException;

    boolean unregisterPstnChannel(PstnChannel channel) throws TelecomException;

    void releasePstnChannel(PstnChannel pstnChan) throws TelecomException;

    PstnChannel getPstnChannel(String registerGroup, String billingGroup);

    void addConferenceService(ConferenceService srv, String regGroup, ConferenceChannel channel)
            throws TelecomException;

    void removeConferenceService(ConferenceService srv, String group, ConferenceChannel channel)
            throws TelecomException;

    void releaseMediaChannel(Channel channel) throws TelecomException;

    /** Offers a media channel of this host, with its capabilities packed as bits. */
    void registerMediaChannel(MediaChannel channel, String regGroup, int caps);

    boolean unregisterMediaChannel(MediaChannel channel);

    void allowRegistration(String regGrp);

    /**
     * Undoes allowRegistration for the same group.
     */
    void dropRegistration(String regGrp);

    String getDefaultCSHostname();
}
