/*
 * Drives a small progress dialog from any thread: each setter wraps its Swing call in a Runnable
 * and runs it at once on the event dispatch thread or queues it with invokeLater from any other
 * thread. Neither the Cancel button nor the close box hides the window; both only notify the
 * listener, so the dialog stays up until close() is called. show() and close() take the same path,
 * except that a modal show on the event thread runs directly and blocks there.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress window with a Cancel button; cancelling (by the button or the close box) is passed to
 * the listener, which closes the window when the work stops. Any thread may call its methods.
 */
public class ProgressController {

    /** Told when the user cancels. */
    public interface Listener {
        void cancelled(ProgressController controller);
    }

    private final JDialog dialog;
    private final JLabel message = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();

    public ProgressController(Component parent, final Listener listener) {
        dialog = new JDialog(UIUtils.getWindowForComponent(parent), com.syratec.constants.client.UIConstants.UI_MESSAGE);
        // Without this the close box would hide the window; here windowClosing below turns the
        // click into a cancel, and the listener decides when to call close().
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(message, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        JButton cancel = new JButton(com.syratec.constants.client.UIConstants.UI_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.cancelled(ProgressController.this);
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                listener.cancelled(ProgressController.this);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(cancel);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        // The size is fixed, so a longer message set on the label later does not resize the
        // window.
        dialog.setSize(360, 140);
        dialog.setLocationRelativeTo(parent);
    }

    /** Sets the message: the format with the argument (such as "Uploading {0}" and a file name). */
    public void setProgressMessage(final String format, final String argument) {
        later(new Runnable() {
            public void run() {
                message.setText(MessageFormat.format(format, argument));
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

    public void setMaximum(final int value) {
        later(new Runnable() {
            public void run() {
                bar.setMaximum(value);
            }
        });
    }

    public void setValue(final int value) {
        later(new Runnable() {
            public void run() {
                bar.setValue(value);
            }
        });
    }

    /** Shows the window; a modal one blocks until it is closed. */
    public void show(final boolean modal) {
        Runnable show = new Runnable() {
            public void run() {
                dialog.setModal(modal);
                dialog.setVisible(true);
            }
        };
        // A modal show on the event thread runs at once, so setVisible(true) blocks that caller
        // until the dialog closes; from any other thread it is queued and the caller returns
        // immediately.
        if (modal && SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            later(show);
        }
    }

    public void close() {
        later(new Runnable() {
            public void run() {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
    }

    /**
     * Runs directly on the event dispatch thread; from another thread it is queued, so updates
     * keep their call order but may happen after this method returns.
     */
    private static void later(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
