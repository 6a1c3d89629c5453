package com.syratec.ual.launcher;

import com.syratec.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * The application's side of the launcher that started it: started() tells the launcher (which
 * waits for it to close its own window) that the application is up, by creating the file the
 * launcher named in the setting five9.launch.started_file. Without the setting the application
 * was not started by a launcher and nothing happens.
 */
public final class Launcher {

    private static final Logger LOG = new Logger(Launcher.class);
    static final String STARTED_FILE_PROPERTY = "five9.launch.started_file";

    /**
     * This flag is read and written only under the class lock held by started().
     */
    private static boolean started;

    private Launcher() {
    }

    /** Tells the launcher the application started; later calls do nothing. */
    public static synchronized void started() {
        if (started) {
            return;
        }
        // The flag is set before the property is read, so a failed file creation is not tried
        // again on a later call.
        started = true;
        String path = System.getProperty(STARTED_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return;
        }
        try {
            File file = new File(path);
            // A file that already exists counts as started. Only a false return from createNewFile
            // for a missing file is logged.
            if (!file.exists() && !file.createNewFile()) {
                LOG.warn("launcher start file was not created: " + path);
            }
        } catch (IOException e) {
            LOG.warn("launcher start file was not created: " + path, e);
        }
    }
}
