/*
 * Contract for an audio player that owns its Swing control panel: load a file, optionally
 * autostart it, then play, pause, stop or reset it.
 */
package com.syratec.ui;

import java.io.File;

import javax.swing.JPanel;

public interface AudioPlayer {

    void reset();

    void load(File file) throws AudioPlayerException;

    void load(File file, boolean start) throws AudioPlayerException;

    void setEnabled(boolean value);

    void play();

    void pause();

    void stop();

    JPanel getUI();

}
