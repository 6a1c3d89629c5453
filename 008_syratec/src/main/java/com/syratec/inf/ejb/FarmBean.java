package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * This class represents a server farm
 *
 * @ejb.bean type="CMP" schema="FarmBean" jndi-name="Farm"
 * cmp-version="2.x"
 * primkey-field="id"
 * local-jndi-name="Farm_local" view-type="local"
 * @weblogic.enable-call-by-reference True
 * @weblogic.persistence-use type-storage="META-INF/farm-beans.xml" type-version="2.x"
 * @weblogic.read-ahead strategy="off"
 * @weblogic.concurrency-strategy strategy="Exclusive"
 *
 * @ejb.interface local="com.syratec.inf.interfaces.FarmLocal"
 * @ejb.transaction type="Required"
 * @ejb.security-identity use-caller-identity="true"
 * @ejb.finder signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
 * @ejb.home-method signature="com.syratec.util.db.StaleObject[] ejbHomeExecuteQL(java.lang.String, java.lang.Object[])"
 *
 */

public abstract class FarmBean implements EntityBean {

    /**
     * Used only for debug logging in ejbCreate.
     */
    private static final Logger LOG = Logger.getLogger(FarmBean.class);

    /**
     * Gets the farm id
     *
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_farmID" jdbc-type="BIGINT"
     * @ejb.pk-field
     * @ejb.persistent-field
     * @ejb.transaction type="Required"
     * @ejb.interface-method
     * @uml.property   name="id"
     */
    public abstract Long getId();

    /**
     * Sets the farm id.
     *
     * @ejb.interface-method
     * @uml.property   name="id"
     */
    public abstract void setId(Long v);

    /**
     *
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_entityVersion" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     * @uml.property   name="entityVersion"
     */
    public abstract String getEntityVersion();

    /**
     *
     * @ejb.interface-method
     * @uml.property   name="entityVersion"
     */
    public abstract void setEntityVersion(String v);

    /**
     * Gets farm name
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="F_name" jdbc-type="VARCHAR" sql-type="VARCHAR2(512)"
     * @ejb.transaction type="Required"
     * @ejb.interface-method
     * @uml.property   name="name"
     */
    public abstract String getName();

    /**
     * Sets the farm name
     *
     * @ejb.interface-method
     * @uml.property   name="name"
     */
    public abstract void setName(String v);

    /**
     * Gets farm version 
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="F_version" jdbc-type="VARCHAR" sql-type="VARCHAR2(10)"
     * @ejb.transaction type="Required"
     * @ejb.interface-method
     * @uml.property   name="version"
     */
    public abstract String getVersion();

    /**
     * Sets the farm version
     *
     * @ejb.interface-method
     * @uml.property   name="version"
     */
    public abstract void setVersion(String v);

    /**
     * Gets farm state
     *
     * @ejb.interface-method
     * @ejb.persistence column-name="F_state" jdbc-type="VARCHAR" sql-type="VARCHAR2(50)"
     * @ejb.transaction type="Required"
     * @ejb.interface-method
     * @uml.property   name="state"
     */
    public abstract String getState();

    /**
     * Sets the farm state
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
     * @ejb.interface-method
     * @uml.property   name="type"
     */
    @AdvancedSearch.Ignore
    public abstract int getType();

    /**
     * Sets the farm type
     *
     * @uml.property   name="type"
     */
    public abstract void setType(int v);

    /**
     * Gets primary data center farms associated with this backup data center farm
     *
     * @uml.property   name="pdcFarms"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="farm-has-pdc_farms" role-name="farm-has-pdc_farm"
     * cascade-delete="yes" target-role-name="farm-belongsto-bdc_farm"
     * target-ejb="Farm" target-multiple="false"
     * @jboss.relation related-pk-field="id" fk-column="F_bdcFarmID" fk-constraint="false"
     */
    @AdvancedSearch.Ignore
    public abstract java.util.Collection<FarmLocal> getPdcFarms();

    /**
     * 
     * @uml.property   name="pdcFarms"
     */
    public abstract void setPdcFarms(java.util.Collection<FarmLocal> v);

    /**
     * Gets backup data center farm associated with this farm
     *
     * @ejb.interface-method
     * @uml.property   name="bdcFarm"
     * @uml.associationEnd   
     * @ejb.transaction type="Required"
     * @ejb.relation name="farm-has-bdc-farm" role-name="farm-has-bdc_farm"
     * cascade-delete="no" target-role-name="farm-belongs-pdc_farm"
     * target-ejb="Farm" target-multiple="false"
     * @jboss.relation related-pk-field="id" fk-column="F_bdcFarmID" fk-constraint="false"
     */
    @AdvancedSearch.Name("Backup Data Center Farm")
    public abstract FarmLocal getBdcFarm();

    /**
     * 
     * @uml.property   name="bdcFarm"
     */
    public abstract void setBdcFarm(FarmLocal v);

    /**
     * Gets backup data center farm ID associated with this farm
     *
     * @uml.property   name="bdcFarmId"
     * @ejb.interface-method
     * @ejb.persistence column-name="F_bdcFarmID" jdbc-type="BIGINT"
     * @ejb.transaction type="Required"
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Backup Data Center Farm Id")
    public abstract java.lang.Long getBdcFarmId();

    /**
     * 
     * @uml.property   name="bdcFarmId"
     */
    public abstract void setBdcFarmId(java.lang.Long v);

