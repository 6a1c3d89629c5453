/*
 * Chooses the browser panel for the running operating system, logs which one it builds, and hands
 * it the key-stroke listener.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.ui.Platform;
import com.syratec.util.Logger;

import org.apache.commons.lang.StringUtils;

public class BrowserControllerFactory {

    private static final Logger LOG = new Logger(BrowserControllerFactory.class);

    /**
     * Returns null on any platform other than macOS or Windows, so callers must check the result
     * before using it.
     */
    public static BrowserController createBrowserController(BrowserKeyStrokeListener browserKeyStrokeListener) {
        BrowserController ret = null;
        // && binds tighter than ||, so macOS always gets JxBrowser and Windows gets it
        // only when FIVE9_USE_JXBROWSER is exactly "true".
        if (Platform.is(Platform.MACOS) || Platform.is(Platform.WINDOWS) && StringUtils.equals("true", System.getenv("FIVE9_USE_JXBROWSER"))) {
            LOG.info("Create JxBrowserPanel");
            ret = new JxBrowserPanel(browserKeyStrokeListener);
        } else if (Platform.is(Platform.WINDOWS)) {
            LOG.info("Create JExplorerBrowserPanel");
            ret = new JExplorerBrowserPanel(browserKeyStrokeListener);
        }
        return ret;
    }

}
