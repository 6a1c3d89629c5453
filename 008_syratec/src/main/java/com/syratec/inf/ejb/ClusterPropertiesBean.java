/*
 * Container-managed entity for one named property in a group, bound to a cluster and a data
 * center. Its value lives either in the plain internal column or, when the encrypted flag is set,
 * behind a secret id handled by the per-instance secretVaultUtils helper. getValue and setValue
 * pick the path from the flag. Removal, or a switch to plain storage, calls deleteSecret.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;
import java.util.function.Consumer;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

@AdvancedSearch.Name("Cluster Properties")
public abstract class ClusterPropertiesBean implements EntityBean {
    @SuppressWarnings("unused")
    private static final String RCSID = "$Id: //releases/10.0/mainframe/zion/source/java/com/syratec/inf/ejb/ClusterPropertiesBean.java#1 $";

    private static final String NAME_BEAN = "ClusterProperties";
    private static final Logger LOGGER = Logger.getLogger(ClusterPropertiesBean.class);

    /**
     * Built at construction with a callback that calls setSecretId on this bean, plus the table
     * and column names it is given.
     */
    private SecretVaultUtils secretVaultUtils = new SecretVaultUtils(createSecreIdSetter(), "cluster_properties", "secret_fk");

    // Persistence

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getEntityVersion();

    public abstract void setEntityVersion(String entityVersion);

    public abstract ClusterLocal getCluster();

    public abstract void setCluster(ClusterLocal cluster);

    public abstract Long getClusterId();

    public abstract void setClusterId(Long clusterId);

    public abstract DataCenterLocal getDataCenter();

    public abstract void setDataCenter(DataCenterLocal dataCenter);

    public abstract Long getDataCenterId();

    public abstract void setDataCenterId(Long dataCenterId);

    public abstract String getGroup();

    public abstract void setGroup(String group);

    public abstract String getName();

    public abstract void setName(String name);

    @AdvancedSearch.Name("Value")
    public abstract String getInternalValue();

    public abstract void setInternalValue(String value);

    public String getValue() {
        // Encrypted rows are read with the secret id and row id; plain rows return the internal
        // column as is.
        return getEncrypted() ? secretVaultUtils.readSecret(getSecretId(), getId()) : getInternalValue();
    }

    public void setValue(String value, boolean encrypted) {
        // The flag is stored first so getValue follows the path chosen here; the encrypted branch
        // nulls the plain column so no copy stays there.
        setEncrypted(encrypted);
        if (encrypted) {
            setInternalValue(null);
            secretVaultUtils.modifySecret(getSecretId(), value, getId());
        } else {
            setInternalValue(value);
            // Switching to plain storage removes any secret left from an earlier encrypted value.
            deleteSecret();
        }
    }

    public abstract boolean getEncrypted();

    public abstract void setEncrypted(boolean encrypted);

    @AdvancedSearch.Ignore
    public abstract Long getSecretId();

    public abstract void setSecretId(Long secretId);

    public Long ejbCreate(ClusterLocal cluster, DataCenterLocal dataCenter, String group, String name, String value, boolean encrypted)
            throws CreateException {
        // encrypted values are kept out of the log
        LOGGER.trace("ejbCreate(): " + cluster + "; " + dataCenter + "; " + group + "; " + name + "; " + (encrypted ? "***" : value));

        // The id is assigned before setValue, since the secret calls pass getId().
        setId(IdFactory.getIdFor(NAME_BEAN));
        setGroup(group);
        setName(name);
        setValue(value, encrypted);
        LOGGER.trace("id: " + getId());
        return getId();
    }

    public void ejbPostCreate(ClusterLocal cluster, DataCenterLocal dataCenter, String group, String name, String value, boolean encrypted) {
        setCluster(cluster);
        setDataCenter(dataCenter);
    }

    public void ejbRemove() throws RemoveException {
        LOGGER.debug("ejbRemove(): " + getId());
        // The secret is deleted while the row's id and secret id are still readable, before the
        // container removes the row.
        deleteSecret();
    }

    private void deleteSecret() {
        secretVaultUtils.deleteSecret(getId(), getSecretId());
    }

    public abstract Collection ejbSelectSATSearch(String query, Object[] args) throws FinderException;

    public Collection ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
        return ejbSelectSATSearch(query, args);
    }

    /**
     * Returns an anonymous Consumer bound to this instance; accepting a Long stores it as the
     * secret id.
     */
    private Consumer<Long> createSecreIdSetter() {
        return new Consumer<Long>() {
            @Override
            public void accept(Long t) {
                setSecretId(t);
            }
        };
    }
}
