package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CloudClientLocal;

import java.util.Collection;

import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * EJB for creating CloudClientType objects.
 *
 * @ejb.bean
 *    type="CMP"
 *    name="CloudClientType"
 *    local-jndi-name="ejb/CloudClientTypeLocal"
 *    jndi-name="ejb/CloudClientType"
 *    cmp-version="2.x"
 *    view-type="local"
 *
 * @jboss:table name="cloud_client_type"
 *
 * @ejb:util generate="false"
 *
 * @jboss:store-cmp generate-table="false" creates-table="false" remove-table="false"
 */
public abstract class CloudClientTypeBean implements EntityBean {

    /**
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="id"
     * @ejb.pk-field
     */
    public abstract Long getId();
    /**
     * Primary key mapped to the id column.
     */
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    public abstract String getName();
    public abstract void setName(String name);

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="no"
     *               role-name="cloudClientType-cloudClient"
     *               target-role-name="cloudClient-cloudClientType"
     *               target-multiple="Yes"
     *               target-cascade-delete="No"
     * @jboss.target-relation fk-column="cloud_client_type_fk"
     *                        fk-constraint="true"
     */
    public abstract Collection<CloudClientLocal> getCloudClients();
    /**
     * Neither side cascades: removing a client keeps its type, and a type is not removed with its
     * clients.
     */
    public abstract void setCloudClients(Collection<CloudClientLocal> cloudClients);

    /**
     * @ejb.select signature="java.util.Collection ejbSelectSATSearch(java.lang.String query, java.lang.Object[] args)" result-type-mapping="Local"
     * @jboss:query-method strategy="on-find"
     * @jboss:query signature="java.util.Collection ejbSelectSATSearch(java.lang.String query, java.lang.Object[] args)"  dynamic="true" time-out="30000"
     * @jabas.method-info print-on-empty-entities="true"
     * @ejb:interface-method
     * @ejb.transaction type="NotSupported"
     */
    public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args)
            throws FinderException;

    /**
     * ejbHome method for AdvancedSearch:
     * executes given query with specified parameter values.
     *
     * @ejb.home-method
     * @ejb.transaction type="NotSupported"
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] args)
            throws FinderException
    {
        // Runs the caller's EJB-QL as given, with no transaction, for AdvancedSearch.
        return ejbSelectSATSearch(query, args);
    }
}
