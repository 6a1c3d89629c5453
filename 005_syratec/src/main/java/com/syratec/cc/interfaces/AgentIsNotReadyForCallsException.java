/*
 * Checked exception with only the implicit no-argument constructor, so its message is null.
 */
package com.syratec.cc.interfaces;

public class AgentIsNotReadyForCallsException extends Exception {
}
