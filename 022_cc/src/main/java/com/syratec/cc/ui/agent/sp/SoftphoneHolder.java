package com.syratec.cc.ui.agent.sp;

/** The one softphone of the desktop. */
public final class SoftphoneHolder {

    /**
     * Created once when the class is initialised, which the JVM does only once, so every caller
     * gets the same softphone.
     */
    private static final Softphone INSTANCE = new Softphone();

    private SoftphoneHolder() {
    }

    public static Softphone getInstance() {
        return INSTANCE;
    }
}
