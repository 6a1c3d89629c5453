package com.syratec.cc.ui;

import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.ui.Five9OptionPane;

import java.awt.Frame;

import javax.swing.JOptionPane;

/** Asks the user, whose client version the server does not accept, to install the new version. */
public final class InvalidVersionDialog {

    /**
     * No instances; the class only holds the static question.
     */
    private InvalidVersionDialog() {
    }

    /** True when the user agrees to install the new version now. */
    public static boolean installNewVersion(Frame parent) {
        // Any answer other than YES_OPTION gives false.
        return Five9OptionPane.showConfirmDialog(parent, XStrings.QUEST_INSTALL_NEW_VERSION, XStrings.TITLE_NEW_VERSION,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
