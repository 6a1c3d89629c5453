package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.RegisterGroupValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * A Container Managed Persistance Bean entity associates a register group name with a host
 * and with a collection of ACChannels.
 *
 * It consists of the following fields:
 *
 * (long) id
 *
 * (String) name
 *
 * (long) coreHost id
 *
 * (Collection of ACChannelCfg) acChannelCfg
 */
public abstract class RegisterGroupCMP extends RegisterGroupBean implements EntityBean {

    /**
     * There is nothing to do after creation, because ejbCreate sets every field this bean fills in
     * at creation time.
     */
    public void ejbPostCreate(String name) {}

    /**
     * The lifecycle callbacks are empty because the container handles all persistence for CMP.
     */
    public void ejbLoad() {}

    /**
     * There is nothing to flush here; the CMP fields are written by the container.
     */
    public void ejbStore() {}

    /**
     * No resources are acquired on activation.
     */
    public void ejbActivate() {}

    /**
     * Drops the value object built by getRegisterGroupValue so a pooled instance does not keep
     * another entity's data.
     */
    public void ejbPassivate() { RegisterGroupValue = null; }

    /**
     * The context is not stored, since no method here needs it.
     */
    public void setEntityContext(EntityContext ctx) {}

    /**
     * Nothing was stored, so there is nothing to release.
     */
    public void unsetEntityContext() {}

    /**
     * Removal needs no extra cleanup beyond the container's own delete.
     */
    public void ejbRemove() throws RemoveException {}


    /**
     * This field holds only the most recently built value object; it is not used as a cache.
     */
    private RegisterGroupValue RegisterGroupValue = null;
    /**
     * Get the register group value object for this register group
     *
     * @return The registerGroupValed object
     */
    @Override
    public RegisterGroupValue getRegisterGroupValue() {
        // A fresh value object is built on every call, so it always reflects the current
        // persistent fields.
        RegisterGroupValue = new RegisterGroupValue();
        // Any failure reading the fields is rethrown as EJBException, a system exception.
        try {
            RegisterGroupValue.setId(getId());
            RegisterGroupValue.setName(getName());
            RegisterGroupValue.setCoreHostId(getCoreHostId());
            RegisterGroupValue.setACChannelCfgs(getACChannelCfgs());
        }
        catch (Exception e) {
        ///CLOVER:OFF
            throw new EJBException(e);
        ///CLOVER:ON
        }
        // Callers get a snapshot of the fields; later changes to the entity are not reflected in
        // it.
        return RegisterGroupValue;
    }

    /**
     * Set the register group to the specified register group value object
     *
     * @param valueHolder
     */
    @Override
    public void setRegisterGroupValue(RegisterGroupValue valueHolder) {
        // The id is not copied from the value object, so the primary key never changes. A null
        // valueHolder raises NullPointerException, which is caught and rethrown as EJBException.
        try {
            setName(valueHolder.getName());
            setCoreHostId(valueHolder.getCoreHostId());
            setACChannelCfgs(valueHolder.getACChannelCfgs());
        }
        catch (Exception e) {
        ///CLOVER:OFF
            throw new EJBException(e);
        ///CLOVER:ON
        }
    }

    /**
     * Called by the container to insure the integrity of the caller's data context.
     */
    @Override
    public abstract Long getId();

    /**
     * Called by the container to insure the integrity of the caller's data context.
     */
    @Override
    public abstract void setId(Long sharedId);

    /**
     * Redeclared abstract so the container generates the accessor for this concrete CMP class.
     */
    @Override
    public abstract String getEntityVersion();

	/**
	 * Paired abstract setter, implemented by the container like the getter.
	 */
	@Override
	public abstract void setEntityVersion(String version);

	/**
     * Get the register group name value.
     *
     * @return The register group name
     */
    @Override
    public abstract String getName();
    /**
     * Set the register group name value.
     *
     * @param name
     */
    @Override
    public abstract void setName(String name);


    /**
     * Get the id of the host
     *
     * @return The id of the host.
     */
    @Override
    public abstract Long getCoreHostId();

    /**
     * Set the coreHostId
     *
     * @param coreHostId
     */
    @Override
    public abstract void setCoreHostId(Long coreHostId);

}
