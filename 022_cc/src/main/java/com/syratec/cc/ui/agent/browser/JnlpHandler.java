/*
 * Opens a JNLP link by downloading the descriptor on a new thread into a temporary file and
 * running the javaws command on it. The caller returns at once. Any failure on that thread,
 * whether in the connection, the file write or starting the process, is only logged as a warning.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.ual.launcher.Utils;
import com.syratec.util.FileUtils;
import com.syratec.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLConnection;

public class JnlpHandler {

    private static final Logger LOG = new Logger(JnlpHandler.class);
    private static String JAVAWS = "javaws";

    public static void handle(final String url) {
        LOG.entering("handle", new Object[]{url});
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URLConnection conn = Utils.getSecureConnection(url);
                    File jnlp = download(conn);
                    startJws(jnlp);
                } catch (Throwable t) {
                    LOG.warn("JnlpHandler coudn't hanle jnlp url", t);
                }
            }
        }, "JnlpHandler").start();
    }

    /**
     * Copies the response as UTF-8 text, in chunks of up to 1024 characters, into a temporary file
     * that is deleted when the JVM exits.
     */
    private static File download(URLConnection conn) throws IOException {
        InputStreamReader rs = null;
        BufferedReader is = null;
        OutputStreamWriter wr = null;
        FileOutputStream os = null;
        try {
            rs = new InputStreamReader(conn.getInputStream(), "UTF-8");
            is = new BufferedReader(rs);
            File jnlp = FileUtils.createTempFile("five9_browser", ".jnlp");
            jnlp.deleteOnExit();

            os = new FileOutputStream(jnlp);
            wr = new OutputStreamWriter(os, "UTF-8");

            int length = 0;
            char[] buf = new char[1024];

            while ((length = is.read(buf)) != -1) {
                wr.write(buf, 0, length);
            }
            return jnlp;
        } finally {
            // Only the outermost writer and reader are closed, since each wrapper closes the
            // stream beneath it; an inner stream is closed directly only when its wrapper was
            // never created. The nested finally still closes the reader if closing the writer
            // throws.
            try {
                if (wr != null) {
                    wr.close();
                } else if (os != null) {
                    os.close();
                }
            } finally {
                if (is != null) {
                    is.close();
                } else if (rs != null) {
                    rs.close();
                }
            }
        }
    }

    private static void startJws(File jnlp) throws IOException {
        LOG.entering("startJws", new Object[]{jnlp});
        // The bare command name is looked up by the operating system. The process is started and
        // not waited on, so its exit status and output are ignored.
        ProcessBuilder pb = new ProcessBuilder(JAVAWS, jnlp.getCanonicalPath());
        pb.start();
    }
}
