package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/** 
 * @ejb.bean 
 *          name="DomainWSLimit" 
 *          type="CMP" 
 *          schema="DomainWSLimitCMP" 
 *          jndi-name="DomainWSLimit"
 *          local-jndi-name="DomainWSLimit"
 *          cmp-version="2.x"
 *          primkey-field="id"
 *
 * @weblogic.enable-call-by-reference True
 * @weblogic.persistence-use type-storage="META-INF/program/DomainWSLimitCMP.xml"
 * @weblogic.read-ahead strategy="off"
 * @weblogic.concurrency-strategy strategy="Exclusive"
 *
 * @ejb.interface local="com.syratec.inf.interfaces.DomainWSLimitLocal"
 * @ejb.home extends="javax.ejb.EJBHome"
 *           local-extends="javax.ejb.EJBLocalHome" 
 *
 * @ejb.transaction type="Required"
 * @ejb.security-identity use-caller-identity="true"
 * @ejb.finder signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
 * @ejb.home-method signature="com.syratec.util.db.StaleObject[] ejbHomeExecuteQL(java.lang.String, java.lang.Object[])"
 *
 */
public abstract class DomainWSLimitCMP extends DomainWSLimitBean implements EntityBean
{     
  /**
   * @ejb.interface-method
   * @jboss.column-info not-null="true"
   * @ejb.persistence column-name="F_trustedHostID" jdbc-type="BIGINT"
   */
  public abstract Long getId();
  /**
   * The id maps to the F_trustedHostID column, as declared on the getter.
   */
  public abstract void setId(Long v);
  /**
   * The lifecycle callbacks are empty because persistence is handled by the container.
   */
  public void ejbLoad() {}
  public void ejbStore() {}
  public void ejbActivate() {}
  public void ejbPassivate() {}
  /**
   * The context must reach DomainWSLimitBean, because its home methods look up the local home
   * through it.
   */
  public void setEntityContext(EntityContext ctx) { super.setEntityContext(ctx); }
  public void unsetEntityContext() { super.unsetEntityContext(); }
  public void ejbRemove() throws RemoveException {}

  /**
   * @uml.property name="entityVersion"
   * @ejb.interface-method
   * @jboss.column-info not-null="false"
   * @ejb.persistence column-name="F_entityVersion" jdbc-type="VARCHAR"
   */
  public abstract String getEntityVersion();
  /**
   * entityVersion is persisted but never set by the create path; the column is declared nullable.
   */
  public abstract void setEntityVersion(String v);
                  
  /**
   * @uml.property name="name"
   * @ejb.interface-method
   * @ejb.persistence column-name="F_name" jdbc-type="VARCHAR"
   */
  public abstract String getName();
  /**
   * Together with the domain, name identifies a limit for home.find(id, name).
   */
  public abstract void setName(String v);
                  
  /**
   * @uml.property name="value"
   * @ejb.interface-method
   * @ejb.persistence column-name="F_value" jdbc-type="INTEGER"
   */
  public abstract int getValue();
  /**
   * An int column, so a stored NULL cannot be represented by this field.
   */
  public abstract void setValue(int v);
}
