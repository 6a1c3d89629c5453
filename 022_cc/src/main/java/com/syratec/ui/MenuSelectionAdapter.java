package com.syratec.ui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** A menu listener that reacts only to the menu being selected (opened). */
public abstract class MenuSelectionAdapter implements MenuListener {

    public abstract void menuSelected(MenuEvent e);

    /**
     * Deselection and cancel are ignored.
     */
    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
