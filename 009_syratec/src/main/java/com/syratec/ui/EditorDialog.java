/*
 * Builds a window whose content panel sits above OK, Cancel and Apply buttons. Every closing path
 * goes through one close method: OK after a successful apply, Cancel, the close box and Escape.
 * That method hides and disposes the window and tells the listener it closed, once per showing.
 * The flag is cleared each time the window is shown and set on the first close. Without a
 * listener, OK just closes and Apply does nothing.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * A dialog that edits something: the content above, OK, Cancel and Apply below. OK and Apply
 * apply the edits through the listener; OK and Cancel (or closing the window, or Escape) then close
 * it, and the listener hears that it closed. It is a frame of its own (its users bring it back
 * from the task bar like the application's other windows).
 */
public class EditorDialog extends JFrame {

    private static final long serialVersionUID = 1L;

    private final JPanel content = new JPanel();
    private EditorDialogListener listener;
    private boolean closed;

    public EditorDialog() {
        // The close box does nothing by itself; the window listener below routes it through close
        // so the listener is told.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        JButton ok = new JButton(new AbstractAction(com.syratec.constants.client.UIConstants.UI_OK) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (listener == null || listener.apply()) {
                    close();
                }
            }
        });
        JButton cancel = new JButton(new AbstractAction(com.syratec.constants.client.UIConstants.UI_CANCEL) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        JButton apply = new JButton(new AbstractAction(com.syratec.i18n.Translator.getPureLabel(com.syratec.cc.ui.i18n.common.Strings.ACTION_APPLY)) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (listener != null) {
                    // The result is ignored, so Apply never closes the window, whether or not the
                    // edits were applied.
                    listener.apply();
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 0));
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        JPanel pane = new JPanel(new BorderLayout(0, 7));
        pane.setBorder(new EmptyBorder(7, 7, 7, 7));
        pane.add(content, BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        setContentPane(pane);
        // Makes Enter in the window press OK.
        getRootPane().setDefaultButton(ok);
    }

    @Override
    protected JRootPane createRootPane() {
        JRootPane pane = super.createRootPane();
        // The JFrame constructor calls createRootPane, so Escape is bound from the start.
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus.
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "EditorDialog.escape");
        pane.getActionMap().put("EditorDialog.escape", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        return pane;
    }

    /** Where the editing components go. */
    public Container getContent() {
        return content;
    }

    public void setListener(EditorDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Showing again re-arms the closed notice. Hiding through setVisible(false) from
            // outside does not notify the listener.
            closed = false;
        }
        super.setVisible(visible);
    }

    private void close() {
        setVisible(false);
        dispose();
        // close calls setVisible(false), which leaves the flag alone; the flag then keeps a
        // repeated close from notifying twice.
        if (!closed) {
            closed = true;
            if (listener != null) {
                listener.closed();
            }
        }
    }
}
