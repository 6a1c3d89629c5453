/*
 * Implements TelecomFactory by constructing call, UI player, monitor context and station objects
 * directly and by looking up the channel loader and TTS client in the service registry by name. It
 * holds no state of its own, so shutdown has nothing to release.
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
import com.syratec.inf.ChannelServiceLoaderService;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationFactory;
import com.syratec.inf.station.StationListener;
import com.syratec.inf.station.StationType;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.service.VccServiceUtils;
import com.syratec.telecom.ChannelService;
import com.syratec.tts.interfaces.TtsClientService;

import org.jboss.logging.Logger;

public class ACTelecomFactoryImpl implements TelecomFactory {

    @Override
    public AppTCall createAppTCall(CallCenterService ccs) {
        return new AppTCall(ccs);
    }

    @Override
    public ChannelService createChannelService(DomainLocal domain) {

        // Looked up by name on every call; a registered service of another type would fail this
        // cast with ClassCastException.
        ChannelServiceLoaderService loader = (ChannelServiceLoaderService) VccServiceUtils.getService(
            "ChannelServiceLoader");

        return loader.getChannelServiceForDomain(domain);

    }

    @Override
    public Station createStation(Long userID, StationListener listener, CallCenterService ccs, StationType type,
        String stationSpec, String devName, PhoneUtils.NumberFormat nf)
        throws InvalidAccountException, ServerUnavailableException {
        // Passes every argument unchanged to StationFactory, whose checked exceptions propagate to
        // the caller.
        return StationFactory.create(userID, listener, ccs, type, stationSpec, devName, nf);
    }

    @Override
    public void shutdown() {
        // no local resources created so no need to close anything
    }

    @Override
    public AppUIPlayer createAppUIPlayer(AgentMessenger messenger, ChannelService cs, AppTCall tCall, Long userId, String logID) {
        return new AppUIPlayer(messenger, cs, tCall, userId, logID);
    }

    @Override
    public MonitorContext createMonitorContext(Long userID, Station station, MonitorManager monitorMgr, Logger log) {
        return new MonitorContext(userID, station, monitorMgr, log);
    }

    @Override
    public TtsClientService createTtsClientService() {
        // Returns the registered service instance rather than creating a new client.
        return (TtsClientService) VccServiceUtils.getService("TtsClient");
    }

}
