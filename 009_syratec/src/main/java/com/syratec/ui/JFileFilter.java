package com.syratec.ui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/** Shows the folders and the files with the extension (given without its dot, any case). */
public class JFileFilter extends FileFilter {

    private final String extension;

    public JFileFilter(String extension) {
        // A leading dot is dropped, so ".csv" and "csv" act alike; null throws.
        this.extension = extension.startsWith(".") ? extension.substring(1) : extension;
    }

    @Override
    public boolean accept(File file) {
        // Folders always pass so the user can browse into them.
        return file.isDirectory()
                || file.getName().toLowerCase(Locale.ROOT).endsWith("." + extension.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getDescription() {
        return "*." + extension;
    }
}
