/*
 * Swing panel that hosts an AudioPlayer and forwards each call to it. When isWebswing holds it
 * uses SampledAudioPlayer, otherwise JmfAudioPlayer. It passes its own replay() as the supplier,
 * so a subclass overriding replay() can veto the Play button.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JPanel;

public class Player extends JPanel {

    private final AudioPlayer player;

    public Player() {
        this(false);
    }

    public Player(boolean playWithoutClip) {
        player = createPlayer(playWithoutClip, this::replay);
        setLayout(new BorderLayout());
        add(player.getUI());
    }

    private static AudioPlayer createPlayer(boolean playWithoutClip, BooleanSupplier replay) {
        if (Platform.isWebswing()) {
            return new SampledAudioPlayer(replay);
        } else {
            return new JmfAudioPlayer(playWithoutClip, replay);
        }
    }

    public void reset() {
        player.reset();
    }

    public void load(File file) throws AudioPlayerException {
        player.load(file);
    }

    public void load(File file, boolean start) throws AudioPlayerException {
        player.load(file, start);
    }

    @Override
    public void setEnabled(boolean value) {
        // Only the delegate is enabled or disabled; this panel's own enabled flag is left as it
        // was.
        player.setEnabled(value);
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    protected boolean replay() {
        return true;
    }

}
