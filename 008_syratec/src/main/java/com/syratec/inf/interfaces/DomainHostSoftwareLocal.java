/*
 * EJB local interface for one software entry of a domain host. It holds a name, version, software
 * type and int sub-type, template and config names, a JNLP timestamp, and a Long target domain and
 * target user name. Every property except the id has a setter.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DomainHostSoftwareLocal extends EJBLocalObject {
	public Long getId();
	public String getName();
	public void setName(String val);
	public SoftwareTypeLocal getSoftwareType();
	public void setSoftwareType(SoftwareTypeLocal val);
	public String getVersion();
	public void setVersion(String val);
	public String getJnlpTimestamp();
	public void setJnlpTimestamp(String val);
	public String getTemplateName();
	public void setTemplateName(String val);
	public String getConfigName();
	public void setConfigName(String val);
	public int getSoftwareSubType();
	public void setSoftwareSubType(int val);
	public DomainHostLocal getDomainHost();
	public void setDomainHost(DomainHostLocal val);
    public java.lang.Long getTargetDomain();
	public void setTargetDomain(java.lang.Long val);
    public java.lang.String getTargetUsername();
	public void setTargetUsername(java.lang.String val);
}
