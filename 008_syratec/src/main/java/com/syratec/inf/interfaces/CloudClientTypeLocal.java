package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * @ejb.bean name="CloudClientTypeLocal"
 * 				extends="java.lang.Object"
 * 				local-jndi-name="ejb/five9/CloudClientTypeLocal"
 * 				local-extends="javax.ejb.EJBLocalObject"
 * 				local-class="com.syratec.inf.interfaces.CloudClientTypeLocal"
 * 				local-extends="com.syratec.inf.interfaces.NamedObject"
 * 				type="Entity"
 * 				cmp-version="2.x"
 * 				schema="CLOUDCLIENTTYPE" 
 * 				primkey-field="id"
 * 
 * @jonas.bean ejb-name="CloudClientTypeLocal"
 *                       datasource="java:/CcsDS"
 *                       datasource-mapping="Oracle9i"
 * 
 * @jboss.entity-command name="oracle-sequence"
 *
 *  @jboss.sequence-config name="five9_sequence"
 *  	key-generator-factory="SequenceGenerator"
 *  	
 * @ejb.finder signature="com.syratec.inf.interfaces.CloudClientTypeLocal findByPrimaryKey(java.lang.Long id)"
 * 				grouped="true"
 * 				query="SELECT OBJECT(a) FROM CloudClientTypeLocal a WHERE a.id = ?1 ORDER BY a.name"
 * 
 * @ejb.finder signature="java.util.Collection findAll()"
 * 				grouped="true"
 * 				unchecked="yes"
 * 				query="SELECT OBJECT(a) FROM CloudClientTypeLocal a ORDER BY a.name"
 * 
 * @ejb.value-object match="*"
 * 
 * @jonas.finder-method auto-table-creation="true"
 * 						auditing-level="trail"
 */
public interface CloudClientTypeLocal extends EJBLocalObject, NamedObject
{
	/**
	 * 
	 * @return
	 * 
	 * @ejb.persistence column-name="id"
	 * @jonas.persistence jdbc-type="NUMERIC(19,0)"
	 * @ejb.value-object match="*"
	 */
	Long getId();

	/**
	 * 
	 * @return
	 * 
	 * @ejb.persistence column-name="name"
	 * @jonas.persistence jdbc-type="varchar(255)"
	 * @ejb.value-object match="*"
	 * @jonas.column update="true"
	 * @ejb.interface-method view-type="local"
	 */
	@Override
	String getName();

	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.relation name="cloud-client-type-cloud-client"
	 *               role-name="cloud-client-type-cloud-client"
	 *               target-ejb="CloudClientLocal"
	 *               target-role-name="cloud-client-client-type"
	 *               target-multiple="yes"
	 *               cascade-delete="no"
	 * @jboss.relation fk-column="clustertype" related-pk-field="id"
	 * @ejb.value-object match="*"
	 * @jonas.bean-ref res-ref-name="local/CloudClientLocal"
	 */
	Collection getCloudClients();
}
