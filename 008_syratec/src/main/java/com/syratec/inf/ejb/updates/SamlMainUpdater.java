/*
 * Reshapes domain_saml: drops seven legacy columns, checks the definition of sso_issuer, adds
 * unique indexes on sso_issuer and on domain_fk, and drops the user_saml table.
 */
package com.syratec.inf.ejb.updates;

public class SamlMainUpdater extends MainDBUpdater
{
  @Override
  public void run() throws Exception
  {
    final String tn = "domain_saml";

    for( String removeColumn : new String[] { "issuer", "valid_until", "x509_certificate", "name_id_format", "sso_post", "sso_redirect", "idp_discovery_alias" } )
    {
      removeColumn( tn, removeColumn );
    }

    enforceColumnCorrectness( tn, "sso_issuer", "varchar(250)", "`sso_issuer` varchar(255) DEFAULT NULL" );

    createIndex( tn, "issuer_ix_un", "unique", "`sso_issuer`" );

    createIndex( tn, "domainsaml_fk_ix_un", "unique", "`domain_fk`" );

    executeUpdate( mainStmt, "drop table if exists `user_saml`" );
  }
}
