/*
 * Adds SAML and SSO columns to customer database tables. These are a nullable saml_federation_id
 * with a unique index on user_cust, and seven nullable sso_ columns on domain_settings. Unique
 * indexes are also placed on the issuer and discovery alias. runForNewDomain is set to true in the
 * constructor.
 */
package com.syratec.inf.ejb.updates;

public class SamlCustUpdater extends LocalDomainUpdater {

    public SamlCustUpdater() {
        super(false, true);
        this.runForNewDomain = true;
    }

    @Override
    public void run() throws Exception {
        String tn = "user_cust";
        // The column is created before its index, so createIndex names a column that exists. It is
        // nullable, and MySQL lets a unique index hold many NULLs, so users without a federation
        // id do not clash.
        updateCustomerDBColumn(tn, "saml_federation_id", ColType.STRING_255, AllowNull.YES, NULL);
        createIndex(customerStmt, tn, "saml_federation_ix_un", "unique", "`saml_federation_id`");

        tn = "domain_settings";
        updateCustomerDBColumn(tn, "sso_issuer", ColType.STRING_255, AllowNull.YES, NULL);
        updateCustomerDBColumn(tn, "sso_valid_until", ColType.LONG, AllowNull.YES, NULL);
        updateCustomerDBColumn(tn, "sso_x509_certificate", ColType.TEXT, AllowNull.YES, NULL);
        updateCustomerDBColumn(tn, "sso_name_idp_format", ColType.STRING_255, AllowNull.YES, NULL);
        updateCustomerDBColumn(tn, "sso_post_url", ColType.STRING_255, AllowNull.YES, NULL);
        updateCustomerDBColumn(tn, "sso_redirect_url", ColType.STRING_255, AllowNull.YES, NULL);
        updateCustomerDBColumn(tn, "sso_idp_discovery_alias", ColType.STRING_255, AllowNull.YES, NULL);
        // Both unique indexes run after all seven columns exist, and each one allows only one
        // domain per non-null value.
        createIndex(customerStmt, tn, "sso_issuer_ix_un", "unique", "`sso_issuer`");
        createIndex(customerStmt, tn, "idp_discovery_ix_un", "unique", "`sso_idp_discovery_alias`");
    }
}
