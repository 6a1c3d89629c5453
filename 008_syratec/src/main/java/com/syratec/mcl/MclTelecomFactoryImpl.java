/*
 * Builds the MCL-specific objects for one domain. The constructor looks up the shared MclService,
 * reads the MCL URL and the backup-DC flag from the domain config, and creates one MclApi. That
 * MclApi is shared by every call, schema and monitor context the factory creates.
 * createChannelService assigns the channelService field, which createAppTCall, createAppUIPlayer,
 * createTtsClientService and shutdown all read, so it has to run before them.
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
import com.syratec.inf.station.EmptyStation;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationListener;
import com.syratec.inf.station.StationType;
import com.syratec.mcl.api.MclApi;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.service.VccServiceUtils;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.TestAniEjbChecker;
import com.syratec.tts.interfaces.TtsClientService;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MclTelecomFactoryImpl implements TelecomFactory {
    private final MclApi api;
    private final MclService srv;
    private final MclClient client;
    private final CallCenterService ccs;
    private static final Logger log = LoggerFactory.getLogger(MclTelecomFactoryImpl.class);
    /**
     * Assigned only in createChannelService, because the service depends on the domain passed
     * there.
     */
    private MclChannelService channelService;
    private final Long domainId;
    private final ExecutorService executor;
    private final boolean isBdc;

    public MclTelecomFactoryImpl(Long domainId, CallCenterService ccs) throws Exception {
        this.domainId = domainId;
        // A failure in the service lookup or config reads is logged and rethrown unchanged, so no
        // factory is returned.
        try {
            this.ccs = ccs;
            srv = getMclService();
            executor = srv.getExecutor();
            String url = srv.getConfigMgr().getMclUrl(domainId);
            client = srv.getMclClient();
            isBdc = srv.getConfigMgr().isBackupDC(domainId);
            api = new MclApi(domainId, srv, client, url, isBdc);
        } catch (Exception e) {
            log.error(e.toString());
            throw e;
        }
    }

    private static MclService getMclService() {
        return (MclService) VccServiceUtils.getService("MclService");
    }

    public MclClient getMclClient() {
        return client;
    }

    @Override
    public AppTCall createAppTCall(CallCenterService ccs) {
        // Each call gets its own schema, so the conference and routed channels belong to one call,
        // while api, executor and channel service are shared.
        return new MclTCall(ccs, api, executor, channelService,
                            new MclTCallSchema(api, channelService));
    }

    @Override
    public ChannelService createChannelService(DomainLocal domain) {
        // Each call builds a new service with its own Timer named after the domain, and replaces
        // the field.
        channelService = new MclChannelService(ccs, domainId, new TestAniEjbChecker(), executor, api,
                                               ((ChannelServiceLoaderService) VccServiceUtils
                                                   .getService("ChannelServiceLoader"))
                                                               .getChannelServiceForDomain(domain),
                                               srv, isBdc, new Timer("Mcl Event-" + domainId));
        return channelService;
    }

    @Override
    public Station createStation(Long userID, StationListener listener, CallCenterService ccs,
                                 StationType type, String stationName, String label, PhoneUtils.NumberFormat nf)
            throws InvalidAccountException, ServerUnavailableException {
        if (type == StationType.EMPTY) {
            return new EmptyStation(userID, stationName);
        }
        // Only PSTN station names are filtered to digits with the number format; other types keep
        // the name as given.
        String stName = type == StationType.PSTN ? PhoneUtils.Dnis.filterDigits(stationName, nf) : stationName;
        // The channel service here comes from ccs rather than the field, and must be an
        // MclChannelService for the cast to succeed.
        return new MclStation(userID, ccs.getPartitionLocal(), ccs.getDomainLocal(), ccs, listener,
                              type, stName, label, (MclChannelService) ccs.getChannelService(), srv.getConfigMgr());
    }

    @Override
    public void shutdown() {
        channelService.shutdown();
    }

    @Override
    public AppUIPlayer createAppUIPlayer(AgentMessenger messenger, ChannelService cs, AppTCall tCall, Long userID,
                                         String logID) {
        // Uses the factory's channel service instead of the cs argument. tCall must be an
        // MclTCall, or the cast throws.
        return new MclUIPlayer(messenger, channelService, (MclTCall) tCall, userID, logID);
    }

    @Override
    public MonitorContext createMonitorContext(Long agentId, Station station, MonitorManager monitorMgr,
                                               org.jboss.logging.Logger log) {
        return new MclMonitorContext(api, agentId, station, monitorMgr, log);
    }

    @Override
    public TtsClientService createTtsClientService() {
        // Wraps the looked-up TTS client: channel calls go to MCL IVR channels, and file calls
        // pass through to the wrapped client.
        TtsClientService ttsClientService = (TtsClientService) VccServiceUtils.getService("TtsClient");
        return new MclTtsClientService(channelService, ttsClientService);
    }
}
