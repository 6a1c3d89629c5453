package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Concrete CMP layer with empty callbacks; the context is not kept.
 */
public abstract class FarmHealthMonitorCMP extends FarmHealthMonitorBean implements EntityBean
{
    /**
     * Has no body because ejbCreate already sets every field supplied at creation.
     */
    public void ejbPostCreate (String name, int type, String partitionPath, int interval, int timeout,
            String requestUrl, String successResponse, String failureResponse) { }
    
    public void ejbLoad() { }
    public void ejbStore() { }
    public void ejbActivate() { }
    public void ejbPassivate() { }
    public void setEntityContext (EntityContext ctx) { }
    public void unsetEntityContext() { }
    
    public void ejbRemove() throws RemoveException { }
    
    /**
     * @ejb.interface-method
     * @uml.property name="id"
     */
    public abstract Long getId();

    /**
     * @ejb.interface-method
     */
    public abstract void setId(Long id);
    
    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_entityVersion" jdbc-type="VARCHAR"
     */
    public abstract String getEntityVersion();
    
    /**
     * There is no setter for entityVersion in FarmHealthMonitorBean; this subclass declares it.
     */
    public abstract void setEntityVersion(String entityVersion);
    
    /**
     * @ejb.interface-method
     * ejb.persistence column-name="F_name" jdbc-type="VARACHAR"
     */
    public abstract String getName();

    /**
     * @ejb.interface-method
     */
    public abstract void setName(String name);

    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_description" jdbc-type="VARCHAR"
     */
    public abstract String getDescription();

    /**
     * @ejb.interface-method
     */
    public abstract void setDescription(String description);
        
    /**
     * @ejb.interface-method
     * ejb.persistence column-name="F_partition_path" jdbc-type="VARCHAR"
     */
    public abstract String getPartitionPath();

    /**
     * @ejb.interface-method
     */
    public abstract void setPartitionPath(String partitionPath);
            
    /**
     * @ejb.interface-method
     * ejb.persistence column-name="F_type" jdbc-type="INTEGER"
     */
    public abstract int getType();

    /**
     * @ejb.interface-method
     */
    public abstract void setType(int v);
    
    /**
     * @ejb.interface-method
     * ejb.persistence column-name="F_interval" jdbc-type="INTEGER"
     */
    public abstract int getInterval();

    /**
     * @ejb.interface-method
     */
    public abstract void setInterval(int interval);

    /**
     * @ejb.interface-method
     * ejb.persistence column-name="F_timeout" jdbc-type="INTEGER"
     */
    public abstract int getTimeout();
    
    /**
     * @ejb.interface-method
     */
    public abstract void setTimeout(int timeout);
    
    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_request_url" jdbc-type="VARCHAR"
     */
    public abstract String getRequestUrl();

    /**
     * @ejb.interface-method
     */
    public abstract void setRequestUrl(String requestUrl);
    
    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_request_payload" jdbc-type="VARCHAR"
     */
    public abstract String getRequestPayload();

    /**
     * @ejb.interface-method
     */
    public abstract void setRequestPayload(String requestPayload);
    
    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_success_response" jdbc-type="VARCHAR"
     */
    public abstract String getSuccessResponse();

    /**
     * @ejb.interface-method
     */
    public abstract void setSuccessResponse(String successResponse);

    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_failure_response" jdbc-type="VARCHAR"
     */
    public abstract String getFailureResponse();

    /**
     * @ejb.interface-method
     */
    public abstract void setFailureResponse(String failureResponse);
    
    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_user_name" jdbc-type="VARCHAR"
     */
    public abstract String getUserName();

    /**
     * @ejb.interface-method
     */
    public abstract void setUserName(String userName);
    
    /**
     * TODO Encryption is necessary.
     * ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_password" jdbc-type="VARCHAR"
     */
    public abstract String getPassword();

    /**
     * @ejb.interface-method
     */
    public abstract void setPassword(String password);
    
    /**
     * @ejb.interface-method
     * ejb.persistence column-name="F_lb_synced_at" jdbc-type="BIGINT"
     */
    public abstract Long getLoadBalancerSyncedAt();

    /**
     * @ejb.interface-method
     */
    public abstract void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_lb_synced" jdbc-type="BIT"
     */
    public abstract Boolean getLoadBalancerSynced();
    
    /**
     * @ejb.interface-method
     */
    public abstract void setLoadBalancerSynced(Boolean loadBalancerSynced);
    
    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * ejb.persistence column-name="F_lb_sync_info" jdbc-type="VARCHAR"
     */
    public abstract String getLoadBalancerSyncInfo();

    /**
     * @ejb.interface-method
     */
    public abstract void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

}
