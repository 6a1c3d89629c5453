/*
 * Rebuilds telecom objects from saved identifiers: a station from its device name and settings,
 * and a PSTN channel for a calling number. It also restores recording for a call, reporting
 * success as a boolean instead of throwing RecoveryException.
 */
package com.syratec.mcl;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.cm.RecoveryException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationListener;
import com.syratec.inf.station.StationType;
import com.syratec.telecom.PstnChannel;

public interface TelecomRecoverySession {

  Station recoverStation(
      Long domainUID, StationListener listener, CallCenterService ccs,
      StationType deviceType, String deviceName, String deviceSettings)
      throws RecoveryException;
  PstnChannel recoverPstn(Long domainUID, String fromNumber) throws RecoveryException;
  boolean recoverRecording(AppTCall tcall);

}
