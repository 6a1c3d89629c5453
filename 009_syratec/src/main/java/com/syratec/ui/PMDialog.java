package com.syratec.ui;

import java.awt.Frame;

import javax.swing.JDialog;

/** A dialog that, when modal, blocks only the windows of its owner. */
public class PMDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public PMDialog(Frame owner, String title, boolean modal) {
        // DOCUMENT_MODAL blocks only windows that share this dialog's top-level owner. MODELESS
        // blocks nothing.
        super(owner, title, modal ? ModalityType.DOCUMENT_MODAL : ModalityType.MODELESS);
    }
}
