/*
 * Drops the unique index on domain_saml.domain_fk and adds a unique index over domain_fk and
 * sso_issuer together.
 */
package com.syratec.inf.ejb.updates;

public class SamlMainUpdater2 extends MainDBUpdater
{
  @Override
  public void run() throws Exception
  {
    final String tn = "domain_saml";

    dropIndex( mainStmt, tn, "domainsaml_fk_ix_un" );

    createIndex( tn, "domain_fk_sso_issuer_ix_un", "unique", "`domain_fk`, `sso_issuer`" );
  }
}
