package com.syratec.telecom.interfaces;

/**
 * The conference service of a board host, made from the conference channels of its boards.
 */
public interface ConferenceChannelProvider extends ConferenceService {
}