    /**
     * Gets the domains associated with this farm.
     *
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="farm-has-domains" role-name="nas-has-domain"
     * cascade-delete="no" target-role-name="domain-belongsto-farm"
     * target-ejb="Domain" fk-column="F_farmID" target-multiple="true"
     * @uml.property   name="domains"
     */
    public abstract java.util.Collection<DomainLocal> getDomains();

    /**
     * Sets the domains associated with this farm.
     *
     * @ejb.interface-method
     * @uml.property   name="domains"
     */
    public abstract void setDomains(java.util.Collection<DomainLocal> v);

    /**
     * Gets nVoIP domains which refer to Farm.pdcFarm as a PDC.
     *
     * @uml.property   name="pdcNvoipDomains"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="pdc_farm-has-nvoip_pdc_domains" role-name="farm-has-nvoip_pdc_domain"
     * cascade-delete="no" target-role-name="domain-belongsto-pdc_farm"
     * target-ejb="Domain" target-multiple="true"
     */
    public abstract java.util.Collection<DomainLocal> getPdcNvoipDomains();

    /**
     * 
     * @uml.property   name="pdcNvoipDomains"
     */
    public abstract void setPdcNvoipDomains(java.util.Collection<DomainLocal> v);

    /**
     * Gets nVoIP domains which refer to Farm.bdcFarm as a BDC.
     *
     * @uml.property   name="bdcNvoipDomains"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="bdc_farm-has-nvoip_bdc_domains" role-name="farm-has-nvoip_bdc_domain"
     * cascade-delete="no" target-role-name="domain-belongsto-bdc_farm"
     * target-ejb="Domain" target-multiple="true"
     */
    public abstract java.util.Collection<DomainLocal> getBdcNvoipDomains();

    /**
     * 
     * @uml.property   name="bdcNvoipDomains"
     */
    public abstract void setBdcNvoipDomains(java.util.Collection<DomainLocal> v);

    /**
     * Gets Text domains which refer to Farm.pdcFarm as a PDC.
     *
     * @uml.property   name="pdcTextDomains"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="pdc_farm-has-text_pdc_domains" role-name="farm-has-text_pdc_domain"
     * cascade-delete="no" target-role-name="domain-belongsto-pdc_farm"
     * target-ejb="TextDomain" target-multiple="true"
     */
    public abstract java.util.Collection<DomainLocal> getPdcTextDomains();

    /**
     * 
     * @uml.property   name="pdcTextDomains"
     */
    public abstract void setPdcTextDomains(java.util.Collection<DomainLocal> v);

    /**
     * Gets Text domains which refer to Farm.bdcFarm as a BDC.
     *
     * @uml.property   name="bdcTextDomains"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="bdc_farm-has-text_bdc_domains" role-name="farm-has-text_bdc_domain"
     * cascade-delete="no" target-role-name="domain-belongsto-pdc_farm"
     * target-ejb="TextDomain" target-multiple="true"
     */
    public abstract java.util.Collection<DomainLocal> getBdcTextDomains();

    /**
     * 
     * @uml.property   name="bdcTextDomains"
     */
    public abstract void setBdcTextDomains(java.util.Collection<DomainLocal> v);

    /**
     * Gets the clusters associated with this farm.
     *
     * @uml.property   name="clusters"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="farm-has-clusters" role-name="farm-has-cluster"
     * cascade-delete="no" target-role-name="cluster-belongsto-farm"
     * target-ejb="Clusters" target-multiple="true"
     */
    public abstract java.util.Collection<ClusterLocal> getClusters();

    /**
     * Sets the clusters associated with this farm.
     *
     * @uml.property   name="clusters"
     */
    public abstract void setClusters(java.util.Collection<ClusterLocal> clusters);

    /**
     *
     * @jboss-ql
     * @ejb.select signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
     * @return
     * @throws javax.ejb.FinderException
     */
    public abstract java.util.Collection<?> ejbSelectSATSearch(java.lang.String s, java.lang.Object[] o)
            throws javax.ejb.FinderException;

    /**
     * Home method that runs a caller-supplied query string with its parameters through the
     * container select method.
     */
    public java.util.Collection<?> ejbHomeExecuteQL(final String s, final Object[] o) throws javax.ejb.FinderException {
        return ejbSelectSATSearch(s, o);
    }

    /**
     * Creates a Farm. 
     *
     * @param name
     * @param version
     * @param state
     * @param type
     * @return
     * @throws javax.ejb.CreateException
     * @ejb.create-method
     */
    public Long ejbCreate(String name, String version, String state, int type) throws javax.ejb.CreateException {
        // The field list is built only when debug logging is on, so normal creates avoid the
        // string building.
        if (LOG.isDebugEnabled()) {
            final FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("version", version);
            fa.append("state", state);
            fa.append("type", type);
            LOG.debug("ejbCreate(): " + fa);
        }
        // Only the scalar fields are set here. bdcFarmId, entityVersion and every relation stay
        // unset at creation.
        this.setId(IdFactory.getIdFor("Farm"));
        this.setName(name);
        this.setVersion(version);
        this.setState(state);
        // type is an int, so an unset value reads as 0 rather than null.
        this.setType(type);
        return getId();
    }
}
