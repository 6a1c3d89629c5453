/*
 * Local EJB view of a farm health monitor bean. The logging getters read it, and its setters
 * change the editable settings.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface FarmHealthMonitorLocal extends EJBLocalObject, NamedObject {

    /**
     * Id, entity version, name, partition path and type have getters but no setters here; name and
     * type are set only through the home's create method.
     */
    Long getId();

    String getEntityVersion();

    String getName();

    String getDescription();

    void setDescription(String description);

    String getPartitionPath();

    int getType();

    int getInterval();

    void setInterval(int interval);

    int getTimeout();

    void setTimeout(int timeout);

    String getRequestUrl();

    void setRequestUrl(String requestUrl);

    String getRequestPayload();

    void setRequestPayload(String requestPayload);

    String getSuccessResponse();

    void setSuccessResponse(String successResponse);

    String getFailureResponse();

    void setFailureResponse(String failureResponse);

    String getUserName();

    void setUserName(String userName);

    /**
     * This returns the stored password unmasked; only the logging factory's wrapper hides it.
     */
    String getPassword();

    void setPassword(String password);

    /**
     * The Long and Boolean are boxed, so both sync fields can be null, unlike the int settings.
     */
    Long getLoadBalancerSyncedAt();

    void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

    Boolean getLoadBalancerSynced();

    void setLoadBalancerSynced(Boolean loadBalancerSynced);

    String getLoadBalancerSyncInfo();

    void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

}
