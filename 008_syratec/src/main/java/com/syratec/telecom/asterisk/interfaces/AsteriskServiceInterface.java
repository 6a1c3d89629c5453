package com.syratec.telecom.asterisk.interfaces;

/**
 * The Asterisk telephony service of a host.
 */
public interface AsteriskServiceInterface {
}
