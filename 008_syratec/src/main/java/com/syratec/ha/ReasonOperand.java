/*
 * Values the REASON operand can take, such as JMX or MGR_GENERATED.
 */
package com.syratec.ha;

public enum ReasonOperand {
  SAT,
  JMX,
  REMOTE_DC_NOTIFICATION,
  LOCAL_DC_NOTIFICATION,
  DOMAIN_FIRST_HA_START,
  BACKUP_GROUP_FIRST_HA_START,
  MGR_GENERATED,
  SAT_MGR_COMPLETE_BY_FAILOVER;
  private static final String RCSID = "$Id$";
}
