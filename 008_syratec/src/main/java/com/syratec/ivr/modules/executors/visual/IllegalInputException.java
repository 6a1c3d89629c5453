/*
 * Checked exception for unexpected visual input; the skill-transfer flow retries when it occurs.
 */
package com.syratec.ivr.modules.executors.visual;

public class IllegalInputException extends Exception {

    public IllegalInputException(String msg) {
        super(msg);
    }
}
