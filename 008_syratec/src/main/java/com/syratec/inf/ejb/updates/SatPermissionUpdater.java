/*
 * Finds users without a partition who hold any of the configured role names. It then writes one
 * sat_permission row per user and per action of the target, all in a single multi-row INSERT
 * IGNORE statement. Each row takes its own id from the id factory. When no user matches, no SQL is
 * run.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.web.SatPermissionAction;
import com.syratec.inf.web.SatPermissionTarget;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Grants all actions of the target to the non-partition users having one of the given roles.
 */
public class SatPermissionUpdater extends MainDBUpdater
{
  private final SatPermissionTarget target;

  private final String[] userRoles;


  public SatPermissionUpdater( SatPermissionTarget target, String... userRoles )
  {
    this.target = target;
    this.userRoles = userRoles;
  }

  @Override
  public void run() throws Exception
  {
    Collection<Long> users = findSatUsers();
    // Returning here also avoids sending an INSERT whose VALUES list is empty.
    if( users.isEmpty() )
    {
      return;
    }

    StringBuilder sql = new StringBuilder( 512 );

    sql.append( "INSERT IGNORE INTO sat_permission (id, target, action, user_fk) VALUES " );

    // Suppresses the comma before the first tuple; for example, 2 users and 3 actions give 6
    // tuples joined by 5 commas.
    boolean first = true;

    for( Long user : users )
    {
      for( SatPermissionAction action : target.getActions() )
      {
        if( first )
        {
          first = false;
        }
        else
        {
          sql.append( ',' );
        }

        sql.append( '(' );
        sql.append( idFactory.getIdFor( "SatPermission" ) ).append( ",'" );
        // Target and action values go inside single quotes, while the generated id and the user id
        // are written as bare numbers.
        sql.append( target.getDbValue() ).append( "','" );
        sql.append( action.getDbValue() ).append( "'," );
        sql.append( user );
        sql.append( ')' );
      }
    }

    String sqlString = sql.toString();
    log.debugf( "SQL: %s", sqlString );

    mainStmt.executeUpdate( sqlString );
  }

  private Collection<Long> findSatUsers() throws SQLException
  {
    Collection<Long> result = new ArrayList<>();

    StringBuilder sql = new StringBuilder( 256 );
    // The join goes through user_roles, so a user holding two of the listed roles is returned
    // twice.
    sql.append( "SELECT u.id FROM user_main u INNER JOIN user_roles ur on ur.user_fk = u.id INNER JOIN role r ON r.id = ur.role_fk" );
    sql.append( " WHERE u.partition_fk IS NULL AND r.name " );
    // SqlUtil.appendInStatement completes the r.name condition using the role names.
    SqlUtil.appendInStatement( sql, Arrays.asList( userRoles ) );

    try ( ResultSet rs = mainStmt.executeQuery( sql.toString() ))
    {
      while( rs.next() )
      {
        result.add( rs.getLong( 1 ) );
      }
    }

    return result;
  }
}
