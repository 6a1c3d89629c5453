package com.syratec.inf.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A destination files (recordings, reports) are exported to: the transfer credentials, the
 * prefix put before the file names, the time zone the names' dates are written in and how many
 * transfers may run at once.
 */
public class FTPDestinationValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Only the id is fixed at construction; the other fields are null, and maxConnections 0, until
     * their setters are called.
     */
    private final Long id;
    private String name;
    private String filenamesPrefix;
    private TimeZone timeZone;
    private FTCredentials credentials;
    private int maxConnections;

    public FTPDestinationValue(long id) {
        this.id = Long.valueOf(id);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilenamesPrefix() {
        return filenamesPrefix;
    }

    public void setFilenamesPrefix(String filenamesPrefix) {
        this.filenamesPrefix = filenamesPrefix;
    }

    /**
     * Null when none is set.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public FTCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(FTCredentials credentials) {
        this.credentials = credentials;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    /**
     * Kept as given, with no range check.
     */
    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    @Override
    public String toString() {
        // The time zone is shown by its id, or null when unset; the credentials are left out of
        // the text.
        return "{id=" + id + " name=" + name + " filenamesPrefix=" + filenamesPrefix + " timeZone="
            + (timeZone == null ? null : timeZone.getID()) + " maxConnections=" + maxConnections + "}";
    }
}
