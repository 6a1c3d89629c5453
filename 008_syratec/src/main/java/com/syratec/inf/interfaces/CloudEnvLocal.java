package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * @ejb.bean name="CloudEnvLocal"
 * 				description="Cloud environment"
 * 				display-name="Cloud environment"
 * 				extends="java.lang.Object"
 * 				local-jndi-name="ejb/five9/CloudEnvLocal"
 * 				local-extends="javax.ejb.EJBLocalObject"
 * 				local-class="com.syratec.inf.interfaces.CloudEnvLocal"
 * 				local-extends="com.syratec.inf.interfaces.NamedObject"
 * 				type="CMP"
 * 				cmp-version="2.x"
 * 				schema="CLOUDENV" 
 * 				primkey-field="id"
 * 
 * @jonas.bean ejb-name="CloudEnvLocal"
 *                       datasource="java:/CcsDS"
 *                       datasource-mapping="Oracle9i"
 * 
 * @ejb.finder signature="com.syratec.inf.interfaces.CloudEnvLocal findByPrimaryKey(java.lang.Long id)"
 * 				grouped="true"
 * 				query="SELECT OBJECT(a) FROM CloudEnvLocal a WHERE a.id = ?1 ORDER BY a.name"
 * 
 * @ejb.finder signature="com.syratec.inf.interfaces.CloudEnvLocal findByName(java.lang.String name)"
 * 				grouped="true"
 * 				query="SELECT OBJECT(a) FROM CloudEnvLocal a WHERE a.name = ?1"
 * 
 * @ejb.finder signature="java.util.Collection findAll()"
 * 				grouped="true"
 * 				query="SELECT OBJECT(a) FROM CloudEnvLocal a ORDER BY a.name ASC"
 * 
 * @ejb.value-object match="*"
 * 
 * @jonas.finder-method auto-table-creation="true"
 * 						auditing-level="trail"
 */
public interface CloudEnvLocal extends EJBLocalObject, NamedObject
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
	 * Read by the loggers as the first default field for both creation and update.
	 */
	String getEntityVersion();

	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.persistence column-name="name"
	 * @jonas.persistence jdbc-type="varchar(255)"
	 * @ejb.value-object match="*"
	 */
	@Override
	String getName();

	/**
	 * 
	 * @ejb.interface-method view-type="local"
	 */
	void setName(String name);

	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.persistence column-name="authType"
	 * @jonas.persistence jdbc-type="varchar(255)"
	 * @ejb.value-object match="*"
	 */
	CloudAuthTypeLocal getAuthType();

	/**
	 * 
	 * @ejb.interface-method view-type="local"
	 */
	void setAuthType(CloudAuthTypeLocal authType);

	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.persistence column-name="authUri"
	 * @jonas.persistence jdbc-type="varchar(255)"
	 * @ejb.value-object match="*"
	 */
	String getAuthUri();

	/**
	 * 
	 * @ejb.interface-method view-type="local"
	 */
	void setAuthUri(String authUri);

	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.persistence column-name="serviceUri"
	 * @jonas.persistence jdbc-type="varchar(255)"
	 * @ejb.value-object match="*"
	 */
	String getServiceUri();

	/**
	 * 
	 * @ejb.interface-method view-type="local"
	 */
	void setServiceUri(String serviceUri);

	
	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.relation name="cloud-env-properties"
	 *               role-name="cloud-env-properties"
	 *               target-ejb="CloudEnvPropertyLocal"
	 *               target-role-name="cloud-env-properties-cloud-env"
	 *               target-multiple="yes"
	 *               cascade-delete="no"
	 * @jboss.relation fk-column="cloudenv" related-pk-field="id"
	 * @ejb.value-object match="*"
	 * @jonas.bean-ref res-ref-name="local/CloudEnvPropertyLocal"
	 */
	Collection getProperties();


	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.relation name="cloud-env-domains"
	 *               role-name="cloud-env-domains"
	 *               target-ejb="CloudEnvDomainLocal"
	 *               target-role-name="cloud-env-domains-cloud-env"
	 *               target-multiple="yes"
	 *               cascade-delete="yes"
	 * @jboss.relation fk-column="cloudenv" related-pk-field="id"
	 * @ejb.value-object match="*"
	 * @jonas.bean-ref res-ref-name="local/CloudEnvDomainLocal"
	 */
	Collection getDomains();
	
	
	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.relation name="cloud-client-cloud-env"
	 *               role-name="cloud-env-cloud-client"
	 *               target-ejb="CloudClientLocal"
	 *               target-role-name="cloud-client-cloud-env"
	 *               target-multiple="yes"
	 *               cascade-delete="no"
	 * @jboss.relation fk-column="user_id" related-pk-field="id"
	 * @ejb.value-object match="*"
	 * @jonas.bean-ref res-ref-name="local/CloudClientLocal"
	 */
	Collection getClients();
}
