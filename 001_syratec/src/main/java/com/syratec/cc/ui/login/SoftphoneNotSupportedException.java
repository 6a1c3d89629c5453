package com.syratec.cc.ui.login;

/** The softphone cannot run on this computer (its platform or architecture). */
public class SoftphoneNotSupportedException extends Exception {

    public SoftphoneNotSupportedException() {
        // The message is fixed English text and is not read from a bundle.
        super("The softphone is not supported on this platform");
    }
}
