/*
 * Local EJB view of a region. Its id and entity version are read-only, while its name and isUsa
 * flag can be changed. Related data centers, clusters, stations, station groups, partitions and
 * NASes come back as untyped collections.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface RegionLocal extends EJBLocalObject, NamedObject {
	
    public Long getId() ;

    public String getEntityVersion() ;

    public String getName();
    
    public void setName(String value);
	    
    public boolean getIsUsa();
    
    public void setIsUsa(boolean value);

    public Collection getDataCenters() ;

    public Collection getClusters();

    public Collection getPrimaryStations() ;

    public Collection getSecondaryStations();

    public Collection getPrimaryStationGroups();

    public Collection getSecondaryStationGroups();
 
    public Collection getPrimaryPartitions();
    
    public Collection getSecondaryPartitions();
    
    public Collection getNASes();

}
