package com.syratec.telecom.interfaces;

import com.syratec.telecom.ChannelListener;

/**
 * The conference service as the core sees it: the telephony host's service, with listeners told
 * when the conference channel that holds a conference shuts down.
 */
public interface ConferenceServiceApp extends ConferenceService {

    void addConferenceListener(long conferenceId, ChannelListener listener);

    void removeConferenceListener(ChannelListener listener);
}
