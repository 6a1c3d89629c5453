/*
 * Prepares the softphone and the station for a stationed application. initializeSoftphoneStation
 * reads the station info from the session. initializeSoftphone records the station type and, on
 * its first call, copies settings from that info into the softphone. initializeStation then uses
 * the recorded type to decide whether to restart the station. The fields are volatile so each call
 * sees what an earlier call stored, even from another thread.
 */
package com.syratec.cc.ui.model;

import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.inf.station.StationInfo;
import com.syratec.inf.station.StationType;
import com.syratec.util.Logger;

import java.rmi.RemoteException;

/**
 * The station side of a stationed application's connection, over the application's session and
 * the desktop's one softphone.
 */
public class StationedConnectionImpl implements StationedConnection {

    private static final Logger LOG = new Logger(StationedConnectionImpl.class);

    private final StationedUserApplicationBase application;
    /**
     * Taken once from SoftphoneHolder; every setSetting call here writes to that instance.
     */
    private final Softphone softphone = SoftphoneHolder.getInstance();
    private volatile StationInfo stationInfo;
    private volatile StationType stationType;

    public StationedConnectionImpl(StationedUserApplicationBase application) {
        this.application = application;
    }

    public void initializeSoftphoneStation() {
        try {
            stationInfo = application.getSession().getStationInfo();
            LOG.debug("station info: " + stationInfo);
        } catch (RemoteException e) {
            LOG.warn("Failed to get the station info", e);
            // A failed read leaves stationInfo null. initializeSoftphone then copies no settings,
            // but still reports the softphone as used.
            stationInfo = null;
        }
    }

    public boolean initializeSoftphone(boolean firstTime, StationType stationType) {
        this.stationType = stationType;
        if (stationType != StationType.Softphone) {
            return false;
        }
        // Settings are copied only on the first call and only when the info was read. A null codec
        // profile leaves the softphone's current profile as it is.
        if (firstTime && stationInfo != null) {
            softphone.setSetting("softphone_type", Integer.toString(stationInfo.softphoneType));
            if (stationInfo.codecProfile != null) {
                softphone.setSetting("codec_profile", String.valueOf(stationInfo.codecProfile));
            }
        }
        return true;
    }

    public void setSoftphoneSipProxies(String sipProxy, String backupSipProxy) {
        // A null proxy leaves the existing setting unchanged rather than clearing it.
        if (sipProxy != null) {
            softphone.setSetting("sip_proxy", sipProxy);
        }
        if (backupSipProxy != null) {
            softphone.setSetting("backup_sip_proxy", backupSipProxy);
        }
    }

    /**
     * A registered softphone is connected at once (the station is restarted); other stations are
     * left for the user to connect. What comes next runs in any case.
     */
    public void initializeStation(Runnable then) throws RemoteException {
        try {
            // Only a registered softphone station is restarted, and the softphone's restart flag
            // is set before the session call. The finally block runs then even when restartStation
            // throws RemoteException, which still propagates afterwards.
            if (stationType == StationType.Softphone && softphone.isRegistered()) {
                softphone.setRestartStationCalled(true);
                application.getSession().restartStation();
            }
        } finally {
            then.run();
        }
    }
}
