/*
 * Eight outbound status constants: IDLE and seven naming waiting, blocked or restricted dialing
 * conditions.
 */
package com.syratec.cc.campaign.interfaces.outbound;

public enum OutboundStatus {
  IDLE,
  WAITING_FOR_NUMBERS,

  WAITING_FOR_AGENTS,
  DIALING_BLOCKED,
  INSUFFICIENT_CALL_RESOURCES,
  NO_AVAILABLE_LINES,
  NOT_IN_CALLS_ALLOWED_INTERVAL,
  DIALING_RESTRICTED
}
