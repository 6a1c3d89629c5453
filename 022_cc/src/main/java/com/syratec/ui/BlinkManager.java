/*
 * A single Swing Timer flips a shared on flag at each tick and passes it to every registered
 * highlighter in insertion order, so all of them show the same phase. add() starts the timer with
 * the first highlighter. remove() switches the removed one off; when the set becomes empty it
 * stops the timer and resets the flag, so the next start begins by switching on.
 */
package com.syratec.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Timer;

/**
 * Blinks its highlighters together: every delay they are switched on or off. A removed
 * highlighter is left off. Used on the event thread.
 */
public class BlinkManager {

    private final Set<Highlighter> highlighters = new LinkedHashSet<Highlighter>();
    private final Timer timer;
    private boolean on;

    public BlinkManager(int delay) {
        timer = new Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                on = !on;
                for (Highlighter highlighter : highlighters) {
                    highlighter.highlight(on);
                }
            }
        });
    }

    public void add(Highlighter highlighter) {
        // Set.add returns false for a highlighter already present, so adding it twice neither
        // registers it again nor restarts the timer.
        if (highlighter != null && highlighters.add(highlighter) && !timer.isRunning()) {
            timer.start();
        }
    }

    public void remove(Highlighter highlighter) {
        if (highlighter != null && highlighters.remove(highlighter)) {
            highlighter.highlight(false);
            if (highlighters.isEmpty()) {
                timer.stop();
                on = false;
            }
        }
    }
}
