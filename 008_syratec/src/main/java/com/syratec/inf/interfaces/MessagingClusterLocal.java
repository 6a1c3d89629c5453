package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * This interface is to define messaging cluster ejb attributes and methods.
 */
public interface MessagingClusterLocal extends EJBLocalObject {

    /**
     * Primary key. There is no setter.
     */
    Long getId();

    String getUserName();

    void setUserName(String userName);

    String getUserPassword();

    void setUserPassword(String userPassword);

    /**
     * The cluster is fixed at creation, since there is no setter for it.
     */
    ClusterLocal getCluster();
}
