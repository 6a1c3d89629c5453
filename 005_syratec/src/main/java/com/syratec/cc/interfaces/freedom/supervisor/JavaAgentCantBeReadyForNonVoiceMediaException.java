/*
 * Checked exception declared by setAgentPresence; it has no fields or message.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public class JavaAgentCantBeReadyForNonVoiceMediaException extends Exception {
}
