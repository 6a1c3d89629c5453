package com.syratec.inf.ejb;

import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Abstract database entity generation class - DO NOT EDIT *
 *
 * @ejb.bean type="CMP" cmp-version="2.x" view-type="local"
 * @ejb.interface local-class="com.syratec.inf.ejb.WebServiceHostLocal"
 * local-extends="javax.ejb.EJBLocalObject"
 * @ejb.value-object match="*"
 * @jboss.container-configuration name="High Concurrency"
 */
public abstract class WebServiceHostCMP extends WebServiceHostBean implements EntityBean {

    public void ejbPostCreate(Integer serviceType, String version, String path) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove() throws RemoveException {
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

    @Override
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="service_type" sql-type="INTEGER"
     * @com.syratec.annotation(name="sat-field", value="service_type")
     * @com.syratec.annotation(name="searchable", value="true")
     */
    @Override
    public abstract int getServiceType();

    @Override
    public abstract void setServiceType(int serviceType);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="version" sql-type="TEXT"
     * @com.syratec.annotation(name="sat-field", value="version")
     * @com.syratec.annotation(name="searchable", value="true")
     */
    @Override
    public abstract String getVersion();

    @Override
    public abstract void setVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="path" sql-type="TEXT"
     * @com.syratec.annotation(name="sat-field", value="path")
     * @com.syratec.annotation(name="searchable", value="true")
     */
    @Override
    public abstract String getPath();

    @Override
    public abstract void setPath(String path);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="modified" sql-type="DATETIME"
     * @com.syratec.annotation(name="sat-field", value="modified")
     */
    @Override
    public abstract Date getModified();

    @Override
    public abstract void setModified(Date modified);
}
