package com.syratec.inf.ejb;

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
 * EJB for creating CloudEnvProperty objects.
 *
 * @ejb.bean
 *    type="CMP"
 *    name="CloudEnvProperty"
 *    local-jndi-name="ejb/CloudEnvPropertyLocal"
 *    jndi-name="ejb/CloudEnvProperty"
 *    cmp-version="2.x"
 *    view-type="local"
 *
 * @jboss:table name="cloud_env_property"
 *
 * @ejb:util generate="false"
 *
 * @jboss:store-cmp generate-table="false" creates-table="false" remove-table="false"
 */
@AdvancedSearch.Name("Cloud Environment Property")
public abstract class CloudEnvPropertyBean implements EntityBean {

    private final static String NAME_BEAN = "CloudEnvProperty";
    private static final Logger LOG =  Logger.getLogger(CloudEnvPropertyBean.class);

    /**
     * The vault helper stores the value of encrypted properties and writes the new secret id
     * through setSecretId.
     */
    private SecretVaultUtils secretVaultUtils = new SecretVaultUtils(
            createSecreIdSetter(), 
            "cloud_env_property",
            "secret_fk");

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
     * @jboss.property table-name="cloud_env_property" table-key-type="bigint" column-name="id" table-key="id"
     */
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);

    /**
     * Property name
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    public abstract String getName();
    public abstract void setName(String name);

    /**
     * @return stored value of property, null when the value is encrypted
     */
    @AdvancedSearch.Ignore
    public abstract String getInternalValue();
    public abstract void setInternalValue(String internalValue);

    /**
     * @ejb.interface-method
     */
    public String getValue() {
        // Encrypted values come from the vault; plain values come from the internal_value column.
        return getEncrypted() ? secretVaultUtils.readSecret(getSecretId(), getId()) : getInternalValue();
    }

    /**
     * @ejb.interface-method
     */
    public void setValue(String value, boolean encrypted) {
        // The flag is set first so getValue reads from the right place once either branch is done.
        setEncrypted(encrypted);
        if (encrypted) {
            // The plain-text column is cleared so an encrypted value never remains in the table.
            setInternalValue(null);
            secretVaultUtils.modifySecret(getSecretId(), value, getId());
        } else {
            setInternalValue(value);
            // Switching to plain text removes any earlier vault secret.
            deleteSecret();
        }

    }

    /**
     * @return secret_fk
     */
    @AdvancedSearch.Ignore
    public abstract Long getSecretId();
    public abstract void setSecretId(Long secretId);

    /**
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="encrypted"
     */
    public abstract boolean getEncrypted();
    public abstract void setEncrypted(boolean encrypted);

    /**
     *
     * @ejb.interface-method
     * @ejb.relation cascade-delete="yes"
     *               role-name="cloudEnvProperty-cloudEnv"
     *               target-role-name="cloudEnv-cloudEnvProperty"
     *               target-multiple="No"
     *               target-cascade-delete="No"
     * @jboss.relation fk-column="cloud_env_fk" related-pk-field="id" fk-constraint="true"
     */
    public abstract CloudEnvLocal getCloudEnv();
    public abstract void setCloudEnv(CloudEnvLocal cloudEnv);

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
    public Long ejbCreate(CloudEnvLocal cloudEnv, String name, boolean encrypted) throws CreateException {
        if(LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("cloudEnv", cloudEnv);
            fa.append("encrypted", encrypted);
            LOG.debug("ejbCreate(): " +  fa);
        }
        // The value is not set at create time; setValue must be called afterwards to store it.
        this.setId(IdFactory.getIdFor(NAME_BEAN));
        setName(name);
        // Setting encrypted here without a value means getValue reads the vault until a value is
        // stored.
        setEncrypted(encrypted);
        return getId();
    }

    /**
     * @param cloudEnv
     * @throws CreateException
     * @ejb.post-create-method
     */
    public void ejbPostCreate(CloudEnvLocal cloudEnv, String name, boolean encrypted) throws CreateException {
        // The relation to the environment can only be set once the entity exists.
        setCloudEnv(cloudEnv);
    }

    /**
     * @ejb.remove-method
     */
    public void ejbRemove() throws RemoveException {
        LOG.debug("ejbRemove(): " + getId());
        // Removes the vault secret with the row, even when the property is not encrypted.
        deleteSecret();
    }

    private void deleteSecret() {
        secretVaultUtils.deleteSecret(getId(), getSecretId());
    }

    /**
     * An anonymous class keeps a reference to this bean so the helper can update secret_fk.
     */
    private Consumer<Long> createSecreIdSetter() {
        return new Consumer<Long>() {
            @Override
            public void accept(Long secretId) {
                setSecretId(secretId);
            }
        };
    }
}
