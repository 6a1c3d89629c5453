/*
 * Persistent Verint environment entity whose field storage is implemented by the container: each
 * abstract accessor here is re-declared with its column mapping, and the container generates the
 * bodies. Lifecycle callbacks are empty because the bean keeps no state of its own to load, store
 * or release. The one exception is removal, which runs the parent's cleanup of the auth secret
 * before the row is deleted.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 *
 * @ejb.interface local-class="com.syratec.inf.ejb.VerintEnvLocal"
 * local-extends="javax.ejb.EJBLocalObject"
 * local-class="com.syratec.inf.ejb.VerintEnvLocal"
 * generate="xdoclet" extends="com.syratec.inf.ejb.VerintEnvBean"
 */
public abstract class VerintEnvCMP extends VerintEnvBean implements EntityBean {

    /**
     * Its parameter list must match ejbCreate(String name), which is how the container pairs the
     * two. It has nothing to do because this entity sets no relations at creation.
     */
    public void ejbPostCreate(String name) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The context is not kept, so nothing in these classes can use EntityContext.
     */
    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    /**
     * The container calls this before deleting the row, so the parent can still read getId() and
     * getAuthSecretId() to delete the stored secret.
     */
    @Override
    public void ejbRemove() throws RemoveException {
        // If this call is dropped, the secret held through SecretVaultUtils is left behind when
        // the entity is removed.
        super.ejbRemove();
    }

    /**
     * @ejb.interface-method
     * @ejb.pk-field
     * @ejb.persistence column-name="id" sql-type="SERIAL"
     * @jonas.sql.mapping type="INTEGER"
     * @jonas.persistence number-field="true"
     */
    @Override
    public abstract Long getId();

    /**
     * ejbCreate fills this from IdFactory.getIdFor("VerintEnv") and returns the same value as the
     * primary key.
     */
    @Override
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    @Override
    public abstract String getEntityVersion();

    @Override
    public abstract void setEntityVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    @Override
    public abstract String getName();

    @Override
    public abstract void setName(String name);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="login_url"
     */
    @Override
    public abstract String getLoginUrl();

    @Override
    public abstract void setLoginUrl(String loginUrl);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="enterprise_management_url"
     */
    @Override
    public abstract String getEnterpriseManagementUrl();

    @Override
    public abstract void setEnterpriseManagementUrl(String enterpriseManagementUrl);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="secure_enterprise_management_url"
     */
    @Override
    public abstract boolean getSecureEnterpriseManagementUrl();

    @Override
    public abstract void setSecureEnterpriseManagementUrl(boolean secureEnterpriseManagementUrl);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="export_file_template"
     */
    @Override
    public abstract String getExportFileTemplate();

    @Override
    public abstract void setExportFileTemplate(String exportFileTemplate);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="otg_id"
     */
    @Override
    public abstract String getOtgId();

    @Override
    public abstract void setOtgId(String otgId);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="enabled"
     */
    @Override
    public abstract boolean getEnabled();

    @Override
    public abstract void setEnabled(boolean enabled);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="auth_token_id"
     */
    @Override
    public abstract String getAuthTokenId();

    @Override
    public abstract void setAuthTokenId(String authTokenId);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="auth_secret_fk"
     */
    @Override
    public abstract Long getAuthSecretId();

    /**
     * The Consumer that VerintEnvBean gives to SecretVaultUtils calls this setter, so any secret
     * id it passes ends up in auth_secret_fk.
     */
    @Override
    public abstract void setAuthSecretId(Long authSecretId);
}
