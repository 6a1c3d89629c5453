/*
 * Renames a security question by setting name to newText on every security_question row whose name
 * equals oldText. Both texts pass through SqlUtil.quoteSQLString before they are placed in the
 * statement. When no row matches, nothing changes.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.sql.SQLException;

public class SecurityQuestionTextUpdater extends MainDBUpdater
{
  private final String oldText;
  private final String newText;


  public SecurityQuestionTextUpdater( String oldText, String newText )
  {
    this.oldText = oldText;
    this.newText = newText;
  }

  @Override
  public void run() throws SQLException
  {
    final String sql = "UPDATE security_question SET name=" + SqlUtil.quoteSQLString( newText ) + " WHERE name=" + SqlUtil.quoteSQLString( oldText );

    log.debug( "Going to execute SQL " + sql );

    mainStmt.executeUpdate( sql );
  }
}
