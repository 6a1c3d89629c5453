package com.syratec.scc.browser;

import com.syratec.scc.browser.chromium.ChromiumBrowserFactory;

/**
 * Creates the embedded browser SCC is shown in. Browsers keep their data (cookies, cache) in the
 * data directory set last, under the user's home.
 */
public final class BrowserFactory {

    /**
     * Read on each create; volatile so a change made on another thread is seen. Null is stored as
     * "".
     */
    private static volatile String dataDir = "";

    private BrowserFactory() {
    }

    /**
     * The data directory, relative to the browsers' base directory (e.g. per user and role).
     */
    public static void setDataDir(String dir) {
        dataDir = dir == null ? "" : dir;
    }

    public static Browser create() {
        // With this client's ChromiumBrowserFactory, this always throws
        // UnsupportedOperationException.
        return ChromiumBrowserFactory.create(dataDir);
    }
}
