package com.syratec.cti.verint.datasources;

import java.util.List;

/**
 * A Verint data source of the Enterprise Manager (EM): its devices (extensions) and member
 * groups. DataSourceError is a refusal of the EM; DataSourceTransportException means the EM
 * could not be reached.
 */
public interface DataSource {

    /**
     * Each call may go to the EM. A transport failure says nothing about whether the device or
     * group exists, so it must not be read as "not found".
     */
    List<MemberGroup> getAllMemberGroups() throws DataSourceError, DataSourceTransportException;

    Device getDeviceByExtension(String extension) throws DataSourceError, DataSourceTransportException;

    Device addDevice(String extension, Extension.RecordMode recordMode, String description)
            throws DataSourceError, DataSourceTransportException;

    Device update(String extension, Extension.RecordMode recordMode, String description)
            throws DataSourceError, DataSourceTransportException;
}
