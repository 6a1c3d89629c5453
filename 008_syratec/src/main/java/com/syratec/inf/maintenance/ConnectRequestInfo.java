package com.syratec.inf.maintenance;

import java.io.Serializable;

/**
 * A maintenance host's request to connect to the primary host: where to reach it, its software
 * version and the kind of migration (a DomainMigrationMsg.MigrationType name).
 */
public class ConnectRequestInfo implements Serializable {

    /**
     * This object travels between hosts, so both sides must have the same serialVersionUID to read
     * it.
     */
    private static final long serialVersionUID = 1L;

    private final String locator;
    private final String version;
    private final String migrationType;

    public ConnectRequestInfo(String locator, String version, String migrationType) {
        this.locator = locator;
        this.version = version;
        this.migrationType = migrationType;
    }

    public String getLocator() {
        return locator;
    }

    public String getVersion() {
        return version;
    }

    public String getMigrationType() {
        return migrationType;
    }

    @Override
    public String toString() {
        // Meant for logs; a missing field prints as "null".
        return "ConnectRequestInfo[locator=" + locator + ", version=" + version + ", migrationType=" + migrationType + "]";
    }
}
