package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class represents a server farm
 *
 * @weblogic.enable-call-by-reference True
 *
 * @ejb.bean type="CMP"
 * schema="FarmBean"
 * jndi-name="FarmCMP"
 * @weblogic.read-ahead strategy="off"
 * @weblogic.concurrency-strategy strategy="Exclusive"
 * @weblogic.pool max-beans-in-free-pool="100"
 * @weblogic.persistence-use type-storage="META-INF/program/FarmBean.xml"
 * @jboss.read-ahead strategy="off"
 * @jboss.optimistic-locking strategy="All"
 * @jboss.concurrency-strategy strategy="Exclusive"
 * @ejb.home local-extends="javax.ejb.EJBLocalHome"
 *       local="com.syratec.inf.interfaces.FarmLocalHome"
 * @ejb.interface local="com.syratec.inf.interfaces.FarmLocal"
 * @ejb.transaction type="Required"
 * @ejb.security-identity use-caller-identity="true"
 * @ejb.finder signature="java.util.Collection findAll()"
 */

public abstract class FarmCMP
        extends FarmBean
        implements EntityBean {

    /**
     * Has no body because the create path sets no relations that would have to wait for
     * post-create.
     */
    public void ejbPostCreate(String name, String version, String state, int type) {
    }

    /**
     * Gets the fielld ID
     *
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_farmID" jdbc-type="BIGINT"
     * @ejb.pk-field
     * @ejb.persistent-field
     * @ejb.transaction type="Required"
     * @uml.property   name="id"
     * @uml.associationEnd
     */
    public abstract Long getId();

    /**
     * Sets the field Id
     *
     * @ejb.interface-method
     * @uml.property   name="id"
     */
    public abstract void setId(Long farmId);

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The context is discarded, so no code in this class or FarmBean can use it.
     */
    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove() throws RemoveException {
    }

    /**
     *
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_entityVersion" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     * @uml.property    name="entityVersion"
     */
    public abstract String getEntityVersion();

    /**
     *
     * @ejb.interface-method
     * @uml.property    name="entityVersion"
     */
    public abstract void setEntityVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_name" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     * @uml.property   name="name"
     */
    public abstract String getName();

    /**
     * @ejb.interface-method
     * @uml.property   name="name"
     */
    public abstract void setName(String v);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_version" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     * @uml.property   name="version"
     */
    public abstract String getVersion();

    /**
     * 
     * @ejb.interface-method
     * @uml.property   name="version"
     */
    public abstract void setVersion(String v);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="F_state" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     * @uml.property   name="state"
     */
    public abstract String getState();

    /**
     * 
     * @ejb.interface-method
     * @uml.property   name="state"
     */
    public abstract void setState(String v);

    /**
     * Gets the farm type
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="F_farmtype" jdbc-type="INTEGER"
     * @ejb.transaction type="Required"
     * @uml.property   name="type"
     */
    public abstract int getType();

    /**
     * Sets the farm type
     *
     * @ejb.interface-method
     * @uml.property   name="type"
     */
    public abstract void setType(int v);

    /**
     * Gets the Id of the bac-up datacenter for this Farm
     *
     * @return
     * @ejb.interface-method
     * @ejb.persistence column-name="F_bdcFarmID" jdbc-type="BIGINT"
     * @ejb.transaction type="Required"
     * @uml.property   name="bdcFarmId"
     */
    public abstract java.lang.Long getBdcFarmId();

    /**
     * Sets the backup data center Id for this Farm.
     *
     * @param v
     * @ejb.interface-method
     * @uml.property   name="bdcFarmId"
     */
    public abstract void setBdcFarmId(java.lang.Long v);

}
