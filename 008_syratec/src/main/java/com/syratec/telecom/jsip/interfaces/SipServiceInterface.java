/*
 * Declares the contract of a SIP service: creating and removing SIP channels, checking direct
 * stations and reading their local endpoint, sending a notification whose outcome goes to a result
 * listener, and picking carrier groups for an account.
 */
package com.syratec.telecom.jsip.interfaces;

import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.SipException;
import com.syratec.telecom.jsip.JSipNotificationData;
import com.syratec.telecom.jsip.JSipNotificationResultListener;
import com.syratec.util.Pair;

public interface SipServiceInterface {
    public static final String SERVICE_NAME_FOR_STATION = "SipForStation";
    public static final String SERVICE_NAME_FOR_TTS = "SipForTts";
    public static final String SERVICE_NAME_FOR_CTI = "SipForCti";
    
    SipChannel createSipChannel(String ctxId, String ctxName) throws SipException;
    
    boolean removeSipChannel(String channelId);
    
    void checkDirectStation(String stationId) throws SipException;

    String getDirectStationLocalEndpoint(String stationId);

    /**
     * Unlike the other throwing methods, this one declares plain Exception, so callers must handle
     * any checked exception.
     */
    void sendNotify(JSipNotificationResultListener resultListener, JSipNotificationData sipNotificationData) throws
            Exception;

    Pair<String, String> selectSIPCarrierGroups(String accountId);

}
