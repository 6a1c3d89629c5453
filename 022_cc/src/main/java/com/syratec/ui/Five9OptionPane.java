/*
 * Builds a JOptionPane, wraps it in a dialog through createDialog, and most helpers run that work
 * through runOnEdt, waiting only for modal dialogs. A modal call reads the answer after setVisible
 * returns; a modeless call returns CLOSED_OPTION at once. answer() turns the pane's value into an
 * option index or a JOptionPane code. The singletons map holds the open modeless dialog of each
 * key. DialogController keeps its dialog and pane in volatile fields so that closeDialog, called
 * from another thread, can end a showDialog that is waiting.
 */
package com.syratec.ui;

import com.syratec.constants.client.UIConstants;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message, warning, confirmation and option dialogs. Unlike JOptionPane a dialog may be shown
 * modeless (the call then returns at once, with no answer) and centred on the screen on top of
 * other windows. Dialogs are always shown on the event thread; a modal one asked for from another
 * thread waits there for the answer.
 */
public final class Five9OptionPane {

    /** The buttons of a confirmation dialog; NULL is the answer when the dialog is closed. */
    public enum Button {
        YES(UIConstants.BUTTON_YES),
        YES_TO_ALL(UIConstants.BUTTON_YESTOALL_STRING),
        NO(UIConstants.BUTTON_NO),
        CANCEL(UIConstants.BUTTON_CANCEL),
        RELOAD_CONTACT_RECORD(Strings.ACTION_RELOAD_CONTACT_RECORD),
        NULL(null);

        private final String text;

        Button(String text) {
            this.text = text;
        }

        /**
         * JOptionPane labels option objects that are not components with their toString, so this
         * text is the button's caption.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    public static final Button[] YES_NO = {Button.YES, Button.NO};
    public static final Button[] YES_YESTOALL_NO_CANCEL = {Button.YES, Button.YES_TO_ALL, Button.NO, Button.CANCEL};

    /**
     * Maps a key to its open modeless dialog. It is read and written only inside the showSingleton
     * runnable and its windowClosed listener, both on the event thread.
     */
    private static final Map<Object, JDialog> singletons = new HashMap<Object, JDialog>();

    private Five9OptionPane() {
    }

    // ---------------------------------------------------------------- messages

    public static void showMessageDialog(Component parent, Object message) {
        // Without a flag, the message is modeless.
        showMessageDialog(parent, message, false);
    }

    public static void showMessageDialog(Component parent, Object message, boolean modal) {
        showOptionDialog(parent, message, UIConstants.UI_MESSAGE, JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, null, null, modal, false);
    }

    /**
     * MessageFormat rules apply: "Saved {0} rows" with 3 gives "Saved 3 rows", and a literal
     * single quote must be doubled.
     */
    public static void showMessageDialogFmt(Component parent, String format, Object... args) {
        showMessageDialog(parent, MessageFormat.format(format, args));
    }

    public static void showWarningDialog(Component parent, Object message) {
        showWarningDialog(parent, message, false);
    }

    public static void showWarningDialog(Component parent, Object message, boolean modal) {
        showWarningDialog(parent, message, modal, false);
    }

    public static void showWarningDialog(Component parent, Object message, boolean modal, boolean centerAndOnTop) {
        showOptionDialog(parent, message, UIConstants.UI_WARNING, JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null, null, null, modal, centerAndOnTop);
    }

    public static void showWarningDialogFmt(Component parent, String format, Object... args) {
        showWarningDialog(parent, MessageFormat.format(format, args));
    }

    /** A modeless message; while the one of the key is open, no other one of that key is shown. */
    public static void showMessageSingleton(Object key, Component parent, Object message) {
        showSingleton(key, parent, message, UIConstants.UI_MESSAGE, JOptionPane.INFORMATION_MESSAGE);
    }

    /** A modeless warning; while the one of the key is open, no other one of that key is shown. */
    public static void showWarningSingleton(Object key, Component parent, Object message) {
        showSingleton(key, parent, message, UIConstants.UI_WARNING, JOptionPane.WARNING_MESSAGE);
    }

