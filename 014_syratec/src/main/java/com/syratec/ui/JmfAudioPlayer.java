/*
 * Plays one media file through a JMF player and mirrors it in a Swing panel with a position slider
 * and play, pause and stop buttons. load closes any earlier player, then creates and realizes a
 * new one. A ControllerListener then prefetches it, sizes the slider and, if autostart was asked
 * for, starts it. A 100 ms Swing timer copies the media time into the slider, while user moves of
 * the slider seek the media; the internalChange flag keeps those two paths from feeding each
 * other. Each state change ends in enableControls, which derives each control's enabled state from
 * the player and the panel.
 */
package com.syratec.ui;

import com.syratec.util.Logger;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JmfAudioPlayer implements AudioPlayer {
    
    private static final Logger LOG = new Logger(JmfAudioPlayer.class);

    /**
     * Divisor from media nanoseconds to slider units, so one unit is 10 ms: 2.5 s = 2,500,000,000
     * ns gives slider value 250.
     */
    private static final long GRANULARITY = 10000000;

    private JPanel   ui;
    private JSlider  slPosition;
    private JButton  btPlay;
    private JButton  btPause;
    private JButton  btStop;
    /**
     * True while code itself moves the slider, so the change listener does not turn that move into
     * a seek.
     */
    private boolean  internalChange;
    private Timer    timer;
    private javax.media.Player player;
    /**
     * Start request from the last load, read by the listener when prefetching completes.
     */
    private boolean  autoStart = false;
    
    /**
     * When true, the Play button stays enabled even with no media loaded, as long as the panel is
     * enabled.
     */
    private final boolean playWithoutClip;
    private final BooleanSupplier replay;
    
    public JmfAudioPlayer(boolean playWithoutClip, BooleanSupplier replay) {
        LOG.entering("<init>", playWithoutClip);
        this.playWithoutClip = playWithoutClip;
        this.replay = replay;
        // createUI must run first, since enableControls dereferences the slider and buttons it
        // creates.
        createUI();
        enableControls();
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#reset()
     */
    @Override
    public void reset() {
        LOG.entering("reset");
        // The timer stops before the player closes so no tick reads a closed player; nulling the
        // field also makes later events from this player fail the listener's identity check.
        if (player != null) {
            timer.stop();
            player.stop();
            player.close();
            player = null;
        }
        // With player null this disables the slider, Pause and Stop, and also Play unless
        // playWithoutClip applies.
        enableControls();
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
        // Closes any earlier player first, so at most one is open at a time.
        reset();
        boolean opened = false;
        try {
            player = Manager.createPlayer(new MediaLocator(file.toURI().toURL()));
            // The listener keeps this exact player so its events can be told apart from those of a
            // later load.
            player.addControllerListener(new ListenerImpl(player));
            // realize returns before realization is done; the rest of the setup continues in the
            // RealizeCompleteEvent handler.
            player.realize();
            autoStart = start;
            opened = true;
        } catch (NoPlayerException | IOException e) {
            throw new AudioPlayerException("Failed to initialize audio player",e);
        }
        finally {
            // On failure the field is cleared so the panel shows no media; the exception still
            // propagates, so the steps after this block run only on success.
            if (!opened) {
                LOG.debug("media file fails to open");
                player = null;
            }
            enableControls();
        }

        updatePosition();
        enableControls();
        if (start) {
            // Without autostart the timer waits for play(), since the position cannot move until
            // then.
            timer.start();
        }
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean value) {
        // Swing's setEnabled does not cascade to child components, so enableControls applies the
        // panel state to each control.
        ui.setEnabled(value);
        enableControls();
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#play()
     */
    @Override
    public void play() {
        LOG.entering("play");
        if (player != null) {
            player.start();
            timer.start();
            updatePosition();
            enableControls();
        }
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#pause()
     */
    @Override
    public void pause() {
        LOG.entering("pause");
        if (player != null) {
            // Pause is stop without rewind: playback halts and the position stays where it is.
            stop(false);
        }
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#stop()
     */
    @Override
    public void stop() {
        LOG.entering("stop");
        if (player != null) {
            stop(true);
        }
    }

    protected boolean replay() {
        // Asked by the Play button before it calls play(); false makes the click do nothing.
        return replay.getAsBoolean();
    }
    
    private void updatePosition() {
        if (player != null) {
            internalChange = true;
            // Skipped while the user drags the slider, so a timer tick does not jump the knob back
            // under the mouse.
            if (!slPosition.getValueIsAdjusting()) {
                // Media nanoseconds to slider units, e.g. 12,340,000,000 ns / GRANULARITY = 1234.
                int position = (int)(player.getMediaNanoseconds() / GRANULARITY);
                LOG.trace("position = " + position);
                slPosition.setValue(position);
            }
            internalChange = false;
        }
    }
    
    private void createUI() {
        ui = new JPanel();
        ui.setLayout(new BoxLayout(ui, BoxLayout.PAGE_AXIS));
        slPosition = new JSlider();
        slPosition.getModel().addChangeListener(new ChangeListener() {

            /* (non-Javadoc)
             * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
             */
            @Override
            public void stateChanged(ChangeEvent e) {
                // Only user moves seek: the slider value times GRANULARITY gives nanoseconds
                // again, e.g. 250 becomes 2,500,000,000 ns (2.5 s).
                if (!internalChange) {
                    if (player != null) {
                        player.setMediaTime(new Time(slPosition.getValue() * GRANULARITY));
                    }
                }
            }
        });
        // Fires every 100 ms on the Swing event thread and stops itself once no player is loaded.
        timer = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updatePosition();
                if (player == null) {
                    LOG.trace("timer stopped");
                    timer.stop();
                }
            }
        });
        
        ui.add(slPosition);
        
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 7, 2));
        btPlay = new JButton(Strings.ACTION_PLAY);
        btPlay.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no player loaded play() does nothing, so the click then only consults
                // replay().
                if (replay()) {
                    play();
                }
            }
        });
        
        panel.add(btPlay);
        
        btPause = new JButton(Strings.ACTION_PAUSE);
        btPause.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                pause();
            }
        });
        panel.add(btPause);
        
        btStop = new JButton(Strings.ACTION_STOP);
        btStop.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (player != null) {
                    // Stop rewinds to the start, unlike Pause.
                    stop(true);
                }
            }
        });
        panel.add(btStop);
        
        ui.add(panel);
        
    }

    /* (non-Javadoc)
     * @see com.syratec.ui.AudioPlayer#getUI()
     */
    @Override
    public JPanel getUI() {
        return ui;
    }

    /**
     * Shared by pause and stop, whose callers ensure player is non-null. Rewinding sets media time
     * 0, and updatePosition then moves the slider to 0 without triggering a seek.
     */
    private void stop(boolean rewind) {
        LOG.entering("stop", rewind);
        player.stop();
        timer.stop();
        if (rewind) {
            player.setMediaTime(new Time(0L));
        }
        updatePosition();
        enableControls();
    }

    private void enableControls() {
        // Needs both a loaded player and an enabled panel; it also guards the getState calls below
        // against a null player.
        boolean enabled = (player != null) && ui.isEnabled();
        slPosition.setEnabled(enabled);
        // && binds tighter than ||, so with no player Play is enabled only when playWithoutClip is
        // set and the panel is enabled.
        btPlay.setEnabled(enabled || playWithoutClip && ui.isEnabled());
        // The Prefetched state and above means prefetched or started, so pause and stop only
        // enable once the media is ready to play.
        btPause.setEnabled(enabled && player.getState() >= javax.media.Player.Prefetched);
        btStop.setEnabled(enabled && player.getState() >= javax.media.Player.Prefetched);
    }

    /**
     * Receives JMF controller events and handles them later through invokeLater, so the slider and
     * buttons are updated on the Swing event thread.
     */
    private class ListenerImpl implements ControllerListener {
        
        private final javax.media.Player player;
        
        public ListenerImpl(javax.media.Player player) {
            this.player = player;
        }

        /* (non-Javadoc)
         * @see javax.media.ControllerListener#controllerUpdate(javax.media.ControllerEvent)
         */
        @Override
        public void controllerUpdate(final ControllerEvent event) {
            LOG.entering("controllerUpdate", event);
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (event instanceof RealizeCompleteEvent) {
                        // A realized player goes straight on to prefetch; the
                        // PrefetchCompleteEvent branch then decides on autostart.
                        player.prefetch();
                        LOG.debug("Duration: " + player.getDuration().getNanoseconds());
                        internalChange = true;
                        // The slider range covers the whole media, so a 90 s duration gives
                        // maximum 9000; internalChange keeps a value clamped by the new maximum
                        // from becoming a seek.
                        slPosition.setMaximum((int)(player.getDuration().getNanoseconds() / GRANULARITY));
                        internalChange = false;
                    }
                    else if (event instanceof PrefetchCompleteEvent) {
                        if (autoStart) {
                            player.start();
                        }
                    }
                    else if (event instanceof EndOfMediaEvent) {
                        // Events from an older player that a later load or reset has replaced are
                        // ignored.
                        if (player == JmfAudioPlayer.this.player) {
                            stop(true);
                        }
                    }
                    
                    // Runs after each event, so Pause and Stop come on once the state reaches
                    // Prefetched.
                    enableControls();
                }
                
            });
        }
        
    }

}
