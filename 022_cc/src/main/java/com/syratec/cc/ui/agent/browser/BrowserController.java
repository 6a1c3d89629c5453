/*
 * Control surface of an embedded browser panel: its Swing component, availability, closing,
 * synchronous and asynchronous loading, navigation enabling, and the history, reload and stop
 * commands.
 */
package com.syratec.cc.ui.agent.browser;

import java.awt.Component;

public interface BrowserController {

    public Component getComponent();

    boolean isBrowserAvailable();

    void close();

    int goSync(String url, Runnable action);

    void loadCurrentURLAsync();

    void setNavigationEnabled(boolean enabled);

    boolean isNavigationEnabled();

    void reload();

    void back();

    void forward();

    void stop();

}
