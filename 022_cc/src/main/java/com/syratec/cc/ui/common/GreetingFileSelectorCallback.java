package com.syratec.cc.ui.common;

import java.awt.Component;
import java.io.File;

/** What the greeting file selector asks of its user and tells it. */
public interface GreetingFileSelectorCallback {

    /** The user chose the file (the selector shows progress until it is closed). */
    void fileSelected(File file, GreetingFileSelector selector);

    /**
     * Owner of the file chooser and of the progress window.
     */
    Component getParent();

    /**
     * Text of the progress window.
     */
    String getProgressMessage();
}
