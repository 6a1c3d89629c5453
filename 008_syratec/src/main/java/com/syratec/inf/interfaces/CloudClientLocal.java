package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * @ejb.bean name="CloudClientLocal"
 * 				description="Cloud client information"
 * 				display-name="Cloud Client Local"
 * 				extends="java.lang.Object"
 * 				local-jndi-name="ejb/five9/CloudClientLocal"
 * 				local-extends="javax.ejb.EJBLocalObject"
 * 				local-class="com.syratec.inf.interfaces.CloudClientLocal"
 * 				local-extends="com.syratec.inf.interfaces.NamedObject"
 * 				type="CMP"
 * 				cmp-version="2.x"
 * 				schema="CLOUDCLIENT" 
 * 				primkey-field="id"
 * 
 * @jonas.bean ejb-name="CloudClientLocal"
 *                       datasource="java:/CcsDS"
 *                       datasource-mapping="Oracle9i"
 * 
 * @ejb.finder signature="com.syratec.inf.interfaces.CloudClientLocal findByPrimaryKey(java.lang.Long id)"
 * 				grouped="true"
 * 				query="SELECT OBJECT(a) FROM CloudClientLocal a WHERE a.id = ?1 ORDER BY a.id"
 * 
 * @ejb.finder signature="com.syratec.inf.interfaces.CloudClientLocal findByClientTypeIdAndCloudEnvId(java.lang.Long clientTypeId, java.lang.Long cloudEnvId)"
 * 				grouped="true"
 * 				query="SELECT OBJECT(a) FROM CloudClientLocal a WHERE a.clientType.id = ?1 AND a.cloudEnv.id = ?2"
 * 
 * @ejb.value-object match="*"
 * 
 * @jonas.finder-method auto-table-creation="true"
 * 						auditing-level="trail"
 */
public interface CloudClientLocal extends EJBLocalObject, NamedObject
{
	/**
	 * 
	 * @return
	 * 
	 * @ejb.persistence column-name="id"
	 * @jonas.persistence jdbc-type="NUMERIC(19,0)"
	 * @ejb.value-object match="*"
	 * @ejb.interface-method view-type="local"
	 */
	Long getId();

	/**
	 * Read by the loggers as the first default field, for both creation and update.
	 */
	String getEntityVersion();

	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.persistence column-name="client_id"
	 * @jonas.persistence jdbc-type="varchar(256)"
	 * @ejb.value-object match="*"
	 */
	String getClientId();

	/**
	 * 
	 * @ejb.interface-method view-type="local"
	 */
	void setClientId(String clientId);

	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.persistence column-name="client_secret"
	 * @jonas.persistence jdbc-type="varchar(256)"
	 * @ejb.value-object match="*"
	 */
	String getClientSecret();

	/**
	 * 
	 * @ejb.interface-method view-type="local"
	 */
	void setClientSecret(String clientSecret);
	
	/**
	 *
	 * @return
	 *
	 * @ejb.interface-method view-type="local"
	 * @ejb.relation name="cloud-env-cloud-client"
	 *               role-name="cloud-client-cloud-env"
	 *               cascade-delete="yes"
	 *               target-ejb="CloudEnvLocal"
	 *               target-role-name="cloud-env-cloud-client"
	 *               target-multiple="yes"
	 *               target-cascade-delete="no"
	 * @ejb.value-object match="*"
	 * @jonas.bean-ref res-ref-name="local/CloudEnvLocal"
	 */
	CloudEnvLocal getCloudEnv();


	
	/**
	 * 
	 * @return
	 * 
	 * @ejb.interface-method view-type="local"
	 * @ejb.relation name="cloud-client-type-cloud-client"
	 *               role-name="cloud-client-client-type"
	 *               target-ejb="CloudClientTypeLocal"
	 *               target-role-name="cloud-client-type-cloud-client"
	 *               target-multiple="yes"
	 * @ejb.value-object match="*"
	 * @jonas.bean-ref res-ref-name="local/CloudClientTypeLocal"
	 */
	CloudClientTypeLocal getClientType();

	/**
	 * The client type can be changed after creation. The cloud environment has a getter but no
	 * setter, so it is fixed by the create call.
	 */
	void setClientType(CloudClientTypeLocal clientType);
}
