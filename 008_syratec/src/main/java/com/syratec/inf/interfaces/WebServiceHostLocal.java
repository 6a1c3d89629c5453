/*
 * Local EJB view of a web service host record: read-only id and host name, plus readable and
 * writable host, service type, version, path and modification date.
 */
package com.syratec.inf.interfaces;

import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface WebServiceHostLocal extends EJBLocalObject, NamedObject
{
    Long getId();

    String getHostName() ;

  /**
   * Host
   */
    HostLocal getHost();

    void setHost(HostLocal value);

  /**
   * Service Type
   */
    int getServiceType();

    void setServiceType(int value);

  /**
   * Version
   */
    String getVersion();

    void setVersion(String value);

  /**
   * Path
   */
    String getPath();

    void setPath(String value);

  /**
   * Modified
   */
    Date getModified();

    void setModified(Date value);

}
