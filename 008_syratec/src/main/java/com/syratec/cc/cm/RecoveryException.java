/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package com.syratec.cc.cm;

public class RecoveryException extends Exception {
    public RecoveryException(String msg) {
        super(msg);
    }

}
