package com.syratec.scc.browser.chromium;

import com.syratec.scc.browser.Browser;
import com.syratec.util.Logger;

/**
 * Creates the Chromium based browser SCC is shown in. The engine is set up once, by
 * initialization(), before the client builds any window. No Chromium engine is installed with
 * this client: no browser can be created, and the client shows SCC as unavailable.
 */
public final class ChromiumBrowserFactory {

    private static final Logger LOG = new Logger(ChromiumBrowserFactory.class);

    /**
     * Volatile, though it is only read and set inside the synchronized initialization.
     */
    private static volatile boolean initialized = false;

    private ChromiumBrowserFactory() {
    }

    /**
     * Sets up the engine; called first thing at the start of the client. Repeated calls do
     * nothing.
     */
    public static synchronized void initialization() {
        if (initialized) {
            return;
        }
        // Set before logging, so the message appears once however often this is called.
        initialized = true;
        LOG.info("No Chromium engine is installed, the embedded SCC page is not available");
    }

    /**
     * @throws UnsupportedOperationException as there is no engine to create the browser with
     */
    public static Browser create(String dataDir) {
        // Logged before throwing, so every attempt shows in the log.
        LOG.entering("create", dataDir);
        throw new UnsupportedOperationException("No Chromium engine is installed to show the embedded SCC page");
    }
}
