/*
 * Describes a persisted connector entity keyed by a Long id and tied to a domain, with editable
 * flags, name, description, URL, starting message and class name. It also exposes the connector as
 * light, classic and advanced value objects, the last two settable as whole records.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface ConnectorLocal extends EntityLocal<Long>{

	public Long getId();

	public Long getDomainId();

	public long getFlags();

	public void setFlags(long flags);

	public String getName();
	
	public void setName(String name);
	
	public String getDescription();
	
	public void setDescription(String description);
	
	public String getUrl();
	
	public void setUrl(String url);

	public String getStartingConnectorMessage();

	public void setStartingConnectorMessage(String startingConnectorMessage);

	public String getClassName();

	public void setClassName(String className);

	public ConnectorLightValue getConnectorLightValue();

	public ConnectorValue getConnectorValue();

	public void setConnectorValue(ConnectorValue connectorValue);

	public AdvancedConnectorValue getAdvancedConnectorValue();
	
	public void setAdvancedConnectorValue(AdvancedConnectorValue value);

}
