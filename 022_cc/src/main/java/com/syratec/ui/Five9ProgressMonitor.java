/*
 * Shows a small progress window for work running elsewhere and lets that work learn whether the
 * user gave up. Every public setter passes its change to the Swing event thread through later(),
 * so a worker thread can drive the window. The two volatile flags are the only state read across
 * threads. The cancel button and the window's close box both go through cancel(), which sets
 * canceled and then closes; a worker polls isCanceled() and calls close() when it is done. Showing
 * is also deferred, and the deferred show checks both flags, so a monitor closed before its turn
 * on the event thread never appears.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A modeless window with a message, a note, a progress bar and a button that cancels (or, when
 * given another text, hides) it. It opens as soon as it is created; every method may be called
 * from any thread.
 */
public class Five9ProgressMonitor {

    private final JDialog dialog;
    private final JLabel noteLabel = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();
    /**
     * Set by cancel() on the event thread and read by the worker through isCanceled(); volatile so
     * the worker sees it without locking.
     */
    private volatile boolean canceled;
    /**
     * Set before close() queues the hiding, so a show still waiting in the queue sees it and
     * leaves the window hidden.
     */
    private volatile boolean closed;

    public Five9ProgressMonitor(Component parent, Object message, String note, int min, int max) {
        this(parent, message, note, min, max, com.syratec.constants.client.UIConstants.UI_CANCEL);
    }

    public Five9ProgressMonitor(Component parent, Object message, String note, int min, int max, String cancelText) {
        this(parent, message, note, min, max, cancelText, false);
    }

    /**
     * A modal monitor blocks its parent window while open; it is shown by a later event so that
     * the creating code goes on (and can close it) without waiting for it.
     */
    public Five9ProgressMonitor(Component parent, Object message, String note, int min, int max, String cancelText,
            boolean modal) {
        dialog = new JDialog(UIUtils.getWindowForComponent(parent), com.syratec.constants.client.UIConstants.UI_MESSAGE);
        if (modal) {
            dialog.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        }
        // The close box must not just hide the window: the listener below turns it into a cancel,
        // which the worker can see.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        bar.setMinimum(min);
        bar.setMaximum(max);
        if (note != null) {
            noteLabel.setText(note);
        }
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel texts = new JPanel(new BorderLayout(0, 3));
        texts.add(new JLabel(message == null ? "" : message.toString()), BorderLayout.NORTH);
        texts.add(noteLabel, BorderLayout.SOUTH);
        panel.add(texts, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        JButton button = new JButton(cancelText);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(button);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        dialog.pack();
        // Keeps the window at least 320 pixels wide: a packed width of 250 becomes 320, while one
        // of 400 stays 400.
        dialog.setSize(Math.max(dialog.getWidth(), 320), dialog.getHeight());
        dialog.setLocationRelativeTo(parent);
        Runnable show = new Runnable() {
            public void run() {
                if (!canceled && !closed) {
                    dialog.setVisible(true);
                }
            }
        };
        // A modal dialog's setVisible(true) blocks until the dialog is closed, so it is always
        // queued, even on the event thread, and the constructor returns first; a modeless one is
        // shown at once when already on the event thread.
        if (modal) {
            SwingUtilities.invokeLater(show);
        } else {
            later(show);
        }
    }

    private void cancel() {
        canceled = true;
        close();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void close() {
        closed = true;
        later(new Runnable() {
            public void run() {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
    }

    public void setProgress(final int value) {
        later(new Runnable() {
            public void run() {
                bar.setValue(value);
            }
        });
    }

    /**
     * Reads the minimum on the calling thread, so a setMinimum that is still queued is not yet
     * seen here.
     */
    public void resetProgress() {
        setProgress(bar.getMinimum());
    }

    public void setMinimum(final int value) {
        later(new Runnable() {
            public void run() {
                bar.setMinimum(value);
            }
        });
    }

    public void setMaximum(final int value) {
        later(new Runnable() {
            public void run() {
                bar.setMaximum(value);
            }
        });
    }

    public void setIndeterminate(final boolean value) {
        later(new Runnable() {
            public void run() {
                bar.setIndeterminate(value);
            }
        });
    }

    public void setNote(final String note) {
        later(new Runnable() {
            public void run() {
                // Null or empty becomes a single space, as in the initial label, so the note line
                // keeps its height instead of collapsing.
                noteLabel.setText(note == null || note.isEmpty() ? " " : note);
            }
        });
    }

    /**
     * Runs the task at once on the event thread and queues it otherwise; tasks queued from one
     * thread run in the order they were given.
     */
    private static void later(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
