/*
 * Looks up the id of the region with the configured name and writes it into region_fk of every
 * cluster row.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.sql.ResultSet;

/**
 * Sets the named region as the region of all existing clusters.
 */
public class SetDefaultRegionForClustersUpdater extends MainDBUpdater
{
  private final String regionName;


  public SetDefaultRegionForClustersUpdater( String regionName )
  {
    this.regionName = regionName;
  }

  @Override
  public void run() throws Exception
  {
    // getRegionId runs while the statement string is built, so a missing region throws before any
    // cluster is touched.
    mainStmt.executeUpdate( "UPDATE cluster SET region_fk = " + getRegionId() );
  }

  private Long getRegionId() throws Exception
  {
    ResultSet rs = mainStmt.executeQuery( "SELECT id FROM region WHERE name='" + regionName + "'" );
    try
    {
      if( rs.next() )
      {
        return rs.getLong( 1 );
      }
      else
      {
        throw new Exception( String.format( "can't set '%1$s' region as default for clusters: region doesn't exist", regionName ) );
      }
    }
    finally
    {
      // The result set is closed on both the found path and the exception path.
      SqlUtil.close( rs );
    }
  }
}
