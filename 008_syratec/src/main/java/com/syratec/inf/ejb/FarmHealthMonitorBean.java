package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * This class represents a server farm health monitor
 *
 */
@AdvancedSearch.Name("Farm Health Monitor")
public abstract class FarmHealthMonitorBean implements EntityBean {

    /**
     * Used only for debug logging in ejbCreate.
     */
    private static final Logger LOG = Logger.getLogger(FarmHealthMonitorBean.class);

    /**
     *
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_id" jdbc-type="BIGINT"
     * @ejb.pk-field
     * @ejb.persistent-field
     * @ejb.transaction type="Required"
     * @uml.property name="id"
     * @uml.associationEnd
     */
    public abstract Long getId();

    /**
     * @ejb.interface-method
     * @uml.property name="id"
     */
    public abstract void setId(Long farmId);

    /**
     * Version for optimistic locking only.
     *
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_entityVersion" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getEntityVersion();

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_name" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getName();

    /**
     * @ejb.interface-method
     */
    public abstract void setName(String name);

    /**
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_description" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getDescription();

    /**
     * @ejb.interface-method
     */
    public abstract void setDescription(String description);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_partition_path" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getPartitionPath();

    /**
     * 
     * @ejb.interface-method
     */
    public abstract void setPartitionPath(String partitionPath);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_type" jdbc-type="INTEGER"
     * @ejb.transaction type="Required"
     */
    @AdvancedSearch.Ignore
    public abstract int getType();

    /**
     * @ejb.interface-method
     */
    public abstract void setType(int v);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_interval" jdbc-type="INTEGER"
     * @ejb.transaction type="Required"
     */
    public abstract int getInterval();

    /**
     * Has no interface-method tag, unlike setTimeout's neighbours in the CMP subclass.
     */
    public abstract void setInterval(int interval);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_timeout" jdbc-type="INTEGER"
     * @ejb.transaction type="Required"
     */
    public abstract int getTimeout();
    
    public abstract void setTimeout(int timeout);
    
    /**
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_request_url" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getRequestUrl();

    /**
     * @ejb.interface-method
     */
    public abstract void setRequestUrl(String requestUrl);
    
    /**
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_request_payload" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getRequestPayload();

    /**
     * @ejb.interface-method
     */
    public abstract void setRequestPayload(String requestPayload);

    /**
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_success_response" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getSuccessResponse();

    /**
     * @ejb.interface-method
     */
    public abstract void setSuccessResponse(String successResponse);

    /**
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_failure_response" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getFailureResponse();

    /**
     * @ejb.interface-method
     */
    public abstract void setFailureResponse(String failureResponse);

    /**
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_user_name" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getUserName();

    /**
     * @ejb.interface-method
     */
    public abstract void setUserName(String userName);

    /**
     * TODO Encryption is necessary.
     *
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_password" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    @AdvancedSearch.Ignore
    public abstract String getPassword();

    /**
     * @ejb.interface-method
     */
    public abstract void setPassword(String password);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_lb_synced_at" jdbc-type="BIGINT"
     * @ejb.transaction type="Required"
     */
    public abstract Long getLoadBalancerSyncedAt();

    /**
     * The sync time is stored as a Long in a BIGINT column and is not set by ejbCreate.
     */
    public abstract void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

    /**
     * @ejb.interface-method
     * jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_lb_synced" jdbc-type="BIT"
     * @ejb.transaction type="Required"
     */
    public abstract Boolean getLoadBalancerSynced();

    /**
     * A Boolean wrapper, so the value stays null until set. ejbCreate does not set it.
     */
    public abstract void setLoadBalancerSynced(Boolean loadBalancerSynced);

    /**
     * @ejb.interface-method
     * jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_lb_sync_info" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getLoadBalancerSyncInfo();

    public abstract void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

    /**
     * @jboss.ql
     * @ejb.select signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
     */
    public abstract Collection<?> ejbSelectSATSearch(String s, Object[] o) throws javax.ejb.FinderException;

    /**
     * Home method that runs a caller-supplied query string with its parameters through the
     * container select method.
     */
    public Collection<?> ejbHomeExecuteQL(final String s, final Object[] o) throws javax.ejb.FinderException {
        return ejbSelectSATSearch(s, o);
    }

    /**
     * Creates a farm health monitor.
     *
     * @param name
     * @param type
     * @param partitionPath
     * @param interval
     * @param timeout
     * @param requestUrl
     * @param successResponse
     * @param failureResponse
     * @return
     * @throws javax.ejb.CreateException
     * @ejb.create-method
     */
    public Long ejbCreate(String name, int type, String partitionPath, int interval, int timeout,
            String requestUrl, String successResponse, String failureResponse) throws javax.ejb.CreateException {
        // The field list is built only when debug logging is on. userName and password are left
        // out of both the log and the create.
        if (LOG.isDebugEnabled()) {
            final FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("type", type);
            fa.append("partitionPath", partitionPath);
            fa.append("interval", interval);
            fa.append("timeout", timeout);
            fa.append("requestUrl", requestUrl);
            fa.append("successResponse", successResponse);
            fa.append("failureResponse", failureResponse);
            LOG.debug("ejbCreate(): " + fa);
        }
        // The id comes from the "FarmHealthMonitor" sequence. description, requestPayload,
        // credentials and the load-balancer fields stay unset after creation.
        this.setId(IdFactory.getIdFor("FarmHealthMonitor"));
        this.setName(name);
        this.setPartitionPath(partitionPath);
        this.setType(type);
        this.setInterval(interval);
        this.setTimeout(timeout);
        this.setRequestUrl(requestUrl);
        this.setSuccessResponse(successResponse);
        this.setFailureResponse(failureResponse);
        return getId();
    }
}
