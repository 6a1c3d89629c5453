/*
 * Serializable record of one domain migration: source host id, target host id and migration type,
 * set through the full constructor or through the setters.
 */
package com.syratec.ha;

import com.syratec.ha.migration.DomainMigrationMsg;

import java.io.Serializable;

public class DomainMigrationData implements Serializable
{
    /**
     * Fixed at 1 so the serialized form stays readable across builds as long as the fields do not
     * change.
     */
    private static final long serialVersionUID = 1L;

    private long fromHost;
    private long toHost;
    private DomainMigrationMsg.MigrationType type;

    public long getFromHost()
    {
        return fromHost;
    }

    public long getToHost()
    {
        return toHost;
    }

    public DomainMigrationMsg.MigrationType getType()
    {
        return type;
    }

    public void setFromHost(long fromHost)
    {
        this.fromHost = fromHost;
    }

    public void setToHost(long toHost)
    {
        this.toHost = toHost;
    }

    public void setType(DomainMigrationMsg.MigrationType type)
    {
        this.type = type;
    }

    /**
     * Leaves both host ids at 0 and the type null until the setters are called.
     */
    public DomainMigrationData()
    {
    }

    public DomainMigrationData(long fromHost, long toHost, DomainMigrationMsg.MigrationType type)
    {
        this.fromHost = fromHost;
        this.toHost = toHost;
        this.type = type;
    }

}
