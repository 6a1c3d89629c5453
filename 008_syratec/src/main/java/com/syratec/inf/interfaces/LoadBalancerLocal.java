package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Load Balancer local interface.
 */
public interface LoadBalancerLocal extends EJBLocalObject, NamedObject {

    Long getId();

    String getEntityVersion();

    @Override
    String getName();

    /**
     * @param name name of the load balancer
     */
    void setName(String name);

    String getVersion();

    /**
     * Load balancer vendor and version
     * @param version vendor and version
     */
    void setVersion(String version);

    String getState();

    /**
     * Load balancer state
     * @param state state
     */
    void setState(String state);

    /**
     * Primitive boolean, so this is never null, unlike the Integer ports.
     */
    boolean getInternalTraffic();

    /**
     * Indicator of load balancer for internal traffic
     * @param internalTraffic true if load balancer for traffic inside cluster
     */
    void setInternalTraffic(boolean internalTraffic);

    String getInternalHost();

    /**
     * @param internalHost internal host
     */
    void setInternalHost(String internalHost);

    /**
     * Boxed Integer, so the port may be null.
     */
    Integer getInternalPort();

    /**
     * @param internalPort internal port
     */
    void setInternalPort(Integer internalPort);

    boolean getExternalTraffic();

    /**
     * Indicator of load balancer for external traffic
     * @param externalTraffic true if load balancer for traffic outside cluster
     */
    void setExternalTraffic(boolean externalTraffic);

    String getExternalHost();

    /**
     * Host name or ip address for external traffic
     * @param externalHost host name or ip address
     */
    void setExternalHost(String externalHost);

    Integer getExternalPort();

    /**
     * @param externalPort external port
     */
    void setExternalPort(Integer externalPort);

    String getApiUrl();

    /**
     * @param apiUrl API url of the load balancer
     */
    void setApiUrl(String apiUrl);

    String getHost();

    /**
     * @param host load balancer host
     */
    void setHost(String host);

    /**
     * @return user name of the load balancer credentials
     */
    String getUserName();
    void setUserName(String userName);

    /**
     * @return user password of the load balancer credentials
     */
    String getUserPassword();
    /**
     * The password is not among the default logged fields of LoadBalancerBeanLoggerFactory.
     */
    void setUserPassword(String userPassword);

    String getFailoverGroup();
    /**
     * @param failoverGroup failover group
     */
    void setFailoverGroup(String failoverGroup);

    DataCenterLocal getDataCenter();

    /**
     * Data center for which the load balancer used
     * @param dataCenter data center
     */
    void setDataCenter(DataCenterLocal dataCenter);

    Long getDataCenterId();

    /**
     * Raw Collection, so the element type is not stated and callers must cast the elements.
     */
    Collection getClusters();

    /**
     * Not a parameter of LoadBalancerLocalHome.create and not among the default logged fields.
     */
    Long getSecretId();
    void setSecretId(Long secretId);
}
