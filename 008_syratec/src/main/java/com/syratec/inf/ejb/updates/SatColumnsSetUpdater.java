package com.syratec.inf.ejb.updates;

import java.sql.PreparedStatement;

import org.apache.commons.lang.StringUtils;

/**
 * Add new columns set to the vcc_config table.
 */
public class SatColumnsSetUpdater extends MainDBUpdater
{
  private String entity;

  private String columnsSetName;

  private String[] columns;


  /**
   * @param entity entity name
   * @param columnsSetName new columns set name
   * @param columns names of columns within the set
   */
  public SatColumnsSetUpdater( final String entity, final String columnsSetName, final String... columns )
  {
    this.entity = entity;
    this.columnsSetName = columnsSetName;
    this.columns = columns;
  }

  @Override
  public void run() throws Exception
  {
    // Each run inserts a new row with a fresh id, so running twice stores the same set twice.
    try( PreparedStatement stmt = mainConn.prepareStatement( "INSERT INTO vcc_config (id, property_name, property_value) VALUES (?, ?, ?)" ) )
    {
      stmt.setLong( 1, idFactory.getIdFor( "VccConfig" ) );
      // The property name is keyed by entity, e.g. entity "Call" gives "dynamic-columns.Call".
      stmt.setString( 2, "dynamic-columns." + entity );
      // The value is stored as "name::col1,col2", e.g. set "basic" with columns a and b gives
      // "basic::a,b".
      stmt.setString( 3, this.columnsSetName + "::" + StringUtils.join( this.columns, "," ) );

      stmt.executeUpdate();
    }
  }
}
