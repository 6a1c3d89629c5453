/*
 * Shows the preview countdown from a PreviewTimerManager in a read-only GMT minutes:seconds field,
 * refreshed by a one-second Swing Timer. The manager's started and stoppedOrDisabled callbacks
 * start and stop that timer, and each update paints the field red while time remains. Closing the
 * parent window detaches the listener and stops the timer.
 */
package com.syratec.cc.ui.agent.tcpa;

import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTimerListener;
import com.syratec.cc.ui.agent.model.PreviewTimerManager;
import com.syratec.ui.UIUtils;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;

public class PreviewTimerController {

    private final PreviewTimerManager manager;
    // field
    private final JFormattedTextField timeField;
    // timer
    private final Timer timer;

    private final PreviewTimeListenerImpl listener = new PreviewTimeListenerImpl();

    // Constructors

    public PreviewTimerController(Window parent, PreviewTimerManager manager) {
        this.manager = manager;
        // field
        timeField = UIUtils.createGmtDateTextField_MIN_SEC();
        timeField.setEditable(false);
        // update timer
        timer = new Timer(1000 /* delay in millis */, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        // initial value
        long time = manager.getTime();
        if (time > 0) {
            // Time is used modulo 1000 as a millisecond delay, so 4350 gives a first tick after
            // 350 ms, when the remaining time reaches a whole second.
            int initialDelay = (int) (time % 1000);
            start(initialDelay);
        }
        else {
            update();
        }
        // manager listener
        manager.addListener(listener);
        // dispose
        parent.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                PreviewTimerController.this.manager.removeListener(listener);
                timer.stop();
            }
        });
    }

    // Public

    public JTextField getTimerField() {
        return timeField;
    }

    // Private

    private void update() {
        long time = manager.getTime();
        timeField.setValue(UIUtils.getGmtDate(time));
        // Red while time remains; at zero or below, the look-and-feel's inactive field color.
        Color background = (time > 0) ? Color.RED : (Color) UIManager.get("TextField.inactiveBackground");
        timeField.setBackground(background);
    }

    private void start(int initialDelay) {
        timer.setInitialDelay(initialDelay);
        timer.start();
        update();
    }

    private void stop() {
        timer.stop();
        update();
    }

    // Inner Classes

    private class PreviewTimeListenerImpl implements PreviewTimerListener {

        // PreviewTimerListener

        public void started(PreviewTask previewTask, long timeout) {
            // A zero initial delay makes the first tick follow at once.
            start(0);
        }

        public void stoppedOrDisabled() {
            // stop() updates once more, so the field shows the manager's final value.
            stop();
        }

    } // PreviewTimeListenerImpl

}
