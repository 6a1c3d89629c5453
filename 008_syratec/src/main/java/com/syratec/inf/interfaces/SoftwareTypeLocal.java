/*
 * Local component view of a software type entity, with getters and setters for the name, the two
 * jnlp booleans and a DomainHostSoftware collection; id has only a getter.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface SoftwareTypeLocal extends EJBLocalObject {
	public Long getId();

	public String getName();

	public void setName( String updName );

	public boolean getJnlpTimeFixed();

	public void setJnlpTimeFixed( boolean updJnlpTimeFixed );

	public boolean getJnlpCalcHash();

	public void setJnlpCalcHash( boolean updJnlpCalcHash );

	public Collection getDomainHostSoftware();

	public void setDomainHostSoftware(Collection domainHostSoftware);
}
