/*
 * Holds the names of the provisioning tables, plus a template from which the per-domain
 * applied-items table name is built.
 */
package com.syratec.cc.conf.prvsn.sql;

public final class Definitions {
  public static final String PRVSN_ITEMS_TABLE = "prvsn_items";
  public static final String PRVSN_IVR_SCRIPT_TABLE = "prvsn_ivr_script";
  public static final String PRVSN_OBJECT_OWNERSHIP_TABLE = "prvsn_object_ownership";
  public static final String PRVSN_IVR_SCRIPT_OWNERSHIP_TABLE = "prvsn_ivr_script_ownership";
  public static final String PRVSN_IVR_SCRIPT_ICON_TABLE = "prvsn_ivr_script_icon";
  public static final String PRVSN_APPLIED_ITEMS_TABLE_TMPL = "domain_%1$d_prvsn_applied_items";
  
  private Definitions() {
    // no instances
  }
  
  /**
   * Fills the template's single positional slot, so domain 42 yields
   * "domain_42_prvsn_applied_items".
   */
  public static String getPrvsnAppliedItemsTable(long domainId) {
    return String.format(PRVSN_APPLIED_ITEMS_TABLE_TMPL, domainId);
  }
}
