package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CloudClientTypeLocal;
import com.syratec.inf.interfaces.CloudEnvLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;
import java.util.function.Consumer;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * EJB for creating CloudClient objects.
 *
 * @ejb.bean
 *    type="CMP"
 *    name="CloudClient"
 *    local-jndi-name="ejb/CloudClientLocal"
 *    jndi-name="ejb/CloudClient"
 *    cmp-version="2.x"
 *    view-type="local"
 *
 * @jboss:table name="cloud_client"
 *
 * @ejb:util generate="false"
 *
 * @jboss:store-cmp generate-table="false" creates-table="false" remove-table="false"
 */
@AdvancedSearch.Name("Cloud Client")
public abstract class CloudClientBean implements EntityBean {

    private final static String NAME_BEAN = "CloudClient";
    private static final Logger LOG =  Logger.getLogger(CloudClientBean.class);

    /**
     * The secret itself lives in the vault; this helper writes the new secret id back through
     * setClientSecretFk.
     */
    private SecretVaultUtils secretVaultUtils = new SecretVaultUtils(
            createClientSecretFkSetter(), 
            "cloud_service",
            "client_secret_fk");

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
     * @jboss.property table-name="cloud_client" table-key-type="bigint" column-name="id" table-key="id"
     */
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);

    /**
     * Cloud assigned client ID
     * 
     * @ejb.interface-method
     * @ejb.persistence column-name="client_id"
     */
    public abstract String getClientId();
    public abstract void setClientId(String clientId);

    /**
     * @return client secret FK
     */
    @AdvancedSearch.Ignore
    public abstract Long getClientSecretFk();
    public abstract void setClientSecretFk(Long clientSecretFk);

    /**
     *
     * @ejb.interface-method
     */
    public String getClientSecret() {
        // The secret is read from the vault by foreign key on each call; nothing is cached in the
        // bean.
        return secretVaultUtils.readSecret(getClientSecretFk(), getId());
    }
    public void setClientSecret(String clientSecret) {
        // The helper may create a secret and call the setter with its id when no foreign key
        // exists yet.
        secretVaultUtils.modifySecret(getClientSecretFk(), clientSecret, getId());
    }

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="no"
     *               role-name="cloudClient-cloudEnv"
     *               target-role-name="cloudEnv-cloudClient"
     *               target-multiple="No"
     *               target-cascade-delete="No"
     * @jboss.relation fk-column="cloud_env_fk" related-pk-field="id" fk-constraint="true"
     */
    public abstract CloudEnvLocal getCloudEnv();
    public abstract void setCloudEnv(CloudEnvLocal cloudEnv);

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="no"
     *               role-name="cloudClient-cloudClientType"
     *               target-role-name="cloudClientType-cloudClient"
     *               target-multiple="No"
     *               target-cascade-delete="No"
     * @jboss.relation fk-column="cloud_client_type_fk" related-pk-field="id" fk-constraint="true"
     */
    public abstract CloudClientTypeLocal getClientType();
    public abstract void setClientType(CloudClientTypeLocal clientType);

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
        return ejbSelectSATSearch(query, args);
    }

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(CloudClientTypeLocal type, CloudEnvLocal cloudEnv)
            throws CreateException {
        if(LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("type", type);
            fa.append("cloudEnv", cloudEnv);
            LOG.debug("ejbCreate(): " +  fa);
        }
        // The id comes from IdFactory under NAME_BEAN; the type and environment relations wait for
        // post-create.
        this.setId(IdFactory.getIdFor(NAME_BEAN));
        return getId();
    }

    /**
     * @param type
     * @param cloudEnv
     * @throws CreateException
     * @ejb.post-create-method
     */
    public void ejbPostCreate(CloudClientTypeLocal type, CloudEnvLocal cloudEnv) throws CreateException {

        // Relations need an existing entity, so they are set here rather than in ejbCreate.
        setClientType(type);
        setCloudEnv(cloudEnv);
    }

    /**
     * @ejb.remove-method
     */
    public void ejbRemove() throws RemoveException {
        LOG.debug("ejbRemove(): " + getId());

        // Removes the vault secret along with the row so it is not left without an owner.
        secretVaultUtils.deleteSecret(getId(), getClientSecretFk());
    }

    /**
     * An anonymous class keeps a reference to this bean so the helper can update the foreign key
     * field.
     */
    private Consumer<Long> createClientSecretFkSetter() {
        return new Consumer<Long>() {
            @Override
            public void accept(Long secretId) {
                setClientSecretFk(secretId);
            }
        };
    }
}
