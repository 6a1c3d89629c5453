/*
 * Groups small ActionListeners that turn UI actions into calls on a BrowserController; each one
 * stores the controller passed to its constructor. Back, forward, reload and stop run on whatever
 * thread delivers the event. LoadURL is the only one that hands its work to another thread.
 */
package com.syratec.cc.ui.agent.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowserActionListeners {

    static class LoadURL implements ActionListener {
        private final BrowserController adaptee;

        LoadURL(BrowserController adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A new unnamed thread is started for each event, so the delivering thread returns at
            // once. Repeated events can therefore run several loads at the same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    adaptee.loadCurrentURLAsync();
                }
            }).start();
        }
    }

    static class GoBack implements ActionListener {
        private final BrowserController adaptee;

        GoBack(BrowserController adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.back();
        }
    }

    static class GoForward implements ActionListener {
        private final BrowserController adaptee;

        GoForward(BrowserController adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.forward();
        }
    }

    static class Reload implements ActionListener {
        private final BrowserController adaptee;

        Reload(BrowserController adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.reload();
        }
    }

    static class Stop implements ActionListener {
        private final BrowserController adaptee;

        Stop(BrowserController adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.stop();
        }
    }
}
