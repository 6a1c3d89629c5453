package com.syratec.telecom.ac.data;

import com.syratec.telecom.interfaces.NasCfg;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The system settings handed to the boards: the NASes they record to and play from (by id), the
 * main NAS, and whether the boards only connect to a running configuration (connect mode).
 */
public class ACSysCfg {

    /**
     * A linked map, so getNases returns the NASes in the order they were added. Guarded by the
     * object's lock.
     */
    private final Map<Long, NasCfg> nases = new LinkedHashMap<Long, NasCfg>();
    private Long mainNasId;
    /**
     * Volatile because it is read and set without the lock.
     */
    private volatile boolean connectMode;
    private volatile String tftpServer;

    /**
     * @throws TelecomException when a NAS of the id is there already
     */
    public synchronized void addNas(Long id, NasCfg nas) throws TelecomException {
        // A repeated id is refused rather than replacing the NAS already stored under it.
        if (nases.containsKey(id)) {
            throw new TelecomException("NAS " + id + " is already configured");
        }
        nases.put(id, nas);
    }

    public synchronized Collection<NasCfg> getNases() {
        return new ArrayList<NasCfg>(nases.values());
    }

    /** The main NAS, or null when it is not configured. */
    public synchronized NasCfg getMainNas() {
        // Also null when the main id names a NAS that was never added.
        return mainNasId == null ? null : nases.get(mainNasId);
    }

    public synchronized void setMainNasId(Long mainNasId) {
        this.mainNasId = mainNasId;
    }

    public boolean getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(boolean connectMode) {
        this.connectMode = connectMode;
    }

    /** The TFTP server (of the host's provider) the boards load their files from. */
    public void setTftpServer(String tftpServer) {
        this.tftpServer = tftpServer;
    }
}
