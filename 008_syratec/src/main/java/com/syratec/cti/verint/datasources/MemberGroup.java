package com.syratec.cti.verint.datasources;

import java.util.Collection;

/**
 * A member group of a data source: the devices recorded for its members.
 */
public interface MemberGroup {

    Collection<Device> getAssignedDevices() throws DataSourceError, DataSourceTransportException;

    /**
     * Adds the device to those recorded for this group's members.
     */
    void assign(Device device) throws DataSourceError, DataSourceTransportException;
}
