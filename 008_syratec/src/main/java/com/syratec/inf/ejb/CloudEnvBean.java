package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CloudAuthTypeLocal;
import com.syratec.inf.interfaces.CloudClientLocal;
import com.syratec.inf.interfaces.CloudEnvPropertyLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * EJB for creating CloudEnv objects.
 *
 * @ejb.bean
 *    type="CMP"
 *    name="CloudEnv"
 *    local-jndi-name="ejb/CloudEnvLocal"
 *    jndi-name="ejb/CloudEnv"
 *    cmp-version="2.x"
 *    view-type="local"
 *
 * @jboss:table name="cloud_env"
 *
 * @ejb:util generate="false"
 *
 * @jboss:store-cmp generate-table="false" creates-table="false" remove-table="false"
 */
@AdvancedSearch.Name("Cloud Environment")
public abstract class CloudEnvBean implements EntityBean {

    /**
     * Entity for a cloud environment: its name, auth type, URIs, clients, properties and domains.
     */
    private static final Logger LOG =  Logger.getLogger(CloudEnvBean.class);

    /**
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="id"
     * @ejb.pk-field
     */
    public abstract Long getId();
    public abstract void setId(Long id);

    /**
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     * @jboss.dbzero
     * @jboss.property table-name="cloud_env" table-key-type="bigint" column-name="id" table-key="id"
     */
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);

    /**
     * Generic cloud environment name
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    public abstract String getName();
    public abstract void setName(String name);

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="no"
     *               role-name="cloudEnv-cloudAuthType"
     *               target-role-name="cloudAuthType-cloudEnv"
     *               target-multiple="No"
     *               target-cascade-delete="No"
     * @jboss.relation fk-column="cloud_auth_type_fk"
     *                 fk-constraint="true"
     */
    @AdvancedSearch.Name("Authentication Type")
    public abstract CloudAuthTypeLocal getAuthType();
    public abstract void setAuthType(CloudAuthTypeLocal authType);

    /**
     * URI for initial cloud authentication
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="auth_uri"
     */
    @AdvancedSearch.Name("Authentication URI")
    public abstract String getAuthUri();
    public abstract void setAuthUri(String authUri);

    /**
     * URI for connecting and calling cloud services
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="service_uri"
     */
    @AdvancedSearch.Name("Service Base URI")
    public abstract String getServiceUri();
    public abstract void setServiceUri(String serviceUri);

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="no"
     *               role-name="cloudEnv-cloudClient"
     *               target-role-name="cloudClient-cloudEnv"
     *               target-multiple="Yes"
     *               target-cascade-delete="Yes"
     * @jboss.target-relation fk-column="cloud_env_fk"
     *                        fk-constraint="true"
     */
    public abstract Collection<CloudClientLocal> getClients();
    /**
     * Clients and properties cascade-delete with the environment; domains do not.
     */
    public abstract void setClients(Collection<CloudClientLocal> clients);

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="no"
     *               role-name="cloudEnv-cloudEnvProperty"
     *               target-role-name="cloudEnvProperty-cloudEnv"
     *               target-multiple="Yes"
     *               target-cascade-delete="Yes"
     * @jboss.target-relation fk-column="cloud_env_fk"
     *                        fk-constraint="true"
     */
    public abstract Collection<CloudEnvPropertyLocal> getProperties();
    public abstract void setProperties(Collection<CloudEnvPropertyLocal> properties);

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="no"
     *               role-name="domain_cloud"
     *               target-role-name="cloud_domain"
     *               target-multiple="Yes"
     *               target-cascade-delete="No"
     * @jboss.target-relation fk-column="cloud_env_fk"
     *                        fk-constraint="true"
     */
    public abstract Collection<DomainLocal> getDomains();
    /**
     * Domains point to the environment through cloud_env_fk and are kept when it is removed.
     */
    public abstract void setDomains(Collection<DomainLocal> domains);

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

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(String name) throws CreateException {
        if(LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            LOG.debug("ejbCreate(): " +  fa);
        }
        // The id is drawn from IdFactory under "CloudEnv"; the other fields are left null until
        // set.
        this.setId(IdFactory.getIdFor("CloudEnv"));
        setName(name);
        return getId();
    }
}
