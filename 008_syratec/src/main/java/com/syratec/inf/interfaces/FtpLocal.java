/*
 * Local EJB view of an FTP entry that holds only its id and a host that can be reassigned.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface FtpLocal extends EJBLocalObject {

    java.lang.Long getId();

    com.syratec.inf.interfaces.HostLocal getHost();

    void setHost(com.syratec.inf.interfaces.HostLocal host);

}
