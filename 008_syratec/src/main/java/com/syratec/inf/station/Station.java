package com.syratec.inf.station;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.inf.EchoCallListener;
import com.syratec.inf.interfaces.InfException;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/**
 * Station is end point of call conversation.
 * Station can be PSTN (phone register), VoIP, Softphone
 * Station creates corresponding Telecom channel that represent
 * physical phone or DSP code responsible for SIP/RTP conversation
 */
public interface Station {
    /**
     * Initialize station: register it, make sure PSTN is
     * properly connected, no errors happens with channels allocation, etc.
     * 
     * This method must be invoked synchronously (different sessions of
     * station logins are not allowed) 
     * 
     * @throws InvalidAccountException if station id or password invalid or station is in
     *                                 use by another session.
     * @throws ServerUnavailableException if system error prevents desktop from logging in
     *                                    not audio channels available, SIP stack error).
     */
    void init() throws InvalidAccountException, ServerUnavailableException;
    /**
     * disconnects from the call center (on end call).
     */
    void end();

    /**
     * Allocate resources for login.
     * 
     * @return true if something has to be allocated
     *         false - if this call does not need additional resources
     */
    boolean allocate();
    
    /**
     * Reports whether a station of this kind can currently be set up.
     */
    boolean isAvailable();
        
    /**
     * Returns a dial event or status code for the restart.
     */
    int restart();
    
    /**
     * Reconnects the station, waiting up to dialTimeoutMsec for the dial result, and returns its
     * dial event.
     */
    int reconnect(int dialTimeoutMsec);
    
    /**
     * Force restart station
     * 
     * @return dialEvent
     */
    int forceRestart(long timeout);
    
    /**
     * cancel reconnect
     */
    void cancelReconnect();
    
    /**
     * @return station type (VoIP, Softphone, PSTN)
     */
    StationType getStationType();
    
    /**
     * @return station identifier
     */
    String getStationName();

    /**
     * play login tone
     */
    void playLoginTones();
        
    /**
     * Starts an echo test call for the given user; results go to echoCallListener.
     */
    int makeEchoCall(EchoCallListener echoCallListener, Long userID); 

    /**
     * Tells whether the logged-in station lets its password be changed.
     */
    boolean isAllowPasswordChange();
    
    /**
     * Returns password, codec profile and softphone type of the station; may be null when no
     * station entity is bound.
     */
    StationInfo getStationInfo();
    
    void setStationPassword(String newPassword) throws InfException;

    /***
     * returns whether station is connected
     */
    boolean isConnected();
    
    /**
     * play ring back tone to incoming phone (consult calls)
     */
    void playRingbackTone();
    
    /**
     * stop playing ring back tone to incoming phone (consult calls)
     */ 
    void stopPlayRingbackTone();
    
    /**
     * Returns the call currently attached to this station.
     */
    AppTCall getTCall();
    
    /**
     * set station role
     * @param role
     * @return previous role
     */
    ConferenceChannel.ConfereeRole setStationRole(ConferenceChannel.ConfereeRole role);
    
    /**
     * Returns the ID of the user owning this station.
     */
    Long getUserID();

	/**
	 * Returns the local network address of the station's media or signaling end.
	 */
	InetSocketAddress getLocalAddress();

    /** quality monitoring 
     * set/unset listener for quality calculation.
     * It will be automatically set/unset in channel on its creation/destruction
     */
	void setQualityListener(RtpQualityStatsListener lst);
	
	/**
	 * Add station events listener
	 * @param stationListener
	 */
	void addStationListener(StationListener stationListener);
	
	/**
	 * Remove station events listener
	 * @param stationListener
	 */
	void removeStationListener(StationListener stationListener);
	
    /**
     * returns backup sip proxy
     */
    String getBackupSipProxy();

    /**
     * returns sip proxy
     */
    String getSipProxy();
	
    /**
     * play tone indicating that conversation is monitored
     */
    void playMonitorTone();	

    /**
     * @param userIDs
     * @return  clusters that requested users currently sits on
     */
    Map<Long, List<String>> getClustersByRole(Long... userIDs);
    
	/**
	 * Stations without a SIP call report null.
	 */
	default String getSipCallId() {
		return null;
	}
    
}
