/*
 * Adapts a Windows Internet Explorer control from the com.jniwrapper library to the Browser
 * interface used by the script area. The constructor creates the native control and a WebBrowser
 * wrapper around it. Most Browser methods forward to the wrapper, while the raw control is the
 * component added to Swing. adjustBrowser wires key filtering, navigation reporting, window
 * closing, context menus and pop-ups; until it runs, navigationListener is null and close skips
 * the scheduler. A top-level navigation schedules a three-second fallback that reports the
 * location to the script-area listeners, and a full document load reports the location itself and
 * cancels that fallback.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.cc.ui.agent.script.ScriptAreaLocationListener;
import com.syratec.ui.UIUtils;
import com.syratec.util.ListenersProxy;
import com.syratec.util.LoggedProxyFactory;
import com.syratec.util.Logger;
import com.jniwrapper.win32.ie.ContextMenuProvider;
import com.jniwrapper.win32.ie.WebBrowser;
import com.jniwrapper.win32.ie.event.BrowserWindowAdapter;
import com.jniwrapper.win32.ie.event.BrowserWindowEvent;
import com.jniwrapper.win32.ie.event.DefaultWebBrowserEventsHandler;
import com.jniwrapper.win32.ie.event.NavigationEventAdapter;
import com.jniwrapper.win32.ie.event.NewWindowEventHandler;
import com.jniwrapper.win32.ie.event.StatusCode;
import com.jniwrapper.win32.ie.event.StatusEventAdapter;
import com.jniwrapper.win32.ie.event.StatusEventListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Level;
import org.w3c.dom.Element;

public class JExplorerBrowserImpl implements Browser {

    /**
     * Every Browser operation and every handler registration in adjustBrowser goes through this
     * wrapper built from browserUI.
     */
    private final WebBrowser browserImpl;
    /**
     * The native component itself: it is added to the Swing parent, receives the context-menu
     * provider and becomes the parent of pop-up browsers.
     */
    private final com.jniwrapper.win32.ie.Browser browserUI;
    /**
     * Set by adjustBrowser. close uses it to stop the watchdog scheduler, and it stays null if
     * adjustBrowser was never called.
     */
    private NavigationEventListener navigationListener;

    /**
     * Any failure while creating the native control reaches the caller as a Throwable.
     */
    public JExplorerBrowserImpl() throws Throwable {
        browserUI = BrowserFactory.createBrowser();
        browserImpl = BrowserFactory.synchronizedWebBrowser(browserUI);
    }

    public void navigate(String url) {
        browserImpl.navigate(url);
    }

    public String getLocationURL() {
        return browserImpl.getLocationURL();
    }

    public void waitReady() {
        browserImpl.waitReady();
    }

    public String getContent(boolean original) {
        return browserImpl.getContent(original);
    }

    public void setContent(String content) {
        browserImpl.setContent(content);
    }

    public void executeScript(String script) {
        browserImpl.executeScript(script);
    }

    public void close() {
        browserImpl.close();
        if (navigationListener != null) {
            // shutdownNow stops the scheduler thread and drops a watchdog that is still waiting,
            // so no fallback locationChanged report runs after close.
            navigationListener.scheduler.shutdownNow();
        }
    }

    /**
     * Registers all handlers on the wrapper before the control is added to parent, and returns
     * this so the call can be chained.
     */
    @Override
    public Browser adjustBrowser(ListenersProxy<ScriptAreaLocationListener> listeners,
            BrowserKeyStrokeListener keyListener,
            JComponent parent,
            Runnable clearScriptCallback) {

        navigationListener = new NavigationEventListener(listeners);
        browserImpl.addNavigationListener(navigationListener);
        // Key presses reach the application's listener before the page does. KeyFilter decides
        // which ones the page never receives.
        browserImpl.setKeyFilter(new KeyFilter(keyListener));
        browserImpl.setEventHandler(new BrowserImplEventsHandler(clearScriptCallback));
        // Links that ask for a new window open in a separate frame built by NewWindowHandler, with
        // this control as the child browser's parent.
        browserImpl.setNewWindowHandler(new NewWindowHandler(browserUI));
        browserUI.setContextMenuProvider(new NullContextMenuProvider());

        parent.add(browserUI);
        return this;
    }

    /**
     * Returning true from isFilter keeps a key from the page. The existing F5 comment relies on
     * this to block refresh.
     */
    private static class KeyFilter implements  com.jniwrapper.win32.ie.KeyFilter {

        private final BrowserKeyStrokeListener keyListener;

        KeyFilter(BrowserKeyStrokeListener keyListener) {
            this.keyListener = keyListener;
        }

        public boolean isFilter(com.jniwrapper.win32.ie.KeyFilter.KeyEvent evt) {

            // The application's listener sees every key first, with its code and whether Ctrl is
            // held. If the listener reports the key as handled, the page does not get it.
            if(keyListener.keyPressed(evt.getKeyCode(), evt.isControlPressed())) {
                return true;
            }

            // F5 is blocked whatever modifiers are held and whatever the listener returned.
            if((evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5)) {
                // Disable page refresh.
                return true;
            }
            return false;
        }

    }

    /**
     * Turns the control's navigation events into locationChanged calls on the script-area
     * listeners. A single-thread scheduler runs the fallback report, and pageLoadWatchdog holds at
     * most one pending fallback.
     */
    private static class NavigationEventListener extends NavigationEventAdapter {

        private final static Logger LOG = new Logger(NavigationEventListener.class);

        private final ListenersProxy<ScriptAreaLocationListener> listeners;
        private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        /**
         * The fallback for the latest top-level navigation. It is null when none has been
         * scheduled yet or the last one was cancelled by a full load; it is not cleared after it
         * fires.
         */
        private Future<?> pageLoadWatchdog;

        NavigationEventListener(ListenersProxy<ScriptAreaLocationListener> listeners) {
            this.listeners = listeners;
        }

        /**
         * Only logged; the location is reported from entireDocumentCompleted instead.
         */
        public void documentCompleted(WebBrowser wb, final String url) {
            LOG.entering("JExplorerBrowserImpl.NavigationEventListener.documentCompleted", new Object[] { url });
        }

        public void entireDocumentCompleted(WebBrowser wb, final String url) {
            LOG.entering("JExplorerBrowserImpl.NavigationEventListener.entireDocumentCompleted", new Object[] { url });
            // The loaded URL is reported before the fallback is cancelled, so a pending watchdog
            // does not report the same navigation a second time three seconds later.
            listeners.proxy().locationChanged(url);
            if (pageLoadWatchdog != null) {
                // page has loaded, so the watchdog must not fire
                pageLoadWatchdog.cancel(false);
                pageLoadWatchdog = null;
            } else {
                // Reached when no fallback was scheduled since the previous full load. The
                // location has already been reported above, so only a warning is logged.
                LOG.warn("agent script load watchdog is null");
            }
        }

        public void navigationCompleted(WebBrowser wb, final String requestedUrl) {
            LOG.entering("JExplorerBrowserImpl.NavigationEventListener.navigationCompleted", new Object[] { requestedUrl });

            // A '#' anywhere in the URL counts. For example, page.html#top schedules no fallback
            // and leaves any earlier pending one in place.
            if( requestedUrl.contains("#")) {
                // ignore navigation within the page
                return;
            }

            // watchdog that reports the location after 3 seconds
            // in case the page never reports that it has loaded
            final int timeoutSeconds = 3;
            final ListenersProxy<ScriptAreaLocationListener> listeners = this.listeners;
            if (pageLoadWatchdog != null) {
                // A newer navigation replaces the previous fallback. cancel(false) lets a report
                // that is already running finish.
                pageLoadWatchdog.cancel(false);
            }
            // Example: if navigation to page A completes at t=0, A is reported at t=3s unless a
            // full load cancels it first. A second navigation to B at t=1s cancels A's report and
            // schedules B's for t=4s.
            pageLoadWatchdog = scheduler.schedule(new Runnable() {

                public void run() {

                    // Runs on the scheduler's own thread, not the Swing event thread.
                    listeners.proxy().locationChanged(requestedUrl);
                }
            }, timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Supplies no popup menu for any element of the page.
     */
    private static class NullContextMenuProvider implements ContextMenuProvider {

        public JPopupMenu getPopupMenu(Element contextElement) {
            return null;
        }
    }

    /**
     * Mostly logs the control's events and returns fixed answers. Its one action is running the
     * clear-script callback when the page closes its window.
     */
    private static class BrowserImplEventsHandler implements com.jniwrapper.win32.ie.event.WebBrowserEventsHandler {

        private final static Logger LOG = new Logger(BrowserImplEventsHandler.class);

        private final Runnable clearSrciptCallback;

        BrowserImplEventsHandler(Runnable callback) {
            this.clearSrciptCallback = callback;
        }

        public boolean beforeFileDownload() {
            LOG.entering("BrowserImplEventsHandler.beforeFileDownload", new Object[0]);
            return false;
        }

        public boolean beforeNavigate(WebBrowser browser, String url, String targetFrameName, String postData, String headers) {

            LOG.entering("BrowserImplEventsHandler.beforeNavigate", new Object[] { url, targetFrameName, postData, headers });
            return false;
        }

        public Dimension clientAreaSizeRequested(Dimension size) {
            LOG.entering("BrowserImplEventsHandler.clientAreaSizeRequested", new Object[] { size });
            return size;
        }

        public boolean navigationErrorOccured(WebBrowser browser, String url, String frame, StatusCode statusCode) {

            LOG.entering(Level.WARN, "BrowserImplEventsHandler.navigationErrorOccured", new Object[] { url, frame, statusCode });
            return false;
        }

        public boolean windowClosing(boolean childWindow) {

            LOG.entering("BrowserImplEventsHandler.windowClosing", new Object[] { childWindow });
            // The callback is queued on the Swing thread, so it can touch components whichever
            // thread delivers the event.
            UIUtils.swingInvokeLater(clearSrciptCallback);
            return true;
        }
    }

    // handler of event of "new window desired"
    // when user click command (and it is hyperlink) which is enabled to open new window.
    // (to use this handler, you need to activate window tracking, see: "trackChildren" method
    // of "Browser" class).
    protected static class NewWindowHandler implements NewWindowEventHandler {
        /**
         * Logs under the interface's name, not this class's name.
         */
        private final static Logger LOG = new Logger(NewWindowEventHandler.class);

        /**
         * The control that asked for the new window. The pop-up browser is created as its child,
         * and the pop-up frame borrows the icon of this control's frame.
         */
        final private com.jniwrapper.win32.ie.Browser parent;

        NewWindowHandler(com.jniwrapper.win32.ie.Browser parent) {
            this.parent = parent;
        }

        /**
         * Builds a child browser inside a new JFrame and mirrors the page's window requests (size,
         * resizability, full screen, visibility) onto that frame on the Swing thread. The child
         * browser is handed back as the replacement browser for the new window.
         */
        public com.jniwrapper.win32.ie.event.NewWindowEventHandler.NewWindowAction newWindow() {
            LOG.entering("NewWindowHandler.newWindow", new Object[0]);
            final JFrame popup = new JFrame();

            final com.jniwrapper.win32.ie.Browser browser = new com.jniwrapper.win32.ie.Browser(parent);
            browser.setSilent(true);

            // These listeners do nothing themselves; LoggedProxyFactory wraps them so their calls
            // are logged.
            browser.addStatusListener(LoggedProxyFactory.createLoggedProxy(new StatusEventAdapter() {
                        // DO NOTHING
                        }, StatusEventListener.class, Level.DEBUG, Level.DEBUG, Level.WARN));

            browser.addNavigationListener(LoggedProxyFactory.createLoggedProxy(new NavigationEventAdapter() {
                        // DO NOTHING
                        }, com.jniwrapper.win32.ie.event.NavigationEventListener.class, Level.DEBUG, Level.DEBUG, Level.WARN));

            // the child browser is waited for only once
            final AtomicBoolean waitChildrenCreation = new AtomicBoolean(true);
            browser.addBrowserWindowListener(new BrowserWindowAdapter() {

                // Each window request is applied to popup through invokeLater, because a JFrame
                // must be changed on the Swing thread.
                public void onWindowResize(BrowserWindowEvent event) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            popup.setBounds(event.getWindowBounds());
                        }
                    });

                }

                public void onWindowResizable(BrowserWindowEvent event) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            popup.setResizable(event.isWindowResizable());
                        }
                    });

                }

                public void onFullScreen(BrowserWindowEvent event) {
                    LOG.entering("BrowserWindowListener.onFullScreen", new Object[] { event });
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            boolean fullScreen = event.isFullScreen();
                            // Full screen is mapped to maximizing in both directions, and leaving
                            // full screen restores NORMAL.
                            int state = fullScreen ? Frame.MAXIMIZED_BOTH : Frame.NORMAL;
                            popup.setExtendedState(state);
                        }
                    });
                }

                public void onVisible(BrowserWindowEvent event) {
                    LOG.entering("BrowserWindowListener.onVisible", new Object[] { event });

                    // The wait for the child runs on a SwingWorker background thread so the Swing
                    // thread is not blocked. done() then sets up the frame back on the Swing
                    // thread.
                    new SwingWorker<Void, Void>() {
                        protected Void doInBackground() {

                            // compareAndSet flips the flag atomically, so only one worker waits
                            // even if several onVisible events arrive together. Later workers go
                            // straight to done().
                            if (waitChildrenCreation.compareAndSet(true, false)) {
                                waitChildCreation(parent);
                            }
                            return null;
                        }

                        private WebBrowser waitChildCreation(WebBrowser parent) {

                            // Polls every 10 ms until the parent reports a recent child. An
                            // interrupt ends the wait early and returns null.
                            WebBrowser child = parent.getRecentChild();
                            while (child == null) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    return child;
                                }
                                child = parent.getRecentChild();
                            }
                            return child;
                        }

                        protected void done() {
                            popup.setTitle(browser.getDocument().getTitle());
                            popup.setIconImage(JOptionPane.getFrameForComponent(parent).getIconImage());
                            popup.setContentPane(browser);

                            // A frame under 150 wide and under 40 high is treated as unsized and
                            // gets 800 by 600. For example, 100x30 becomes 800x600, but 100x500
                            // keeps its size because only one side is small.
                            if (popup.getWidth() < 150 && popup.getHeight() < 40) {
                                popup.setSize(800, 600);
                            }

                            // Position (0,0) is taken to mean the frame was never placed, so it is
                            // centred on the screen.
                            if (popup.getX() == 0 && popup.getY() == 0) {
                                popup.setLocationRelativeTo(null);
                            }
                            // The frame is shown or hidden as the event asks, only after its
                            // content, title and size are in place.
                            popup.setVisible(event.isVisible());
                        }
                    }.execute();
                }
            });

            // Links in the pop-up that ask for yet another window get their own frame, with this
            // child browser as the next parent.
            browser.setNewWindowHandler(new NewWindowHandler(browser));
            browser.setEventHandler(new WebBrowserEventsHandler(popup));
            browser.trackChildren();

            NewWindowAction result = new NewWindowAction(NewWindowAction.ACTION_REPLACE_BROWSER);
            result.setBrowser(browser);
            return result;
        }

        /**
         * Default handling for every event except windowClosing, which disposes the pop-up frame
         * on the Swing thread.
         */
        private static class WebBrowserEventsHandler extends DefaultWebBrowserEventsHandler {

            private final JFrame popup;

            WebBrowserEventsHandler(JFrame popup) {
                this.popup = popup;
            }

            public boolean windowClosing(boolean childWindow) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        popup.dispose();
                    }
                });
                return true;
            }
        }
    }
}
