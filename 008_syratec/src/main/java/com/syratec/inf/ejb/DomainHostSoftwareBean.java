/*
 * Stores a container-managed record of one software deployment on a domain host: its name,
 * software type and subtype, version, JNLP timestamp, template and config names, and target domain
 * and user. ejbCreate sets only the ID. Callers fill the remaining fields and relations through
 * the setters afterwards.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SoftwareTypeLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class DomainHostSoftwareBean implements EntityBean {
	public DomainHostSoftwareBean() {
	}

	// Internal CMP Fields
	public abstract Long getId();
	public abstract void setId( Long id );

	public abstract String getName();
	public abstract void setName( String name );

	public abstract SoftwareTypeLocal getSoftwareType();
	public abstract void setSoftwareType( SoftwareTypeLocal sl );

	public abstract String getVersion();
	public abstract void setVersion( String version );

	public abstract String getJnlpTimestamp();
	public abstract void setJnlpTimestamp( String jnlpTimestamp );

	public abstract String getTemplateName();
	public abstract void setTemplateName( String templateName );

	public abstract String getConfigName();
	public abstract void setConfigName( String configName );

	public abstract int getSoftwareSubType();
	public abstract void setSoftwareSubType( int softwareSubType );

	public abstract DomainHostLocal getDomainHost();
	public abstract void setDomainHost( DomainHostLocal dhl );

	public Long ejbCreate() throws CreateException {
		// Takes the ID from the "DomainHostSoftware" sequence through the two-argument getIdFor;
		// every other field, including the domain host relation, starts unset.
		setId( IdFactory.getIdFor("DomainHostSoftware", 10000L) );
		return getId();
	}

	public abstract Long getTargetDomain();
	public abstract void setTargetDomain( Long targetDomain );

	public abstract String getTargetUsername();
	public abstract void setTargetUsername( String targetUsername );
}
