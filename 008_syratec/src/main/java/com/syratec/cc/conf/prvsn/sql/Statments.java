/*
 * SQL templates for copying provisioning records into the live IVR script, icon, ownership and
 * child tables, and for tracking applied items per domain. Most are String.format patterns with
 * positional slots like %2$d, so one argument can fill several places or be given out of textual
 * order.
 */
package com.syratec.cc.conf.prvsn.sql;

public class Statments {

  public final static String DELETE_PRVSN_APPLIED_ITEM = "DELETE FROM domain_%1$d_prvsn_applied_items WHERE id = %2$d";

  public final static String DELETE_IVR = "DELETE FROM ivr_script WHERE id = %1$d";
  
  public final static String DELETE_IVR_ICONS = "DELETE FROM ivr_script_icon WHERE ivr_script_id_fk = %1$d";
  
  public final static String DELETE_IVR_OWNERSHIP = "DELETE FROM ivr_script_ownership WHERE object_id = %1$d AND object_type = %2$d ";
  
  public final static String DELETE_OWNERSHIP = "DELETE FROM object_ownership WHERE object_id = %1$d AND object_type = %2$d ";
  
  public final static String DELETE_CHILDREN = "DELETE FROM ivrscript_ivrscript WHERE parent_script_fk= %1$d ";

  /**
   * %1$s is inserted verbatim, so the caller passes the name already in SQL literal form, quotes
   * included.
   */
  public final static String FIND_IVR_BY_NAME = "SELECT iscript.id FROM ivr_script as iscript WHERE iscript.name = %1$s AND domain_fk=%2$d";
  
  public final static String SELECT_IVRS_BY_NAMES = "SELECT iscript.name, iscript.id FROM ivr_script as iscript WHERE iscript.name IN ( %1$s ) AND domain_fk=%2$d";

  /**
   * Reuses the name and domain slots of FIND_IVR_BY_NAME and adds %3$d to leave out one id; with 7
   * as the third argument, a same-named script whose id is 7 is not matched.
   */
  public final static String FIND_IVR_BY_NAME_EXCEPT_ID = FIND_IVR_BY_NAME + " AND iscript.id <> %3$d ";

  public final static String FIND_IVR_BY_ID = "SELECT iscript.id FROM ivr_script as iscript WHERE iscript.id = %1$d";

  /**
   * Not a format pattern: the caller appends the provisioning script id after the trailing "= ".
   */
  public final static String SELECT_PRVSN_IVR = "SELECT name, description, data1 FROM prvsn_ivr_script as pis WHERE pis.id = ";
  
  public final static String FIND_APPLIED_IVR_ID_BY_PRVSN_ID = "SELECT entity_id FROM domain_%1$d_prvsn_applied_items as pas WHERE pas.id = %2$d";
 
  public final static String SELECT_PRVSN_ITEM_VERSION = "SELECT version FROM prvsn_items pi WHERE pi.id = ";

  /**
   * Copies the prvsn_items row with id %3$d into the domain's table (%1$d), replacing its entity
   * id with %2$d; with no column list, the selected columns must match the target table's column
   * order.
   */
  public final static String INSERT_PRVSN_APPLIED_ITEM =  "INSERT INTO domain_%1$d_prvsn_applied_items"
                                                       +  " SELECT pi.id, pi.sys_name, %2$d as entity_id, pi.entity_type, pi.version"
                                                       + " FROM prvsn_items pi"
                                                       + "  WHERE pi.id = %3$d";
  
  /**
   * %4$s is written to both data1 and data, and flags start at 0.
   */
  public final static String INSERT_IVR = "INSERT INTO ivr_script SET id=%1$d, name=%2$s, description=%3$s, data1=%4$s, data=%4$s, version=%5$d, domain_fk=%6$d, flags=0 ";

  public static final String INSERT_IVR_ICONS_BY_PRVSN_ID = "INSERT INTO ivr_script_icon "
                                                    + "SELECT %1$d as ivr_script_id_fk, large_icon, medium_icon, small_icon FROM prvsn_ivr_script_icon pici WHERE pici.ivr_script_id_fk = %2$d";
  
  public  static final String INSERT_OWNERSHIP_BY_PRVSN_ID = "INSERT INTO object_ownership SELECT %1$d as object_id, object_type, permission, user_alias, user_fk FROM prvsn_object_ownership poo WHERE poo.object_id = %2$d";
  
  public static final String INSERT_IVR_OWNERSHIP_BY_PRVSN_ID = "INSERT INTO ivr_script_ownership SELECT %1$d as object_id, object_type FROM prvsn_ivr_script_ownership piso WHERE piso.object_id = %2$d";
  
  public final static String INSERT_CHILD =  "INSERT INTO ivrscript_ivrscript SET parent_script_fk= %1$d , child_script_fk= %2$d ";

  /**
   * Arguments are domain, item id, then version, even though the version slot comes first in the
   * text.
   */
  public final static String UPDATE_PRVSN_APPLIED_ITEM_VERSION =  "UPDATE domain_%1$d_prvsn_applied_items SET version= %3$d  WHERE id = %2$d";
  
  /**
   * The flags expression clears bits 1 and 2 and keeps the rest, so flags 7 becomes 1.
   */
  public final static String UPDATE_IVR = "UPDATE ivr_script  SET name=%2$s, description=%3$s, data1=%4$s, version=%5$d, flags=(flags & ~(1<<1) & ~(1<<2)) WHERE id = %1$d";

  
  
  private Statments() {
    // no instances
  }
}
