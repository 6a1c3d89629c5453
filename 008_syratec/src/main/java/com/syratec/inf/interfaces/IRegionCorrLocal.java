/*
 * Local interface for rows of the region mapping table. The id is read-only; name, region and
 * description can be set.
 */
package com.syratec.inf.interfaces;

/**
 * represents local interface for IRegionCorr mapping table
 */
public interface IRegionCorrLocal
{
    public Long getId();

    public String getName();

    public void setName( String name );

    public String getRegion();

    public void setRegion( String region );
    
    public String getDescription();

    public void setDescription( String description );

}
