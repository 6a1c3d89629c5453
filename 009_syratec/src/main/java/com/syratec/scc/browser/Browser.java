package com.syratec.scc.browser;

import javax.swing.JComponent;

/**
 * An embedded web browser showing one page, which the client and the page talk through: the
 * client runs scripts in the page, the page posts text messages back.
 */
public interface Browser {

    /**
     * What the page tells the client.
     */
    interface Listener {

        /**
         * A page has finished loading.
         */
        void onPageLoaded(String url);

        /**
         * The page has posted a message to the client.
         */
        void onMessage(String message);
    }

    JComponent getView();

    /**
     * SccBrowserController sets its listener before calling loadURL.
     */
    void setListener(Listener listener);

    /**
     * Each finished load, a reload too, is reported through onPageLoaded.
     */
    void loadURL(String url);

    /**
     * Runs the script in the loaded page and returns when it has run.
     */
    void executeJavaScript(String script);

    void dispose();
}
