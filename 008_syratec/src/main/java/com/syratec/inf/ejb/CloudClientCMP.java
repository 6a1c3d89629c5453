/*
 * Container-facing subclass of CloudClientBean. Its lifecycle callbacks are empty and the
 * persistent fields are redeclared abstract for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Implementation class for CMP subclass
 * 
 * @ejb.bean impl-class-name="com.syratec.inf.ejb.CloudClientCMP"
 * @ejb.home generate="false"
 * @ejb.interface
 */
public abstract class CloudClientCMP extends CloudClientBean implements EntityBean {

    public void ejbLoad() {}
    public void ejbStore() {}
    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void setEntityContext(EntityContext ctx) {}
    public void unsetEntityContext() {}

    @Override
    public void ejbRemove() throws RemoveException {
        // Keeps the superclass removal, which asks SecretVaultUtils to delete the secret for this
        // id and secret key.
        super.ejbRemove();
    }

    @Override
    public abstract Long getId();
    @Override
    public abstract void setId(Long id);

    @Override
    public abstract String getEntityVersion();
    @Override
    public abstract void setEntityVersion(String entityVersion);

    @Override
    public abstract String getClientId();
    @Override
    public abstract void setClientId(String clientId);

    /**
     * Persisted like the other fields; the superclass reads and modifies the client secret through
     * this key.
     */
    @Override
    public abstract Long getClientSecretFk();
    @Override
    public abstract void setClientSecretFk(Long clientSecretFk);
}
