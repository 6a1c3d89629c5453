/*
 * Reusable task that plays one sound file through a Java Media Framework player and blocks until
 * playback ends. create loads the file only to check that it has content, falls back to
 * AlarmManager's default sound file when it does not, and builds a player. The task's body starts
 * the player and waits on a latch that the player's end-of-media or stop event releases. run uses
 * runAndReset so a fixed-rate schedule can run one instance repeatedly, and cancelling the task
 * stops and frees the player.
 */
package com.syratec.cc.ui.supervisor.alert;

import com.syratec.util.FileUtils;
import com.syratec.util.Logger;
import com.syratec.util.Reference;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import javax.media.Controller;
import javax.media.ControllerAdapter;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.StopEvent;
import javax.media.Time;

class AlarmTimerTask extends FutureTask<Void> {

    private static final Logger LOG = new Logger(AlarmTimerTask.class);

    private final Player player;

    public static AlarmTimerTask create(String fileName) {
        // The bytes are used only to test that the file is readable and not empty.
        byte[] bytes = getBytes(fileName);
        if (bytes.length == 0) {
            LOG.warn("Could not load file " + fileName + " to play sound alarm. Going to use default sound alarm.");
            fileName = AlarmManager.defaultSoundAlarmFileName;
        }
        File file = new File(fileName);
        Player player = null;
        try {
            // Failures are logged and leave the player null, and a task without a player does
            // nothing when run.
            player = Manager.createPlayer(new MediaLocator(file.toURI().toURL()));
        } catch (NoPlayerException e) {
            LOG.warn("", e);
        } catch (MalformedURLException e) {
            LOG.warn("", e);
        } catch (IOException e) {
            LOG.warn("", e);
        }
        // The latch reference starts empty, and every run installs a fresh latch because a
        // CountDownLatch cannot be reset.
        return new AlarmTimerTask(player, new Reference<CountDownLatch>(null));
    }

    private AlarmTimerTask(final Player player, final Reference<CountDownLatch> latchRef) {
        super(new Runnable() {

            public void run() {
                LOG.entering("AlarmTimerTask.call", player);
                try {
                    // Skips the run while the player is already started, so a sound still playing
                    // is not restarted.
                    if (player != null && player.getState() != Controller.Started) {
                        LOG.debug("player state: " + player.getState() + "; going to start player");
                        // The latch is set before start so that the end or stop event of this play
                        // counts it down.
                        latchRef.set(new CountDownLatch(1));
                        player.start();
                        LOG.debug("waiting for end of media");
                        // Blocks the executor thread until playback ends, so on a single-thread
                        // scheduler other sounds wait their turn.
                        latchRef.get().await();
                    }
                } catch (Throwable t) {
                    LOG.warn("", t);
                }
                LOG.exiting("AlarmTimerTask.call");
            }
        }, null);
        this.player = player;
        if (player != null) {
            player.addControllerListener(new ControllerAdapter() {
                public void endOfMedia(EndOfMediaEvent e) {
                    LOG.debug("jmf player sent end of media event");
                    try {
                        Controller controller = (Controller) e.getSource();
                        controller.stop();
                        // Rewinding to zero lets the next run replay from the start, and
                        // deallocate releases the player's resources between plays.
                        controller.setMediaTime(new Time(0));
                        controller.deallocate();
                    } catch (Throwable t) {
                        LOG.warn("", t);
                    } finally {
                        // Counting down in finally wakes the waiting run even if stopping or
                        // rewinding throws.
                        if (latchRef.get() != null) {
                            latchRef.get().countDown();
                        }
                    }
                }

                public void stop(StopEvent e) {
                    LOG.debug("jmf player sent stop event");
                    // A stop event, including one caused by done calling player.stop, also
                    // releases a waiting run.
                    if (latchRef.get() != null) {
                        latchRef.get().countDown();
                    }
                }
            });
        }
    }

    public void run() {
        // runAndReset leaves the future uncompleted so it can run again, so done is reached only
        // through cancellation.
        runAndReset();
    }

    /**
     * A null name or a missing or empty file gives the shared empty array, which create treats as
     * a request for the default sound.
     */
    private static byte[] getBytes(String alarmFile) {
        if (alarmFile == null)
            return EMPTY;
        byte[] bytes = FileUtils.loadFile(alarmFile);
        if (bytes == null || bytes.length == 0)
            return EMPTY;
        return bytes;
    }

    @Override
    public void done() {
        LOG.entering("done");
        // FutureTask calls done when the task is cancelled, and only then is the player stopped
        // and freed.
        if (player != null && isCancelled()) {
            LOG.debug("cancelling playing");
            player.stop();
            player.deallocate();
        }
    }

    private static final byte[] EMPTY = new byte[0];

}
