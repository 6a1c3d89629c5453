/*
 * Adapts a JxBrowser instance to the Browser interface used by the script area, forwarding most
 * calls straight to it. adjustBrowser, called after construction, reports finished navigations to
 * the script-area listeners, runs the clear-script callback on the Swing thread when the browser
 * is disposed, and places the browser component in a padded panel. The isFirstTime flag makes
 * waitReady return at once until the first navigate or executeScript call.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.cc.ui.agent.script.ScriptAreaLocationListener;
import com.syratec.ui.UIUtils;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;
import com.teamdev.jxbrowser.events.DisposeEvent;
import com.teamdev.jxbrowser.events.NavigationAdapter;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class JxBrowserImpl implements Browser {

    private final static Logger LOG = new Logger(JxBrowserImpl.class);

    /**
     * True until navigate or executeScript runs. setContent does not clear it, so waitReady after
     * setContent alone does not wait.
     */
    private boolean isFirstTime = true;
    private com.teamdev.jxbrowser.Browser browserImpl;

    public JxBrowserImpl() throws Throwable {
        browserImpl = BrowserFactory.createJxBrowser();
    }

    public void navigate(String url) {
        isFirstTime = false;
        LOG.debug("navigate URL:"+url);
        browserImpl.navigate(url);
        LOG.debug("navigate done");
    }

    public String getLocationURL() {
        return browserImpl.getCurrentLocation();
    }

    public void waitReady() {
        LOG.debug("waitReady");

        // no waiting before the first navigation or script execution
        if( isFirstTime ) {
            LOG.debug("waitReady done (first time)");
            return;
        }

        browserImpl.waitReady();
        LOG.debug("waitReady done");
    }

    /**
     * The original flag is ignored; both values return the same content.
     */
    public String getContent(boolean original) {
        return browserImpl.getContent();
    }

    public void setContent(String content) {
        browserImpl.setContent(content);
    }

    public void executeScript(String script) {
        isFirstTime = false;
        browserImpl.executeScript(script);
    }

    public void close() {
        browserImpl.dispose();
    }

    @Override
    public Browser adjustBrowser(ListenersProxy<ScriptAreaLocationListener> listeners,
            BrowserKeyStrokeListener keyListener,
            JComponent parent,
            Runnable clearScriptCallback) {
        browserImpl.addNavigationListener(new NavigationListener(listeners));
        browserImpl.addDisposeListener(new DisposeListener(clearScriptCallback));

        // wrap the browser component in a panel that fills the area with fixed insets
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // Insets of 23 at the top, 3 on each side and none at the bottom. The weights of 1.0 give
        // the browser all extra space in both directions.
        c.insets = new Insets(23,3,0,3);
        panel.add(browserImpl.getComponent(), c);
        parent.add(panel);
        return this;
    }

    private static class DisposeListener implements com.teamdev.jxbrowser.events.DisposeListener {

        private final Runnable clearScriptCallback;

        DisposeListener(Runnable clearScriptCallback) {
            this.clearScriptCallback = clearScriptCallback;
        }

        @Override
        public void browserDisposed(DisposeEvent event) {
            // Queued on the Swing thread, so the callback runs there whatever thread reports the
            // disposal.
            UIUtils.swingInvokeLater(clearScriptCallback);
        }
    }

    private static class NavigationListener extends NavigationAdapter {

        private final ListenersProxy<ScriptAreaLocationListener> listeners;

        NavigationListener(ListenersProxy<ScriptAreaLocationListener> listeners) {
            this.listeners = listeners;
        }

        @Override
        public void navigationFinished(NavigationFinishedEvent event) {

            // Each finished navigation reports its URL at once. There is no fallback timer and no
            // filtering of in-page '#' navigations here.
            listeners.proxy().locationChanged(event.getUrl());
        }

    }
}
