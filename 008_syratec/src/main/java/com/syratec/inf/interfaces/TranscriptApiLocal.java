/*
 * Local EJB view of a transcript API entity. URL and note are writable; id, entity version, Verint
 * environment and the domain collections are read-only here.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface TranscriptApiLocal extends EJBLocalObject, NamedObject {

	public Long getId();
	public String getName();
	
    public String getEntityVersion();

    public String getUrl();

    public void setUrl( String url );

    public String getNote();

    public void setNote( String note );

    public VerintEnvLocal getVerintEnv();

	public Long getVerintEnvId();


    public Collection getPdcDomains();

    public Collection getBdcDomains();

}
