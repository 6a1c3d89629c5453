/*
 * A placeholder Station that holds only its name and reports the EMPTY type. It is always
 * available but never connected, and allocate fails. Several lookups return null: station info,
 * call, address, proxies, clusters, role and user id. restart and reconnect return 0 while
 * forceRestart returns -1. Listener, tone and lifecycle methods do nothing, and a password change
 * throws InfException.
 */
package com.syratec.inf.station;

import com.syratec.cc.app.AppTCall;
import com.syratec.inf.EchoCallListener;
import com.syratec.inf.interfaces.InfException;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmptyStation implements Station {
	private static final Logger log = LoggerFactory.getLogger(EmptyStation.class);
	/**
	 * The user id passed to the constructor is only logged and not stored, which is why getUserID
	 * returns null.
	 */
	final String stationName;

	public EmptyStation(Long userID, String stationName) {
		this.stationName = stationName;
		
		log.info("{} station has been created for user: {}, stationName: {}", StationType.EMPTY.getName(), userID, stationName);
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#allocate()
	 */
	@Override
	public boolean allocate() {
		// There is nothing to allocate, so allocation is reported as failed.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#cancelReconnect()
	 */
	@Override
	public void cancelReconnect() {
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#end()
	 */
	@Override
	public void end() {
	}

	public VoiceChannel getBridgedChannel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#getStationInfo()
	 */
	@Override
	public StationInfo getStationInfo() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#getStationName()
	 */
	@Override
	public String getStationName() {
		return stationName;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#getStationType()
	 */
	@Override
	public StationType getStationType() {
		return StationType.EMPTY;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#init()
	 */
	@Override
	public void init() {
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#isAllowPasswordChange()
	 */
	@Override
	public boolean isAllowPasswordChange() {
		// Matches setStationPassword, which rejects every change.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#isAvailable()
	 */
	@Override
	public boolean isAvailable() {
		// Available but never connected, so callers can pick this station without expecting media.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#makeEchoCall(com.syratec.inf.EchoCallListener, java.lang.Long)
	 */
	@Override
	public int makeEchoCall(EchoCallListener listener, Long nasID) {
		// Returns 0 without placing a call, and the listener is never notified.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#playLoginTones()
	 */
	@Override
	public void playLoginTones() {
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#reconnect(int)
	 */
	@Override
	public int reconnect(int dialTimeoutMsec) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#restart()
	 */
	@Override
	public int restart() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#setStationPassword(java.lang.String)
	 */
	@Override
	public void setStationPassword(String newPassword) throws InfException {
		throw new InfException("The password cannot be changed for this station.");
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#playRingbackTone()
	 */
	@Override
	public void playRingbackTone() {
		//empty tone
		
	}

	/* (non-Javadoc)
	 * @see com.syratec.inf.station.Station#stopPlayRingbackTone()
	 */
	@Override
	public void stopPlayRingbackTone() {
		//empty tone
	}

	@Override
	public AppTCall getTCall() {
		return null;
	}

	/*
	* (non-Javadoc)
	* @see Station#setStationRole(ConfereeRole)
	*/
	@Override
	public ConferenceChannel.ConfereeRole setStationRole(ConferenceChannel.ConfereeRole role) {
		// The requested role is ignored and no previous role is reported.
		return null;
	}
	
	@Override
	public Long getUserID() {
		// Returns null even when a user id was given at construction.
		return null;
	}

	@Override
	public InetSocketAddress getLocalAddress() {
		return null;
	}

	@Override
	public void setQualityListener(RtpQualityStatsListener qualityListener) {
	}

	@Override
	public void addStationListener(StationListener listener) {
	}

	@Override
	public void removeStationListener(StationListener listener) {
	}

	@Override
	public int forceRestart(long restartTimeOut) {
		// Returns -1 here, unlike restart and reconnect, which return 0.
		return -1;
	}

	@Override
	public String getBackupSipProxy() {
		return null;
	}

	@Override
	public String getSipProxy() {
		return null;
	}

	@Override
	public void playMonitorTone() {
	}

	@Override
	public Map<Long, List<String>> getClustersByRole(Long... roleIds) {
		// Returns null rather than an empty map, so callers must check for null.
		return null;
	}


	
}
