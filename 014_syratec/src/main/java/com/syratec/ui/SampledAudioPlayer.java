/*
 * Plays an audio file through a javax.sound Clip that holds the whole decoded file, with a control
 * panel of a slider and play, pause and stop buttons. load opens the file into a fresh clip and
 * remembers the file. pause only stops the clip and keeps its position, while stop closes and
 * drops it, so the next play reopens the remembered file from the start. play rewinds a clip that
 * has reached its end before starting it again.
 */
package com.syratec.ui;

import com.syratec.util.Logger;

import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class SampledAudioPlayer implements AudioPlayer {

    private static final Logger LOG = new Logger(SampledAudioPlayer.class);

    /**
     * Null when nothing is open: after stop, reset or a failed load.
     */
    private Clip   clip;
    /**
     * Last file that loaded successfully; reset and stop keep it so play can reopen it.
     */
    private File   file;
    private JPanel ui;

    private final BooleanSupplier replay;

    public SampledAudioPlayer(BooleanSupplier replay) {
        this.replay = replay;
        createUI();
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#reset()
     */
    @Override
    public void reset() {
        LOG.entering("reset");
        if (clip != null) {
            clip.stop();
            clip.close();
            clip = null;
        }
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#load(java.io.File)
     */
    @Override
    public void load(File file) throws AudioPlayerException {
        load(file, true);
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#load(java.io.File, boolean)
     */
    @Override
    public void load(File file, boolean start) throws AudioPlayerException {
        LOG.entering("load", file, start);
        reset();
        LOG.info("AudioSystem.getMixerInfo(): " + Arrays.toString(AudioSystem.getMixerInfo()));
        boolean opened = false;
        try {
            clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(file));
            // Without start the clip stays open at frame 0 until play().
            if (start) {
                clip.start();
            }
            opened = true;
            this.file = file;
        } catch (LineUnavailableException | UnsupportedAudioFileException | IOException e) {
            throw new AudioPlayerException("Failed to initialize audio player", e);
        } finally {
            // On failure clip is cleared so later calls see nothing loaded, while file keeps its
            // previous value.
            if (!opened) {
                LOG.debug("media file fails to open");
                clip = null;
            }
        }

    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#play()
     */
    @Override
    public void play() {
        if (clip != null) {
            // A clip left at its last frame is moved back to frame 0, so Play after the end starts
            // over.
            if (clip.getFramePosition() >= clip.getFrameLength()) {
                clip.setFramePosition(0);
            }
            clip.start();
        } else {
            // After stop the clip is gone, so a fresh one is opened from the remembered file;
            // errors are only logged because play() declares none.
            if (file != null) {
                try {
                    clip = AudioSystem.getClip();
                    clip.open(AudioSystem.getAudioInputStream(file));
                    clip.start();
                } catch (LineUnavailableException | IOException | UnsupportedAudioFileException e) {
                    LOG.debug("Failed to open audio file", e);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#pause()
     */
    @Override
    public void pause() {
        if (clip != null) {
            clip.stop();
        }
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#stop()
     */
    @Override
    public void stop() {
        if (clip != null) {
            // Closing rather than stopping releases the clip and loses the position; play() then
            // reopens the file from the start.
            clip.close();
            clip = null;

        }
    }

    protected boolean replay() {
        return replay.getAsBoolean();
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean value) {
        // Delegates to UIUtils.enableWithChildren instead of enabling the panel alone.
        UIUtils.enableWithChildren(ui, value);
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#getUI()
     */
    @Override
    public JPanel getUI() {
        return ui;
    }

    private void createUI() {
        ui = new JPanel();
        ui.setLayout(new BoxLayout(ui, BoxLayout.PAGE_AXIS));

        JSlider slPosition = new JSlider();
        ui.add(slPosition);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 7, 2));
        JButton btPlay = new JButton(Strings.ACTION_PLAY);
        btPlay.addActionListener(e -> {
            // The replay supplier can veto the click; false leaves playback unchanged.
            if (replay()) {
                play();
            }
        });

        panel.add(btPlay);

        JButton btPause = new JButton(Strings.ACTION_PAUSE);
        btPause.addActionListener(e -> pause());
        panel.add(btPause);

        JButton btStop = new JButton(Strings.ACTION_STOP);
        btStop.addActionListener(e -> stop());
        panel.add(btStop);

        ui.add(panel);

    }

}
