package com.syratec.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser. Given an extension it shows only such files and adds the extension to a name
 * typed without it; asked to, it has a file that exists replaced only after a confirmation.
 */
public class Five9FileChooser extends JFileChooser {

    private final String extension;
    private final boolean confirmOverwrite;

    public Five9FileChooser() {
        this(null, null, true);
    }

    /**
     * A null or empty extension means no filter and no name change. The extension is given without
     * a dot, e.g. "csv", and the filter text then defaults to "*.csv".
     */
    public Five9FileChooser(String extension, String description, boolean confirmOverwrite) {
        this.extension = extension;
        this.confirmOverwrite = confirmOverwrite;
        if (extension != null && !extension.isEmpty()) {
            String text = description == null || description.isEmpty() ? "*." + extension : description;
            setFileFilter(new FileNameExtensionFilter(text, extension));
        }
    }

    @Override
    public File getSelectedFile() {
        File file = super.getSelectedFile();
        // Only for save dialogs, and case-insensitively: "report" becomes "report.csv", while
        // "REPORT.CSV" is kept. Every caller sees the adjusted name, approveSelection() included.
        if (file != null && extension != null && !extension.isEmpty() && getDialogType() == SAVE_DIALOG
                && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
            file = new File(file.getParentFile(), file.getName() + "." + extension);
        }
        return file;
    }

    @Override
    public void approveSelection() {
        File file = getSelectedFile();
        // The existence check uses the name with the extension added. Any answer but Yes, closing
        // the question included, keeps the chooser open.
        if (confirmOverwrite && getDialogType() == SAVE_DIALOG && file != null && file.exists()
                && JOptionPane.showConfirmDialog(this, file.getName(), com.syratec.constants.client.UIConstants.TITLE_CONFIRM,
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        super.approveSelection();
    }
}
