/*
 * Operand kinds, among them a reason, source host and domain host ids, and a switchover timeout.
 */
package com.syratec.ha;

public enum OperandType {
  REASON,  // ReasonOperand
  SRC_HOST_NAME,
  SRC_DOMAIN_HOST_ID,
  SWITCHOVER_TIMEOUT,
  UNKNOWN,
  GRACEFUL_SCHEDULE_REQUEST_ID;
  private static final String RCSID = "$Id$";
}
