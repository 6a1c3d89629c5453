/*
 * Checked exception with a fixed message for a disposition naming both an IVR script and a prompt.
 */
package com.syratec.cc.interfaces;

public class BothIVRAndPromptAreSpecifiedInDispoException extends Exception {

    public BothIVRAndPromptAreSpecifiedInDispoException() {
        super("Both IVR script and prompt are specified in disposition");
    }
}
