/*
 * A non-modal player window that shows load progress through setProgress. Its play, pause and stop
 * buttons stay disabled until setAudioFile opens a Clip on the loaded file. The buttons act on
 * that clip directly. enablePlayer lets the owner turn them off whatever the clip's state, and
 * dispose releases the clip. The owner feeds it progress, then the file, and may disable playing
 * at any time.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.AudioFile;
import com.syratec.ui.EscapeDialog;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/** Plays an audio file to the agent: shows its loading, then lets the agent play, pause and stop it. */
public class PlayAudioFileDialog extends EscapeDialog {

    private static final Logger LOG = new Logger(PlayAudioFileDialog.class);

    private final JProgressBar progress = new JProgressBar(0, 100);
    private final JButton play = new JButton("\u25b6");
    private final JButton pause = new JButton("||");
    private final JButton stop = new JButton("\u25a0");
    /**
     * Null until setAudioFile succeeds, and null again after a failed load or dispose. Every
     * button handler and updateButtons check for it.
     */
    private Clip clip;
    /**
     * Separate from clip readiness: the buttons are enabled only when a clip exists and this is
     * true.
     */
    private boolean playerEnabled = true;

    public PlayAudioFileDialog(Frame parent, AudioFile file, Action cancelAction) {
        super(parent, file.getName());
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel content = new JPanel(new BorderLayout(7, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        // The label shows the name and the duration as m:ss; for example, a 75,000 ms file reads
        // "name (1:15)".
        content.add(new JLabel(Utils.audioFileNameAndDuration(file.getName(), file.getDuration())), BorderLayout.NORTH);
        progress.setStringPainted(true);
        content.add(progress, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(play);
        buttons.add(pause);
        buttons.add(stop);
        buttons.add(new JButton(cancelAction));
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        play.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (clip != null) {
                    // A clip that has played to its end stays there. Rewinding first makes play
                    // start over instead of doing nothing.
                    if (clip.getFramePosition() >= clip.getFrameLength()) {
                        clip.setFramePosition(0);
                    }
                    clip.start();
                }
            }
        });
        pause.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pausePlayer();
            }
        });
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (clip != null) {
                    // Unlike pause, stop rewinds to the first frame, so the next play starts from
                    // the beginning.
                    clip.stop();
                    clip.setFramePosition(0);
                }
            }
        });
        updateButtons();
        pack();
        setLocationRelativeTo(parent);
    }

    /** How much of the file is loaded (0 to 1). */
    public void setProgress(double value) {
        // Scales a 0 to 1 fraction to the bar's 0 to 100 range; for example, 0.456 becomes 46.
        progress.setValue((int) Math.round(value * 100));
    }

    /** The file is loaded: it can be played. */
    public void setAudioFile(File file) {
        try {
            // Any failure here, such as an unsupported format, an I/O error or no free audio line,
            // ends in the catch below.
            AudioInputStream stream = AudioSystem.getAudioInputStream(file);
            clip = AudioSystem.getClip();
            clip.open(stream);
            progress.setValue(100);
        } catch (Exception e) {
            LOG.error("cannot play " + file, e);
            // String painting is on, so the bar shows the error text in place of a percentage.
            progress.setString(e.getMessage());
            // Cleared so the buttons stay disabled after a failed load.
            clip = null;
        }
        updateButtons();
    }

    public void enablePlayer(boolean enabled) {
        playerEnabled = enabled;
        updateButtons();
    }

    public void pausePlayer() {
        if (clip != null) {
            clip.stop();
        }
    }

    private void updateButtons() {
        boolean ready = clip != null && playerEnabled;
        play.setEnabled(ready);
        pause.setEnabled(ready);
        stop.setEnabled(ready);
    }

    @Override
    public void dispose() {
        // Releases the audio line held by the open clip before the window goes away.
        if (clip != null) {
            clip.close();
            clip = null;
        }
        super.dispose();
    }
}
