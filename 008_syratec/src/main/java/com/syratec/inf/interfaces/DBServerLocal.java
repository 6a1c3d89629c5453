/*
 * Local EJB view of a database server entity: its name, port, encryption flag, owning data center
 * and cluster node string, plus a read-only link to a primary server record.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DBServerLocal extends EJBLocalObject, NamedObject {
    Long getId();

    String getEntityVersion();

    String getName();

    void setName(String xName);

    int getPort();

    void setPort(int xPort);

    boolean getEncrypted();

    void setEncrypted(boolean xEncrypted);

    PrimaryDBServerLocal getPrimaryDBServer();

    DataCenterLocal getDataCenter();

    Long getDataCenterId();

    void setDataCenter(DataCenterLocal xDataCenter);

    String getClusterNodes();

    void setClusterNodes(String xClusterNodes);
}
