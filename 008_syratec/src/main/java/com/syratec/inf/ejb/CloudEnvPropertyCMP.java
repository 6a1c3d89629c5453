/*
 * Container-facing subclass of CloudEnvPropertyBean. Its lifecycle callbacks are empty and its
 * persistent fields are abstract, including the plain value, secret key and encrypted flag that
 * the superclass's getValue and setValue choose between.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Implementation class for CMP subclass
 * 
 * @ejb.bean impl-class-name="com.syratec.inf.ejb.CloudEnvPropertyCMP"
 * @ejb.home generate="false"
 * @ejb.interface
 */
public abstract class CloudEnvPropertyCMP extends CloudEnvPropertyBean implements EntityBean {

    public void ejbLoad() {}
    public void ejbStore() {}
    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void setEntityContext(EntityContext ctx) {}
    public void unsetEntityContext() {}

    @Override
    public void ejbRemove() throws RemoveException {
        // Keeps the superclass removal, which deletes this property's vault secret.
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
    public abstract String getName();
    @Override
    public abstract void setName(String name);

    /**
     * Holds the value only when it is not encrypted; setValue sets it to null when encrypting.
     */
    @Override
    public abstract String getInternalValue();
    @Override
    public abstract void setInternalValue(String internalValue);

    @Override
    public abstract Long getSecretId();
    @Override
    public abstract void setSecretId(Long secretId);

    /**
     * getValue reads the vault secret when this is true and the internal value when it is false.
     */
    @Override
    public abstract boolean getEncrypted();
    @Override
    public abstract void setEncrypted(boolean encrypted);
}
