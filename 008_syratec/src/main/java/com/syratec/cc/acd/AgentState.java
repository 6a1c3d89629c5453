/*
 * Activity states of an agent, from idle through ringing, on task and wrap-up, plus UNDEFINED.
 */
package com.syratec.cc.acd;

public enum AgentState {
  IDLE,
  RINGING,
  ON_TASK,
  WRAPUP,
  UNDEFINED,
}
