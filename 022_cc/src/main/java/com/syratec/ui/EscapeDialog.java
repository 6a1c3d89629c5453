/*
 * Gives every dialog's root pane an Escape binding that calls onEscape, and each explicit-owner
 * constructor makes the close box dispose the dialog. onEscape follows the close operation set at
 * the moment of the key press: dispose, hide, or nothing for DO_NOTHING_ON_CLOSE.
 */
package com.syratec.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog that the Escape key closes (as its close box does: by disposing it).
 */
public class EscapeDialog extends JDialog {

    /**
     * The key that links the input map to the action map.
     */
    private static final String ESCAPE = "EscapeDialog.escape";

    public EscapeDialog() {
        // The cast selects the Frame constructor, since a bare null would match the Frame, Dialog
        // and Window overloads alike.
        this((Frame) null, null);
    }

    public EscapeDialog(Frame owner) {
        this(owner, null);
    }

    public EscapeDialog(Frame owner, String title) {
        super(owner, title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public EscapeDialog(Dialog owner, String title) {
        super(owner, title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public EscapeDialog(Window owner, String title) {
        super(owner, title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    @Override
    protected JRootPane createRootPane() {
        // JDialog's own constructor calls createRootPane, before any subclass field is set. That
        // is why the binding uses only the static key and a call to onEscape, and why every
        // instance, subclasses included, gets it.
        JRootPane pane = super.createRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog holds the focus.
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE);
        pane.getActionMap().put(ESCAPE, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onEscape();
            }
        });
        return pane;
    }

    /** What Escape does: the same as the close box. */
    protected void onEscape() {
        if (getDefaultCloseOperation() == WindowConstants.DISPOSE_ON_CLOSE) {
            dispose();
        } else if (getDefaultCloseOperation() == WindowConstants.HIDE_ON_CLOSE) {
            setVisible(false);
        }
    }
}
