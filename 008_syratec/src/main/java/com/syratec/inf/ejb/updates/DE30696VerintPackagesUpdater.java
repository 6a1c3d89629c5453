/*
 * Copies each account's Verint package subscriptions onto every tenant of that account as tenant
 * features in the main database. One INSERT ... SELECT joins verint_package_account to tenant on
 * the account id, and a CASE maps each package id to its matching feature id. INSERT IGNORE makes
 * MySQL skip rows that collide with an existing key instead of failing, so the update can run
 * again over data it already copied.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.verint.VerintPackage;

import java.sql.PreparedStatement;

public class DE30696VerintPackagesUpdater extends MainDBUpdater {

  /**
   * The ids are concatenated into the SQL text when the class loads, so the CASE always matches
   * the current enum ids. A package id not listed in the CASE has no ELSE branch and yields NULL
   * as the feature id.
   */
  private static final String SQL = "INSERT IGNORE INTO partition_tenant_features (partition_fk, tenant_feature_fk) "
    + "\n  SELECT tenant.id, "
    + "\n  CASE verint_package_account.verint_package_fk "
    + "\n    WHEN " + VerintPackage.CALL_RECORDING.getId()            + " THEN " + TenantFeature.VERINT_CALL_RECORDING.getId()            + " "
    + "\n    WHEN " + VerintPackage.SCREEN_RECORDING.getId()          + " THEN " + TenantFeature.VERINT_SCREEN_RECORDING.getId()          + " "
    + "\n    WHEN " + VerintPackage.QUALITY_MONITORING.getId()        + " THEN " + TenantFeature.VERINT_QUALITY_MONITORING.getId()        + " "
    + "\n    WHEN " + VerintPackage.ANALYTICS_DRIVEN_QUALITY.getId()  + " THEN " + TenantFeature.VERINT_ANALYTICS_DRIVEN_QUALITY.getId()  + " "
    + "\n    WHEN " + VerintPackage.SPEECH_ANALYTICS.getId()          + " THEN " + TenantFeature.VERINT_SPEECH_ANALYTICS.getId()          + " "
    + "\n    WHEN " + VerintPackage.WORKFORCE_MANAGEMENT.getId()      + " THEN " + TenantFeature.VERINT_WORKFORCE_MANAGEMENT.getId()      + " "
    + "\n    WHEN " + VerintPackage.PERFORMANCE_MANAGEMENT.getId()    + " THEN " + TenantFeature.VERINT_PERFORMANCE_MANAGEMENT.getId()    + " "
    + "\n    WHEN " + VerintPackage.ADVANCED_DESKTOP_ANALYTICS.getId()+ " THEN " + TenantFeature.VERINT_ADVANCED_DESKTOP_ANALYTICS.getId() + " "
    + "\n  END "
    + "\n  FROM verint_package_account "
    + "\n    INNER JOIN tenant ON tenant.account_fk=verint_package_account.account_fk ";


  @Override
  public void run() throws Exception {
    // mainConn comes from MainDBUpdater. The affected-row count is ignored, and try-with-resources
    // closes the statement even when the insert throws.
    try (PreparedStatement st = mainConn.prepareStatement(SQL)) {
      st.executeUpdate();
    }
  }
}
