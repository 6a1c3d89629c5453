package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * @ejb.bean name="DomainType"
 * type="CMP"
 * schema="DomainTypeBean" 
 * jndi-name="DomainType"
 * cmp-version="2.x"
 * primkey-field="id"
 * @weblogic.enable-call-by-reference True 
 * @weblogic.pool max-beans-in-free-pool="100"
 * @weblogic.persistence-use type-storage="META-INF/program/DomainTypeBean.xml"
 * @jboss.entity table-name="F_DOMAINTYPE" create-table="false" remove-table="false" read-only="false" 
 * @jboss.sql-statement 
 * @ejb.home local-extends="javax.ejb.EJBLocalHome"
 *       local="com.syratec.inf.interfaces.DomainTypeLocalHome"
 * @ejb.interface local="com.syratec.inf.interfaces.DomainTypeLocal"
 * @ejb.transaction type="Required"
 * @ejb.finder signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
 * @ejb.homeExecute name="QL"
 * 
*/

public abstract class DomainTypeBean implements EntityBean {

  /**
   * Gets the id for this entity
   *
   * @ejb.interface-method
   * @jboss.column-info not-null="true"
   * @ejb.persistence column-name="F_domainTypeID" jdbc-type="BIGINT"
   * @ejb.pk-field
   * @ejb.persistent-field
   * @ejb.transaction type="Required"
   * @ejb.interface-method
   * @uml.property name="id"
   */
  public abstract Long getId ();
  /**
   * Sets the id for this entity
   *
   * @ejb.interface-method
   * @uml.property name="id"
   */
  public abstract void setId (Long s);

  
  /**
   * 
   *
   * @ejb.interface-method 
   * @ejb.persistence column-name="F_entityVersion" jdbc-type="VARCHAR"
   * @ejb.transaction type="Required"
   * @jboss.column-info not-null="true"
   * @uml.property name="entityVersion"
   */
  public abstract String getEntityVersion();
  /**
   * 
   *
   * @ejb.interface-method 
   * @uml.property name="entityVersion"
   */
  public abstract void setEntityVersion(String version);

  /**
   * Gets the name for this entity
   *
   * @ejb.interface-method
   * @ejb.persistence column-name="F_name" jdbc-type="VARCHAR"
   * @ejb.transaction type="Required"
   * @ejb.interface-method
   * @uml.property name="name"
   */
  public abstract String getName ();
  /**
   * Sets the name value for this entity
   *
   * @ejb.interface-method
   * @uml.property name="name"
   */
  public abstract void setName (String s);

  /**
   * CMR field to 'domains'
   *
   * @ejb.interface-method 
   * @ejb.transaction type="Required"
   * @ejb.relation name="domaintype-domains" role-name="domaintype-has-domains" 
   * cascade-delete="no" target-role-name="domain-belongsto-domaintype" 
   * target-ejb="Domain" target-multiple="true"
   * @jboss.relation related-pk-field="id" fk-column="F_type" fk-constraint="false" 
   * @uml.property name="domains"
   */
  public abstract Collection<DomainLocal> getDomains ();
  /**
   * @uml.property name="domains"
   */
  public abstract void setDomains (Collection<DomainLocal> s);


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
   * Home method that runs a caller-supplied query string with its parameters through the container
   * select method.
   */
  public Collection<?> ejbHomeExecuteQL(final String s, final Object[] o) throws javax.ejb.FinderException {
    return ejbSelectSATSearch(s, o);
  }

    /**
     *
     * @param name
     * @return
     * @throws javax.ejb.CreateException
     * @ejb.create-method
     */
  public Long ejbCreate(String name) throws javax.ejb.CreateException
  {
    // The id comes from IdFactory's offset variant with 100L, unlike the plain getIdFor used by
    // the other beans. Only the name is set; entityVersion is left unset.
    this.setId(IdFactory.getIdForWithOffset("DomainType", 100L));
    this.setName(name);
    return getId();
  }
} // end class DomainTypeBean
