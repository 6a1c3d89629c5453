/*
 * Runs as a task that shows a file chooser limited to .wav files over the callback's parent
 * component. When the user approves a file, it opens a progress monitor and hands the file,
 * together with itself, to the callback. The callback later calls closeProgressMonitor to close
 * the monitor. If the chooser is cancelled, run returns with no monitor and no callback.
 */
package com.syratec.cc.ui.common;

import com.syratec.ui.Five9ProgressMonitor;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Lets the user choose a sound file for the greeting, and shows progress while it is taken. */
public class GreetingFileSelector implements Runnable {

    private final GreetingFileSelectorCallback callback;
    private Five9ProgressMonitor progressMonitor;

    public GreetingFileSelector(GreetingFileSelectorCallback callback) {
        this.callback = callback;
    }

    public void run() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("WAV", "wav"));
        if (chooser.showOpenDialog(callback.getParent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // The monitor is created before fileSelected, so it already exists when the callback
        // starts its work; its range is 0 to 100.
        progressMonitor = new Five9ProgressMonitor(callback.getParent(), callback.getProgressMessage(), null, 0, 100);
        callback.fileSelected(file, this);
    }

    public void closeProgressMonitor() {
        // Clearing the field makes a second call do nothing, and so does a call before any file
        // was chosen.
        if (progressMonitor != null) {
            progressMonitor.close();
            progressMonitor = null;
        }
    }
}
