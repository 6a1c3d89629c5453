/*
 * Makes a Swing label behave like a hyperlink button. Hovering underlines its HTML text and shows
 * a hand cursor, and leaving restores the plain text and the default cursor. A click becomes an
 * ActionEvent that is sent to each registered ActionListener. The mouse listener and the label
 * share the two prebuilt text variants.
 */
package com.syratec.ui;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

/** A label component supporting mouse clicks. */
public class ClickableLabel extends JLabel {

    /**
     * The name is placed as-is into both HTML templates once, and the mouse listener keeps the two
     * results to swap between them later.
     */
    public ClickableLabel(String name) {
        String activeText = String.format(ACTIVE_TEXT, name);
        String inactiveText = String.format(INACTIVE_TEXT, name);
        addMouseListener(new LabelMouseListener(this, activeText, inactiveText));
        // The starting text depends on focus; after the first mouse enter or exit, hover alone
        // decides which variant is shown.
        setText(hasFocus() ? activeText : inactiveText);
    }

    public synchronized void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    /**
     * Sends a fresh ActionEvent to each listener in registration order, carrying the click's
     * modifiers. Its command string is the label's current HTML text, not the bare name. It runs
     * under the same lock as add and remove.
     */
    synchronized void fireActionPerformed(MouseEvent e) {
        for (ActionListener actionListener : actionListeners) {
            actionListener.actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, getText(),
                    EventQueue.getMostRecentEventTime(), e.getModifiers()));
        }
    }

    /**
     * Both serialization hooks throw, so writing or reading a ClickableLabel fails with
     * NotSerializableException naming the class.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException(getClass().getName());
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }

    private static final long serialVersionUID = 201812241020L;

    /**
     * The active and inactive markup differ only in text-decoration: none, so hovering shows the
     * underline and leaving hides it; nowrap keeps the name on one line.
     */
    private static final String ACTIVE_TEXT = "<html><a href=link style=\"white-space: nowrap\">%s</a></html>";
    private static final String INACTIVE_TEXT = "<html><a href=link style=\"text-decoration: none; white-space: nowrap\">%s</a></html>";

    private final List<ActionListener> actionListeners = new LinkedList<>();

    private static class LabelMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            label.fireActionPerformed(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            label.setText(activeText);
            label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            label.setText(inactiveText);
            label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        public LabelMouseListener(ClickableLabel label, String activeText,
                String inactiveText) {
            this.label = label;
            this.activeText = activeText;
            this.inactiveText = inactiveText;
        }

        private final ClickableLabel label;
        private final String activeText;
        private final String inactiveText;
    }
}
