/*
 * Local EJB view of one replication link: a slave server, a master server, a replication type and
 * a catalog string, each of which can be read and set.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DBServerReplLocal extends EJBLocalObject, NamedObject {
    Long getId();

    java.lang.String getName();

    DBServerLocal getSlaveDBServer();

    void setSlaveDBServer(DBServerLocal xSlaveDBServer);

    DBServerLocal getMasterDBServer();

    void setMasterDBServer(DBServerLocal xMasterDBServer);

    ReplicationType getReplicationType();

    void setReplicationType(ReplicationType replicationType);

    java.lang.String getTungstenCatalog();

    void setTungstenCatalog(java.lang.String xTungstenCatalog);
}
