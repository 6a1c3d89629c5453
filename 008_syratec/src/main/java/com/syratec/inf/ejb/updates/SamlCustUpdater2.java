/*
 * Copies single-sign-on settings from the first domain_settings row with a non-empty issuer into a
 * new sso_provider row named 'default', plus one linked sso_provider_certificates row. If a
 * 'default' provider already exists, the run changes nothing, so repeated runs do not duplicate
 * it. Both inserts share one newly generated provider id, so the provider row is written before
 * its certificate. Failures while copying are logged and not rethrown, but a failure of the
 * initial existence check propagates.
 */
package com.syratec.inf.ejb.updates;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SamlCustUpdater2 extends CustomerDBUpdater
{
  @Override
  public void run() throws Exception
  {
    log.debug( "Migrating data from domain_settings to sso_provider and sso_provider_certificates tables..." );

    try( ResultSet rs = mainStmt.executeQuery( "SELECT id, sso_issuer FROM sso_provider WHERE name='default'" ) )
    {
      if( rs.next() )
      {
        log.debug( "Migration skipped, default provider already exists" );

        return;
      }
    }

    try( ResultSet rs = mainStmt.executeQuery( "SELECT id, sso_issuer, sso_name_idp_format, sso_post_url, sso_redirect_url, sso_valid_until, sso_x509_certificate FROM domain_settings WHERE sso_issuer<>'' AND NOT ISNULL(sso_issuer)" ) )
    {
      // Only the first matching row is migrated; any further domains with an issuer are not read.
      if( rs.next() )
      {
        String sql1 = "REPLACE INTO sso_provider (id, domain_fk, name, sso_issuer, sso_name_idp_format, sso_post_url, sso_redirect_url, sso_valid_until) VALUES (?, ?, 'default', ?, ?, ?, ?, ?)";

        Long id1 = idFactory.getIdFor( "SsoIdentityProvider" );

        String issuer = rs.getString( 2 );

        log.debug( "Migrating data for issuer " + issuer );

        try( PreparedStatement statement1 = mainConn.prepareStatement( sql1 ) )
        {
          statement1.setLong( 1, id1 );
          // The domain_settings id becomes the provider's domain foreign key.
          statement1.setLong( 2, rs.getLong( 1 ) );
          statement1.setString( 3, issuer );
          statement1.setString( 4, rs.getString( 3 ) );
          statement1.setString( 5, rs.getString( 4 ) );
          statement1.setString( 6, rs.getString( 5 ) );
          // Under JDBC, getLong yields 0 when valid-until is NULL.
          statement1.setLong( 7, rs.getLong( 6 ) );

          statement1.executeUpdate();
        }

        String sql2 = "REPLACE INTO sso_provider_certificates (id, sso_provider_fk, sso_x509_certificate) VALUES (?, ?, ?)";

        try( PreparedStatement statement2 = mainConn.prepareStatement( sql2 ) )
        {
          statement2.setLong( 1, idFactory.getIdFor( "SsoIdentityProviderCertificate" ) );
          // Links the certificate to the provider row inserted above through id1.
          statement2.setLong( 2, id1 );
          statement2.setString( 3, rs.getString( 7 ) );

          statement2.executeUpdate();
        }
      }
    }
    catch( Exception ex )
    {
      log.error( "Error while migrating data", ex );
    }

    log.debug( "SamlCustUpdater2: Done." );
  }
}
