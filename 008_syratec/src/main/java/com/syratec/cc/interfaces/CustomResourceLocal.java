/*
 * Local entity view of a domain's custom resource: id and domain id are read-only, while name,
 * flags, description, filename, type and the whole value can be changed; getDynamicURL may throw
 * FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import javax.ejb.FinderException;

public interface CustomResourceLocal extends EntityLocal<Long> {

	Long getId();
	
	Long getDomainId();

	String getName();
	
	void setName( String name );

	long getFlags();
	
	void setFlags( long flags );
	
	String getDescription();
	
	void setDescription( String description );
	
	String getFilename();
	
	void setFilename( String filename );
	
	int getType();
	
	void setType( int type );
	
	CustomResourceValue getCustomResourceValue();
	
	void setCustomResourceValue( CustomResourceValue value );
	
	String getDynamicURL( long domainId, String domainName ) throws FinderException;
}
