/*
 * Declares the local EJB view of a data center. It covers named properties read and written
 * through getter/setter pairs, links to a region and a coordinator provider, and collections of
 * providers and TTS servers. The id and entity version have getters only.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * DataCenterLocal EJBLocalObject. Contains bean methods, relations and all
 * required business methods.
 */
public interface DataCenterLocal extends EJBLocalObject, NamedObject
{

	// ----------------------------------------------------------------------------------------------------
	// properties
	// ----------------------------------------------------------------------------------------------------

	public java.lang.Long getId();

	/**
	 * No setter is declared here for the entity version or the id.
	 */
	public java.lang.String getEntityVersion();

	public java.lang.String getName();

	public void setName( java.lang.String name );

	public java.lang.String getComments();

	public void setComments( java.lang.String comments );

	public java.lang.String getSccAdminServerUrl();

	public void setSccAdminServerUrl( java.lang.String sccAdminServerUrl );

	public java.lang.String getSccAuthorizationToken();

	public void setSccAuthorizationToken( java.lang.String sccAuthorizationToken );

	/**
	 * A primitive int, so it always has a value, unlike the Boolean and Integer RTCP-XR properties
	 * below, whose types allow null.
	 */
	public int getType();

	public void setType( int type );

	public RegionLocal getRegion();

	public void setRegion( RegionLocal region );

	/**
	 * A raw Collection with no setter in this interface.
	 */
	public Collection getProviders();

	public ProviderLocal getCoordinatorProvider();

	public void setCoordinatorProvider( ProviderLocal coordinatorProvider );

	public Collection getTtsServers();

	public java.lang.String getReplicatorSettings();

	public void setReplicatorSettings( java.lang.String replicatorSettings );

	/**
	 * Returns a DataCenterKeyValue, the id/name value type whose equals compares both fields.
	 */
	public DataCenterKeyValue getDataCenterKeyValue();

	public Boolean getRTCPXRConfig();

	public void setRTCPXRConfig( Boolean rTCPXRConfig );

	public Integer getRTCPXRPeriod();

	public void setRTCPXRPeriod( Integer rTCPXRPeriod );

}
