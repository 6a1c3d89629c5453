/*
 * Creates the telecom-side objects the rest of the program uses: a channel service per domain,
 * stations for an agent address, application calls, UI prompt players, monitoring contexts and a
 * text-to-speech client, plus a shutdown call. The implementation chooses the concrete classes
 * behind each returned type.
 */
package com.syratec.mcl;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.ui.AppUIPlayer;
import com.syratec.cc.cm.monitoring.MonitorContext;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationListener;
import com.syratec.inf.station.StationType;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.telecom.ChannelService;
import com.syratec.tts.interfaces.TtsClientService;

import org.jboss.logging.Logger;

/**
 * Telecom factory interface
 */
public interface TelecomFactory {

  ChannelService createChannelService(final DomainLocal domain);

  /**
   * Callers must handle InvalidAccountException and ServerUnavailableException, which signal that
   * a station could not be created.
   */
  Station createStation(
      final Long domainUID, final StationListener listener,
      final CallCenterService callCenterServiceSrv, final StationType type,
      final String agentName, final String address, final PhoneUtils.NumberFormat numberFormat)
      throws InvalidAccountException, ServerUnavailableException;

  AppTCall createAppTCall(final CallCenterService cc);

  void shutdown();

  AppUIPlayer createAppUIPlayer(
      final AgentMessenger messenger, final ChannelService cs,
      final AppTCall tCall, Long userID, final String logId);

  MonitorContext createMonitorContext(final Long domainUID, final Station station,
                                      final MonitorManager monitorMgr, final Logger log);

  TtsClientService createTtsClientService();
}
