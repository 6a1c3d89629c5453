/*
 * Forwards each DataSource call to a target that DataSources finds by name, keeps that target once
 * it is found, and holds off new lookups for a while after a transport failure. Every call goes
 * through target(), which is synchronized, so the cached target, the last failure and the retry
 * time are read and written under the instance lock. The constructor may run the first lookup, and
 * later calls repeat it until one succeeds.
 */
package com.syratec.cti.verint.datasources.impl;

import com.syratec.cti.verint.datasources.DataSource;
import com.syratec.cti.verint.datasources.DataSourceError;
import com.syratec.cti.verint.datasources.DataSourceTransportException;
import com.syratec.cti.verint.datasources.DataSources;
import com.syratec.cti.verint.datasources.Device;
import com.syratec.cti.verint.datasources.Extension;
import com.syratec.cti.verint.datasources.MemberGroup;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A data source found by name in the data sources of the EM when first needed (lazy), or at once.
 * After the EM could not be reached it is not asked again for retryTimeoutMs: requests fail at
 * once with the last transport failure meanwhile.
 */
public class ProxyDataSource implements DataSource {

    private final String name;
    private final DataSources dataSources;
    private final int retryTimeoutMs;

    /**
     * Set by the first lookup that succeeds and never cleared, so after that no call asks
     * DataSources again.
     */
    private DataSource target;
    private DataSourceTransportException lastFailure;
    /**
     * Epoch milliseconds before which the stored failure is thrown again; it only counts while
     * lastFailure is set.
     */
    private long retryAt;

    public ProxyDataSource(String name, DataSources dataSources, boolean lazy, int retryTimeoutMs,
            ScheduledExecutorService executor) {
        this.name = name;
        this.dataSources = dataSources;
        this.retryTimeoutMs = retryTimeoutMs;
        // An eager failure is swallowed here, but a transport failure still sets the retry time,
        // so requests made within retryTimeoutMs of construction fail at once.
        if (!lazy) {
            try {
                target();
            } catch (DataSourceError | DataSourceTransportException e) {
                // Found again on the first request.
            }
        }
    }

    private synchronized DataSource target() throws DataSourceError, DataSourceTransportException {
        if (target != null) {
            return target;
        }
        // Example: retryTimeoutMs 5000 and a failure at time 1000 give retryAt 6000; a call at
        // 3000 rethrows the same exception instance, and a call at 6000 asks again because the
        // test is strict.
        if (lastFailure != null && System.currentTimeMillis() < retryAt) {
            throw lastFailure;
        }
        try {
            target = dataSources.get(name);
            lastFailure = null;
            return target;
        } catch (DataSourceTransportException e) {
            lastFailure = e;
            retryAt = System.currentTimeMillis() + retryTimeoutMs;
            throw e;
        }
    }

    @Override
    public List<MemberGroup> getAllMemberGroups() throws DataSourceError, DataSourceTransportException {
        return target().getAllMemberGroups();
    }

    @Override
    public Device getDeviceByExtension(String extension) throws DataSourceError, DataSourceTransportException {
        return target().getDeviceByExtension(extension);
    }

    @Override
    public Device addDevice(String extension, Extension.RecordMode recordMode, String description)
            throws DataSourceError, DataSourceTransportException {
        return target().addDevice(extension, recordMode, description);
    }

    @Override
    public Device update(String extension, Extension.RecordMode recordMode, String description)
            throws DataSourceError, DataSourceTransportException {
        return target().update(extension, recordMode, description);
    }

    @Override
    public String toString() {
        return "DataSource[" + name + " of " + dataSources + "]";
    }
}
