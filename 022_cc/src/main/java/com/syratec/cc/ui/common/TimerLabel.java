package com.syratec.cc.ui.common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A label showing a running time (m:ss, or h:mm:ss from an hour on): the time since it started, or
 * the time left of a countdown. Near the end of a countdown (the alert time) it turns red; a task
 * may be triggered when a given number of seconds is left.
 */
public class TimerLabel extends JLabel {

    private static final Color ALERT_COLOR = Color.RED;

    private final Timer timer;
    private final Map<Integer, Runnable> triggers = new HashMap<Integer, Runnable>();
    private long start;
    private long length;
    private boolean countdown;
    /**
     * -1 means no alert.
     */
    private long alertTime = -1;
    private Color foreground;
    /**
     * Set only between alert(true) and alert(false); setForeground during an alert only records
     * the colour.
     */
    private boolean alerted;

    public TimerLabel() {
        super("0:00", SwingConstants.CENTER);
        // Ticks each second on the event thread.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tick();
            }
        });
    }

    /** Counts the time from now on. */
    public void startTimer() {
        startTimer(0, false);
    }

    /**
     * Starts the timer: counts down from the time (in milliseconds), or counts up starting at it.
     */
    public void startTimer(long time, boolean isCountdown) {
        timer.stop();
        start = System.currentTimeMillis();
        length = time;
        countdown = isCountdown;
        // Triggers set before this call are dropped, so call setTrigger after startTimer.
        triggers.clear();
        // Shows the first value at once, not a second later.
        tick();
        timer.start();
    }

    public void stopTimer() {
        stopTimer(false);
    }

    /** Stops the timer; reset, it shows nothing. */
    public void stopTimer(boolean reset) {
        timer.stop();
        triggers.clear();
        // Without reset, the last time and any alert colour stay shown.
        if (reset) {
            setText("");
            alert(false);
        }
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    /** From how many seconds left the countdown is shown as an alert. */
    public void setAlertTime(long seconds) {
        alertTime = seconds;
    }

    /** Runs the task (once) when the countdown reaches the seconds left. */
    public void setTrigger(int seconds, Runnable task) {
        // Keyed by second; a later task for the same second replaces this one.
        triggers.put(seconds, task);
    }

    @Override
    public void setForeground(Color color) {
        foreground = color;
        if (!alerted) {
            super.setForeground(color);
        }
    }

    private void alert(boolean on) {
        if (alerted != on) {
            alerted = on;
            super.setForeground(on ? ALERT_COLOR : foreground);
        }
    }

    /** The seconds shown now: left of the countdown, or gone by. */
    long seconds() {
        long elapsed = System.currentTimeMillis() - start;
        long value = countdown ? length - elapsed : length + elapsed;
        // A countdown rounds up, so 4500 ms left shows 0:05 and 0:00 appears only at the end.
        // Counting up rounds down. The value is never below 0.
        return Math.max(0, (value + (countdown ? 999 : 0)) / 1000);
    }

    private void tick() {
        long seconds = seconds();
        setText(format(seconds));
        if (countdown) {
            alert(alertTime >= 0 && seconds <= alertTime);
            // Removed as it runs, so it runs once. Only the trigger for the exact second shown
            // runs, so a second skipped by a late tick skips its trigger.
            Runnable task = triggers.remove((int) seconds);
            if (task != null) {
                task.run();
            }
            // A countdown stops at zero; counting up runs until stopTimer.
            if (seconds == 0) {
                timer.stop();
            }
        }
    }

    /** m:ss, or h:mm:ss from an hour on. */
    static String format(long seconds) {
        // 3725 seconds shows as 1:02:05, and 125 as 2:05.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, secs) : String.format("%d:%02d", minutes, secs);
    }
}
