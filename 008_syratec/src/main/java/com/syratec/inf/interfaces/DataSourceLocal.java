/*
 * Local entity interface for a data source. The id and entity version are read-only, while the
 * name, linked primary DB server and database name can be read and set.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * DataSource EJB (local for Entity EJBs).
 */
public interface DataSourceLocal extends EJBLocalObject, NamedObject {

    Long getId();

    String getEntityVersion();

    @Override
    String getName();

    void setName(String value);

    PrimaryDBServerLocal getPrimaryDBServer();

    void setPrimaryDBServer(PrimaryDBServerLocal value);

    String getDbName();

    void setDbName(String value);

}
