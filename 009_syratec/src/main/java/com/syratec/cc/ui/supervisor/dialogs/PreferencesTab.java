package com.syratec.cc.ui.supervisor.dialogs;

import com.syratec.ui.EditorDialogListener;

import java.awt.Component;

/**
 * Preferences tab display object
 */
public interface PreferencesTab extends EditorDialogListener {
    /**
     * @return compact title for the upper tab.
     */
    String getTitle();

    /**
     * @return content of the tab.
     */
    Component getContent();
}