    private static void showSingleton(final Object key, final Component parent, final Object message,
                                      final String title, final int messageType) {
        runOnEdt(new Runnable() {
            public void run() {
                JDialog shown = singletons.get(key);
                // A disposed dialog is no longer displayable, so a stale entry is replaced rather
                // than brought to the front.
                if (shown != null && shown.isDisplayable()) {
                    shown.toFront();
                    return;
                }
                // Pressing a button makes the pane's dialog hide itself, and createDialog's hide
                // listener then disposes it, which fires windowClosed below.
                final JDialog dialog = createDialog(parent, new JOptionPane(message, messageType), title, false);
                singletons.put(key, dialog);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        // The identity check keeps a dialog that closes late from removing a newer
                        // dialog stored under the same key.
                        if (singletons.get(key) == dialog) {
                            singletons.remove(key);
                        }
                    }
                });
                dialog.setVisible(true);
            }
        }, false);
    }

    // ---------------------------------------------------------------- confirmations

    /** A Yes/No question; 0 (JOptionPane.YES_OPTION) is Yes. */
    public static int showConfirmDialog(Component parent, Object message, String title) {
        return showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
        return showOptionDialog(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE,
                null, null, null, true, false);
    }

    /** A modal question with the given buttons; NULL when the dialog is closed. */
    public static Button showConfirmDialog(Component parent, Object message, Button defaultButton, Button[] buttons) {
        int result = showOptionDialog(parent, message, UIConstants.TITLE_CONFIRM, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, buttons, defaultButton, true, false);
        // With YES_NO, choosing No gives index 1 and so Button.NO; closing the window gives -1 and
        // so Button.NULL.
        return result >= 0 && result < buttons.length ? buttons[result] : Button.NULL;
    }

    /** A Yes/No question that can be shown later and closed from outside. */
    public static DialogController createConfirmDialogController(Component parent, Object message, String title) {
        return new DialogController(parent, message, title == null ? UIConstants.TITLE_CONFIRM : title);
    }

    /**
     * Unlike the other helpers, this one skips runOnEdt and runs on the calling thread: the modal
     * setVisible blocks until the dialog is closed, and the dialog is then disposed.
     */
    public static int showModalOptionDialog(Component parent, Object message, String title, int optionType,
                                            int messageType, Component initialFocus) {
        final JOptionPane pane = new JOptionPane(message, messageType, optionType);
        final JDialog dialog = createDialog(parent, pane, title, true);
        if (initialFocus != null) {
            final Component focus = initialFocus;
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    // The request is made only once the dialog has opened and the component is
                    // showing.
                    focus.requestFocusInWindow();
                }
            });
        }
        dialog.setVisible(true);
        dialog.dispose();
        // With no options array, the answer is the pane's Integer code, for example 0 for Yes.
        return answer(pane, null);
    }

    // ---------------------------------------------------------------- options

    public static int showOptionDialog(final Component parent, final Object message, final String title,
                                       final int optionType, final int messageType, final Icon icon,
                                       final Object[] options, final Object initialValue,
                                       final boolean modal, final boolean centerAndOnTop) {
        // Shared between the caller and the event-thread runnable. A modeless call never sets it,
        // so it returns the preset CLOSED_OPTION.
        final AtomicReference<Integer> result = new AtomicReference<Integer>(JOptionPane.CLOSED_OPTION);
        runOnEdt(new Runnable() {
            public void run() {
                JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
                pane.setInitialValue(initialValue);
                // With centerAndOnTop the parent is dropped so the dialog is not placed over it;
                // it is then centred on the screen.
                JDialog dialog = createDialog(centerAndOnTop ? null : parent, pane, title, modal);
                if (centerAndOnTop) {
                    dialog.setAlwaysOnTop(true);
                    dialog.setLocationRelativeTo(null);
                }
                pane.selectInitialValue();
                dialog.setVisible(true);
                // Only a modal setVisible blocks until the dialog closes, so only then is the
                // value final. A modeless dialog disposes itself when hidden.
                if (modal) {
                    result.set(answer(pane, options));
                    dialog.dispose();
                }
            }
        }, modal);
        return result.get();
    }

    // ---------------------------------------------------------------- helpers

    private static JDialog createDialog(Component parent, JOptionPane pane, String title, boolean modal) {
        // JOptionPane.createDialog makes a modal dialog; setModal then applies the requested
        // modality.
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setModal(modal);
        dialog.setResizable(false);
        // Hiding a modeless dialog also disposes it, which frees it and fires windowClosed for
        // listeners such as the singleton cleanup.
        if (!modal) {
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.addComponentListener(new java.awt.event.ComponentAdapter() {
                @Override
                public void componentHidden(java.awt.event.ComponentEvent e) {
                    ((Window) e.getComponent()).dispose();
                }
            });
        }
        return dialog;
    }

    /** The index of the chosen option (or the JOptionPane code); CLOSED_OPTION when closed. */
    private static int answer(JOptionPane pane, Object[] options) {
        Object value = pane.getValue();
        // UNINITIALIZED_VALUE means no choice has been made yet, and null means the close box was
        // used; both count as closed.
        if (value == null || value == JOptionPane.UNINITIALIZED_VALUE) {
            return JOptionPane.CLOSED_OPTION;
        }
        if (options == null) {
            return value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;
        }
        for (int i = 0; i < options.length; i++) {
            // Options are matched with equals; for example, Button.NO within YES_NO gives 1.
            if (options[i].equals(value)) {
                return i;
            }
        }
        // A value that matches none of the options is reported as closed.
        return JOptionPane.CLOSED_OPTION;
    }

    private static void runOnEdt(Runnable runnable, boolean wait) {
        if (wait) {
            UIUtils.swingInvokeAndWait(runnable);
        } else {
            UIUtils.swingInvokeLater(runnable);
        }
    }

    /** A Yes/No question shown by showDialog() and closed (as closed by the user) by closeDialog(). */
    public static final class DialogController {
        private final Component parent;
        private final Object message;
        private final String title;
        /**
         * Written on the event thread by showDialog and read by closeDialog, which may be called
         * from any thread.
         */
        private volatile JDialog dialog;
        private volatile JOptionPane pane;

        private DialogController(Component parent, Object message, String title) {
            this.parent = parent;
            this.message = message;
            this.title = title;
        }

        /** Shows the question and waits for it; 0 is Yes, anything else is No or closed. */
        public int showDialog() {
            final AtomicReference<Integer> result = new AtomicReference<Integer>(JOptionPane.CLOSED_OPTION);
            runOnEdt(new Runnable() {
                public void run() {
                    pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
                    dialog = createDialog(parent, pane, title, true);
                    dialog.setVisible(true);
                    result.set(answer(pane, null));
                    dialog.dispose();
                    // Clearing the field turns a later closeDialog into a no-op.
                    dialog = null;
                }
            }, true);
            return result.get();
        }

        public void closeDialog() {
            runOnEdt(new Runnable() {
                public void run() {
                    // The field may be cleared at any moment, so it is read once into a local.
                    JDialog shown = dialog;
                    if (shown != null) {
                        // Setting CLOSED_OPTION makes answer() return -1, as if the user had
                        // closed the window. Disposing ends the modal setVisible, so the waiting
                        // showDialog resumes.
                        pane.setValue(JOptionPane.CLOSED_OPTION);
                        shown.dispose();
                    }
                }
            }, false);
        }
    }
}
