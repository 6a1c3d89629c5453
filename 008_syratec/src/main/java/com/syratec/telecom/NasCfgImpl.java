/*
 * Holds the NAS settings a telephony board is given, fixed at construction, together with two run
 * counters. It is serializable, so a whole settings object can be passed between hosts. Through
 * NasCfg it exposes the mount point and the two counters.
 */
package com.syratec.telecom;

import com.syratec.telecom.interfaces.NasCfg;

import java.io.Serializable;

/**
 * The NAS settings handed to a telephony board: address, paths, NFS version, authentication type
 * and the user and group the board mounts it as.
 */
public class NasCfgImpl implements NasCfg, Serializable {

    private static final long serialVersionUID = 1L;

    private final String address;
    private final String rootPath;
    private final String httpExportPath;
    private final String mountPoint;
    private final int nfsVersion;
    private final int authType;
    private final int uid;
    private final int gid;
    /**
     * The counters are volatile, so a reader on another thread sees the latest value written; both
     * start at 0.
     */
    private volatile long overRunCounter;
    private volatile long underRunCounter;

    public NasCfgImpl(String address, String rootPath, String httpExportPath, String mountPoint, int nfsVersion,
            int authType, int uid, int gid) {
        this.address = address;
        this.rootPath = rootPath;
        this.httpExportPath = httpExportPath;
        this.mountPoint = mountPoint;
        this.nfsVersion = nfsVersion;
        this.authType = authType;
        this.uid = uid;
        this.gid = gid;
    }

    @Override
    public String getNasMountPoint() {
        return mountPoint;
    }

    @Override
    public long getOverRunCounter() {
        return overRunCounter;
    }

    @Override
    public long getUnderRunCounter() {
        return underRunCounter;
    }

    @Override
    public String toString() {
        // Only this method reads the address, paths, NFS version, auth type, uid and gid, so they
        // show up only in logs.
        return "NAS[" + address + ":" + rootPath + " at " + mountPoint + ", http=" + httpExportPath + ", nfs="
                + nfsVersion + ", auth=" + authType + ", uid=" + uid + ", gid=" + gid + "]";
    }
}
