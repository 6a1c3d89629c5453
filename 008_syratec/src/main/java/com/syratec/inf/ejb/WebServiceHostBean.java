package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity bean for WebServiceHostBean.
 *
 * @ejb.bean type="CMP" cmp-version="2.x" view-type="local"
 * name="ejb/WebServiceHosts"
 * local-jndi-name="ejb/WebServiceHostsHome" primkey-field="id"
 * @ejb.value-object match="*"
 * @ejb.persistence table-name="host_webservice"
 * @ejb.transaction type="Required"
 * @ejb.finder signature="java.util.Collection findAll()"
 * query="SELECT OBJECT(s) FROM WebServiceHosts s"
 * @jonas.bean ejb-name="WebServiceHosts"
 * jndi-name="WebServiceHosts"
 * @com.syratec.annotation(name="sat-security-group", value="Hosts")
 * @com.syratec.annotation(name="no config push")
 * @com.syratec.annotation(name="ignore")
 */
public abstract class WebServiceHostBean implements EntityBean {

    /**
     * @ejb.interface-method
     * @ejb.pk-field
     * @ejb.persistence column-name="id" sql-type="SERIAL"
     * @jonas.sql.mapping type="INTEGER"
     * @jonas.persistence number-field="true"
     */
    public abstract Long getId();

    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="sat-field", value="host_name")
     */
    public String getHostName() {
        // Throws NullPointerException while no host is linked. ejbCreate never sets the host and
        // the post-create hook does nothing, so this holds until setHost is called.
        return getHost().getName();
    }

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="ignore")
     * @ejb.relation role-name="webservice-host"
     * name="webservice-host" cascade-delete="yes"
     * cmr-field="host" column-name="host"
     * @jboss.relation related-pk-field="id" fk-column="host"
     */
    public abstract HostLocal getHost();

    /**
     * No create path assigns this. Callers must call it after create for getHostName to work.
     */
    public abstract void setHost(HostLocal host);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="service_type" sql-type="INTEGER"
     * @com.syratec.annotation(name="sat-field", value="service_type")
     * @com.syratec.annotation(name="searchable", value="true")
     */
    public abstract int getServiceType();

    public abstract void setServiceType(int serviceType);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="version" sql-type="TEXT"
     * @com.syratec.annotation(name="sat-field", value="version")
     * @com.syratec.annotation(name="searchable", value="true")
     */
    public abstract String getVersion();

    public abstract void setVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="path" sql-type="TEXT"
     * @com.syratec.annotation(name="sat-field", value="path")
     * @com.syratec.annotation(name="searchable", value="true")
     */
    public abstract String getPath();

    public abstract void setPath(String path);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="modified" sql-type="DATETIME"
     * @com.syratec.annotation(name="sat-field", value="modified")
     */
    public abstract Date getModified();

    public abstract void setModified(Date modified);

    /**
     * @ejb.select signature="java.util.Collection ejbSelectSATSearch(java.lang.String)"
     * result-type-mapping="Local"
     * read-group="sat.search"
     * @ejb.permission view-type="local" role-name="sat.search"
     * unchecked="true"
     * @com.syratec.annotation(name="no-injection")
     */
    public abstract Collection<?> ejbSelectSATSearch(String query,
            Object[] parameters) throws FinderException;

    /**
     * Execute arbitrary query via home interface
     *
     * @ejb.home-method
     * @ejb.permission role-name="ejbquery"
     * unchecked="true"
     * @com.syratec.annotation(name="no-injection")
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] parameters)
            throws FinderException {

        // The caller's query text and parameters are passed to the select method unchanged.
        return ejbSelectSATSearch(query, parameters);

    }

    /**
     * @ejb.create-method
	 * @ejb.permission unchecked="true"
     */

    public Long ejbCreate(Integer serviceType, String version, String path) throws CreateException {
        // The IdFactory key is "WebServiceHost", not the bean name "WebServiceHosts". Keep it
        // unchanged so new ids keep coming from the same sequence.
        setId(IdFactory.getIdFor("WebServiceHost"));

        // The Integer argument is unboxed into the int field, so a null serviceType throws
        // NullPointerException before the id is returned.
        setServiceType(serviceType);
        setVersion(version);
        // modified is not set here and stays null until setModified is called.
        setPath(path);

        return getId();
    }
}
