/*
 * Embeds a native Windows web browser in a Swing panel, with back, forward, reload and stop
 * buttons, an address field and a status bar. The browser is created lazily on the first
 * isBrowserAvailable call, on the event dispatch thread and under a fair lock, and a failed
 * creation is remembered so later calls report the browser as unavailable. loadURL reads the
 * address field, turns it into a URL and navigates. goSync then blocks until the document-complete
 * listener counts down a per-load latch, or 32 seconds pass, and returns a status code that the
 * navigation error handler may overwrite. Browser event listeners keep cached button states, and
 * setNavigationEnabled combines them with a global flag. Popup windows opened by pages get their
 * own frame and child browser through a handler that installs itself again in every child.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Platform;
import com.syratec.ui.SwingInvokerProxy;
import com.syratec.ui.UIUtils;
import com.syratec.util.LoggedProxyFactory;
import com.syratec.util.Logger;
import com.jniwrapper.win32.ie.WebBrowser;
import com.jniwrapper.win32.ie.event.BrowserWindowAdapter;
import com.jniwrapper.win32.ie.event.BrowserWindowEvent;
import com.jniwrapper.win32.ie.event.DefaultWebBrowserEventsHandler;
import com.jniwrapper.win32.ie.event.NavigationEventAdapter;
import com.jniwrapper.win32.ie.event.NewWindowEventHandler;
import com.jniwrapper.win32.ie.event.ScriptErrorEvent;
import com.jniwrapper.win32.ie.event.ScriptErrorListener;
import com.jniwrapper.win32.ie.event.StatusCode;
import com.jniwrapper.win32.ie.event.StatusEventAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SecondaryLoop;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * A simple browser panel used in the Agent Desktop.
 *
 * It contains a viewer, forward, back, reload, stop buttons, The user may enter
 * the URL to be displayed in a JTextField. The panel also displays the status
 * text (for example, the URL being loaded).
 */
public class JExplorerBrowserPanel extends JPanel implements BrowserController {
	private static final long serialVersionUID = 1L;

	static {
		// Turning off lightweight tooltip popups makes Swing show tooltips in heavyweight windows,
		// so they can appear over native components such as the embedded browser.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}

	private static final Logger LOG = new Logger(JExplorerBrowserPanel.class);

	// Updates navigation buttons, status text and title from browser status events
	protected class StatusEventListener implements
			com.jniwrapper.win32.ie.event.StatusEventListener {
		/**
		 * The browser-reported state is cached even when the button stays off, so
		 * setNavigationEnabled can restore it later; the button is on only when both this state
		 * and the global navigation flag are true.
		 */
		public void backButtonEnabled(boolean enable) {
			jBackButton.setEnabled(enable && navigationEnabled);
			backEnabled = enable;
		}

		public void dataEncryptionLevelChanged(DataEncryptionLevel encryptionLevel) {
		}

		/**
		 * Same rule as the back button: enable=true while navigation is disabled leaves the button
		 * off but records forwardEnabled=true.
		 */
		public void forwardButtonEnabled(boolean enable) {
			jForwardButton.setEnabled(enable && navigationEnabled);
			forwardEnabled = enable;
		}

		public void onFullScreen(boolean fullScreen) {
		}

		public void privacyStateChanged(boolean secure) {
		}

		public void statusTextChanged(String text) {
			updateStatus(text);
		}

		public void titleChanged(String title) {
			updateTitle(title);
		}

	}

	// Tracks download progress and releases waiting loaders when the document is complete
	protected class NavigationEventListener implements
			com.jniwrapper.win32.ie.event.NavigationEventListener {
		public void documentCompleted(WebBrowser browser, String URL) {
			LOG.entering("NavigationEventListener.documentCompleted");
		}

		public void downloadBegin() {
			LOG.entering("NavigationEventListener.downloadBegin");
			// Download start and end toggle the stop button and its cached flag directly.
			jStopButton.setEnabled(true);
			stopEnabled = true;
		}

		public void downloadCompleted() {
			LOG.entering("NavigationEventListener.downloadCompleted");
			jStopButton.setEnabled(false);
			stopEnabled = false;
		}

		/**
		 * most likely event we need
		 * 
		 */
		public void entireDocumentCompleted(WebBrowser browser, String url) {
			LOG.entering("NavigationEventListener.entireDocumentCompleted", url);
			updateStatus(Strings.TEXT_WEB_BROWSER_STATUS_DOCUMENT_COMPLETED);
			setUrlText(browser.getLocationURL());
			// A blank URL or about:blank leaves nothing to reload, so both the button and its
			// cached flag are cleared; otherwise only the flag is set, and the button keeps the
			// enabled state loadURL gave it.
			if (StringUtils.isBlank(url) || "about:blank".equals(url)) {
				jReloadButton.setEnabled(false);
				reloadEnabled = false;
			} else {
				reloadEnabled = true;
			}
			jStopButton.setEnabled(false);
			stopEnabled = false;
			// Releases a synchronous loadURL or goSync caller waiting on this load; loadURL
			// creates a fresh latch for each navigation, so this counts down the latest one.
			documentLoadedLatch.countDown();
		}

		public void navigationCompleted(WebBrowser browser, String url) {
			LOG.entering("NavigationEventListener.navigationCompleted", url);
		}

		public void progressChanged(int progress, int progressMax) {
			updateProgress(progress, progressMax);
		}

		public void onRefresh() {
			LOG.entering("NavigationEventListener.onRefresh");
		}
	}

	/**
	 * Handles the main browser's window and navigation events; every callback logs its arguments
	 * and returns a fixed answer, and navigation errors also feed the status code that goSync
	 * returns.
	 */
	protected class BrowserPanelEventsHandler implements
			com.jniwrapper.win32.ie.event.WebBrowserEventsHandler {
		public boolean beforeFileDownload() {
			LOG.entering("BrowserPanelEventsHandler.beforeFileDownload");
			return false;
		}

		public boolean beforeNavigate(WebBrowser browser, String url,
				String targetFrameName, String postData, String headers) {
			LOG.entering("BrowserPanelEventsHandler.beforeNavigate", url,
					targetFrameName, postData, headers);
			return false;
		}

		public Dimension clientAreaSizeRequested(Dimension newSize) {
			LOG.entering("BrowserPanelEventsHandler.clientAreaSizeRequested",
					newSize);
			return newSize;
		}

		public boolean navigationErrorOccured(WebBrowser browser, String url,
				String frame, StatusCode statusCode) {
			LOG.entering(Level.WARN,
					"BrowserPanelEventsHandler.navigationErrorOccured", url,
					frame, statusCode);
			// remember the error code only while a load is still being awaited
			if (documentLoadedLatch.getCount() > 0) {
				// Example: a load that fails with 404 stores 404 here, and goSync returns 404 once
				// the latch is released; after the latch has reached zero, later errors are only
				// logged.
				httpResponseStatus = statusCode.getValue();
				LOG.warn("setting HTTP response code to " + httpResponseStatus);
			}
			LOG.exiting("navigationErrorOccured");
			return false;
		}

		public boolean windowClosing(boolean isChild) {
			LOG.entering("BrowserPanelEventsHandler.windowClosing", isChild);
			return false;
		}
	}

	/**
	 * Logs script errors at debug level and does nothing else with them.
	 */
	protected static class ScriptErrorLoggingListener implements
			ScriptErrorListener {

		public void errorOccured(ScriptErrorEvent e) {
			LOG.debug("ScriptErrorListener invoked: " + e);
		}
	}

	/**
	 * Creates Web browsers for new windows
	 */
	protected static class NewWindowHandler implements
			NewWindowEventHandler {
		/**
		 * The child browser is created from this parent, and the onVisible handler polls it for
		 * its recent child.
		 */
		private final com.jniwrapper.win32.ie.Browser parent;
		private final BrowserKeyStrokeListener keyStrokeListener;

		NewWindowHandler(com.jniwrapper.win32.ie.Browser parent, BrowserKeyStrokeListener keyStrokeListener) {
			this.parent = parent;
			this.keyStrokeListener = keyStrokeListener;
		}

		/**
		 * Builds a frame and a child browser that is configured like the main one, then returns
		 * the browser with ACTION_REPLACE_BROWSER; the frame only gets its content and becomes
		 * visible later, from onVisible.
		 */
		public NewWindowAction newWindow() {
			LOG.entering("NewWindowHandler.newWindow");
			// create a new frame with browser and put handler to all incoming
			// popup window requests
			final JFrame popup = new JFrame();
			final com.jniwrapper.win32.ie.Browser browser = new com.jniwrapper.win32.ie.Browser(
					parent);
			browser.setKeyFilter(new KeyFilter(keyStrokeListener));
			browser.setSilent(true);
			// add log listeners
			browser.addStatusListener(LoggedProxyFactory.createLoggedProxy(
					new StatusEventAdapter() {
					}, com.jniwrapper.win32.ie.event.StatusEventListener.class,
					Level.DEBUG, Level.DEBUG, Level.WARN));
			browser.addNavigationListener(LoggedProxyFactory
					.createLoggedProxy(new NavigationEventAdapter() {
					}, com.jniwrapper.win32.ie.event.NavigationEventListener.class,
							Level.DEBUG, Level.DEBUG, Level.WARN));
			// Guards the one-time wait for the child window: compareAndSet lets only the first
			// onVisible event poll, and later visibility events go straight to done().
			final AtomicBoolean waitChildrenCreation = new AtomicBoolean(true);
			browser.addBrowserWindowListener(new BrowserWindowAdapter() {
				@Override
				public void onWindowResize(final BrowserWindowEvent event) {
					// Frame changes are posted with invokeLater so they run on the event dispatch
					// thread, whatever thread delivers the browser event.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							popup.setBounds(event.getWindowBounds());
						}
					});
				}

				@Override
				public void onWindowResizable(final BrowserWindowEvent event) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							popup.setResizable(event.isWindowResizable());
						}
					});
				}

				@Override
				public void onFullScreen(final BrowserWindowEvent event) {
					LOG.entering("BrowserWindowListener.onFullScreen", event);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							boolean fullScreen = event.isFullScreen();
							// Full screen maps to a frame maximized in both directions, and
							// anything else maps to the normal state.
							int state = fullScreen ? Frame.MAXIMIZED_BOTH
									: Frame.NORMAL;
							popup.setExtendedState(state);
						}
					});

				}

				@Override
				public void onVisible(final BrowserWindowEvent event) {
					LOG.entering("BrowserWindowListener.onVisible", event);
					// The wait for the child runs in doInBackground, off the event dispatch
					// thread, and done() then sets up the frame on that thread, so the polling
					// never blocks event dispatch.
					new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() {
							// wait for a child of the parent window
							if (waitChildrenCreation.compareAndSet(true, false)) {
								waitChildCreation(parent);
							}
							return null;
						}

						private WebBrowser waitChildCreation(WebBrowser parent) {
							// Polls every 10 ms until the parent reports a recent child, with no
							// timeout; an interrupt ends the wait with null. The returned child is
							// not used, only the wait matters.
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

						@Override
						protected void done() {
							// The title comes from the loaded document, and the icon comes from
							// the frame that holds the parent browser.
							popup.setTitle(browser.getDocument().getTitle());
							popup.setIconImage(JOptionPane.getFrameForComponent(parent).getIconImage());
							popup.setContentPane(browser);
							// A frame smaller than 150 by 40 in both directions gets 800 by 600;
							// for example 0 by 0 becomes 800 by 600, but 100 by 500 keeps its size
							// because only its width is small.
							if (popup.getWidth() < 150 && popup.getHeight() < 40) {
								popup.setSize(800, 600);
							}
							// A frame still at the origin 0,0 is centered on the screen.
							if (popup.getX() == 0 && popup.getY() == 0) {
								popup.setLocationRelativeTo(null);
							}
							// Shows or hides the frame to match the visibility carried by the
							// event.
							popup.setVisible(event.isVisible());
						}
					}.execute();
				}
			});

			browser.setScriptErrorListener(new ScriptErrorLoggingListener());
			// step into recursion - allow to open popups in a popup
			browser.setNewWindowHandler(new NewWindowHandler(browser, keyStrokeListener));
			// The close request from the page disposes this frame, using the handler below.
			browser.setEventHandler(new WebBrowserEventsHandler(popup));
			// this is important otherwise we won't be able to get the first
			// child create :)
			browser.trackChildren();

			// Closing the frame closes its browser; the listener is wrapped in a logging proxy.
			popup.addWindowListener(LoggedProxyFactory
					.createLoggedProxy(
							new BrowserPopupWindowListener(browser),
							WindowListener.class));

			NewWindowAction result = new NewWindowAction(
					NewWindowAction.ACTION_REPLACE_BROWSER);
			result.setBrowser(browser);
			return result;
		}
		
		private static class BrowserPopupWindowListener extends WindowAdapter {
			private final com.jniwrapper.win32.ie.Browser browser;
			
			BrowserPopupWindowListener(com.jniwrapper.win32.ie.Browser browser) {
				this.browser = browser;
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Both windowClosing and windowClosed call close, so for one window close may run
				// twice: once on closing and once after dispose.
				browser.close();
			}
			
			@Override
			public void windowClosing(WindowEvent e) {
				browser.close();
			}
		}
		
		private static class WebBrowserEventsHandler extends DefaultWebBrowserEventsHandler {
			private final JFrame popup;
			
			WebBrowserEventsHandler(JFrame popup) {
				this.popup = popup;
			}
			
			/**
			 * Schedules the popup's dispose on the event dispatch thread and returns true; the
			 * dispose later fires windowClosed, which closes the browser.
			 */
			public boolean windowClosing(boolean isChildWindow) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						popup.dispose();
					}
				});
				return true;
			}
		}
	}

	private final JPanel jBrowserPanel = new JPanel();
	private final JToolBar jBrowserToolBar = new JToolBar();
	private final JButton jGoButton = new JButton(CCImageCache
			.getSingleton().getIcon("resources/images/browser_go.png"));
	private final JButton jStopButton = new JButton(CCImageCache
			.getSingleton().getIcon("resources/images/browser_stop.png"));
	private final JButton jReloadButton = new JButton(
			CCImageCache.getSingleton().getIcon(
					"resources/images/browser_reload.png"));
	private final JButton jForwardButton = new JButton(
			CCImageCache.getSingleton().getIcon(
					"resources/images/browser_go_forward.png"));
	private final JButton jBackButton = new JButton(CCImageCache
			.getSingleton()
			.getIcon("resources/images/browser_go_back.png"));
	private final JTextField jAddressTextField = new JTextField();
	private final BrowserStatusBar statusBar = new BrowserStatusBar();
	/**
	 * Volatile so the unlocked null check in isBrowserAvailable sees a browser published from the
	 * event dispatch thread; it holds the synchronized wrapper, while the raw browser component
	 * sits in internalBrowserPanel.
	 */
	private volatile WebBrowser webBrowser;
	private JPanel internalBrowserPanel;
	private JPanel addressPanel;
	/**
	 * Combined with the cached states below each time a navigation button is enabled.
	 */
	private boolean navigationEnabled = true; // global navigation enabled flag.
	/**
	 * The cached button states are kept apart from the buttons themselves, so setNavigationEnabled
	 * can turn back on exactly the buttons the browser allows.
	 */
	private boolean reloadEnabled = false;
	private boolean stopEnabled = false;
	private boolean backEnabled = false;
	private boolean forwardEnabled = false;
	/**
	 * Becomes true once a creation attempt leaves no browser; after that isBrowserAvailable
	 * returns false without trying again.
	 */
	private volatile boolean failed = false;
	/**
	 * Replaced by a new one-count latch at the start of each navigation; null until the first one.
	 */
	private CountDownLatch documentLoadedLatch;
	/**
	 * Status of the latest synchronous load: 200 when navigation starts, the error code from
	 * navigationErrorOccured, 426 on timeout, or 500 on interrupt; 0 before any load.
	 */
	private int httpResponseStatus;

	private final BrowserKeyStrokeListener listener;
	/**
	 * Fair, so threads waiting in goSync or in a synchronous loadURL get the lock in arrival
	 * order; reentrant because goSync locks it and then calls loadURL, which locks it again.
	 */
	private final ReentrantLock browserLock = new ReentrantLock(true);

	public JExplorerBrowserPanel(BrowserKeyStrokeListener listener) {
		LOG.entering("<init>");
		this.listener = listener;
		setOpaque(false);
		// A failure in init is only logged, so the panel object is still built, possibly without
		// its toolbar.
		try {
			init();
		} catch (Throwable e) {
			LOG.warn("Failed to initialize WebBrowserPanel", e);
			LOG.debug("", e);
		}
	}

	public Component getComponent() {
		return this;
	}

	public boolean isBrowserAvailable() {
		LOG.entering("isBrowserAvailable");
		// Double-checked creation: a cheap unlocked test first, then a second test under the lock,
		// so only one thread creates the browser.
		if (!failed && webBrowser == null) {
			browserLock.lock();
			try {
				if (!failed && this.webBrowser == null) {
					// Creation runs directly on the event dispatch thread; from any other thread
					// invokeAndWait blocks until it is done.
					if (SwingUtilities.isEventDispatchThread()) {
						createBrowser(listener);
					} else {
						// We MUST call createBrowser() in the event dispatch thread
						// that happens on first call of jExplorerBrowserPanel method
						// Every further call of any jExplorerBrowserPanel method
						// should be done in the EDT too.
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									createBrowser(listener);
								}
							});
						} catch (InterruptedException e) {
							LOG.warn("", e);
						} catch (InvocationTargetException e) {
							LOG.warn("", e);
						}
					}
					// Exceptions from invokeAndWait are only logged; an interrupt, for example,
					// leaves webBrowser null, which sets failed for good.
					failed = this.webBrowser == null;
				}
			} finally {
				browserLock.unlock();
			}
		}
		LOG.exiting("isBrowserAvailable", !failed);
		return !failed;
	}

	public void close() {
		LOG.entering("close");
		// Does nothing if the browser was never created.
		if (webBrowser != null) {
			if (documentLoadedLatch != null) {
				// unlock loading thread
				documentLoadedLatch.countDown();
			}
			webBrowser.close();
		}
		LOG.exiting("close");
	}

	/**
	 * Loads the given URL and waits until load is finished.
	 * 
	 * @param url
	 * @param postNavigateAction
	 * @return http status code
	 */
	public int goSync(String url, Runnable postNavigateAction) {
		LOG.entering("goSync", url);
		// The lock is held across setting the text, navigating and waiting, so two goSync calls
		// cannot overwrite each other's address or status.
		browserLock.lock();
		try {
		    setUrlText(url);
		    loadURL(false, postNavigateAction);
		    LOG.exiting("goSync", httpResponseStatus);
		    // If the browser is unavailable, loadURL returns early and this is still the value
		    // from an earlier load, or 0 if there was none.
		    return httpResponseStatus;
        } finally {
            browserLock.unlock();
        }
	}

	public void loadCurrentURLAsync() {
		LOG.entering("loadCurrentURLAsync");
		// The asynchronous path takes no lock and does not wait for the page.
		loadURL(true);
	}

	public void back() {
		LOG.entering("back");
		// Each navigation command first triggers lazy creation; if the browser is unavailable, the
		// command does nothing.
		if (isBrowserAvailable()) {
			webBrowser.goBack();
		}
		LOG.exiting("back");
	}

	public void forward() {
		LOG.entering("forward");
		if (isBrowserAvailable()) {
			webBrowser.goForward();
		}
		LOG.exiting("forward");
	}

	public void reload() {
		LOG.entering("reload");
		if (!isBrowserAvailable()) {
			LOG.debug("reload impossible, browser is not available");
			return;
		}
		// The URL is read before the refresh and written back to the address field, replacing
		// anything the user has typed there.
		String currentUrl = webBrowser.getLocationURL();
		webBrowser.refresh();
		if (currentUrl != null) {
			setUrlText(currentUrl);
		}
		LOG.exiting("reload");
	}

	public void stop() {
		LOG.entering("stop");
		if (isBrowserAvailable()) {
			webBrowser.stop();
		}
		LOG.exiting("stop");
	}

    public void setNavigationEnabled(boolean enabled) {
        LOG.entering("setNavigationEnabled", enabled);
        // On any platform other than Windows, navigation is always disabled, whatever the caller
        // asks for.
        if (!Platform.is(Platform.WINDOWS)) {
            enabled = false;
        }
        // Toggles the address panel with its children; each button combines the flag with its
        // cached browser state, so enabled=true with backEnabled=false still leaves Back off.
        UIUtils.enableWithChildren(addressPanel, enabled);
        jBackButton.setEnabled(enabled && backEnabled);
        jForwardButton.setEnabled(enabled && forwardEnabled);
        jStopButton.setEnabled(enabled && stopEnabled);
        jReloadButton.setEnabled(enabled && reloadEnabled);
        jGoButton.setEnabled(enabled);
        // set global navigation flag
        navigationEnabled = enabled;
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

	/**
	 * Initialise UI.
	 */
	private void init() throws Exception {
		LOG.entering("init");
		setLayout(new BorderLayout());

		jGoButton.setToolTipText(Strings.TEXT_WEB_BROWSER_GO_BUTTON_HINT);
		jGoButton.setOpaque(false);
		jGoButton.setFocusable(false);
		// The Go button and pressing Enter in the address field both trigger the same LoadURL
		// action.
		jGoButton.addActionListener(new BrowserActionListeners.LoadURL(this));

		jAddressTextField
				.setToolTipText(Strings.TEXT_WEB_BROWSER_LOCATION_BAR_HINT);
		jAddressTextField.setMargin(new Insets(2, 2, 2, 2));
		jAddressTextField.addActionListener(new BrowserActionListeners.LoadURL(this));
		jAddressTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// On focus the whole address is selected, so typing replaces it; losing focus
				// clears the selection.
				jAddressTextField
						.setCaretPosition(jAddressTextField.getText().length());
				jAddressTextField.selectAll();
			}

			public void focusLost(FocusEvent e) {
				jAddressTextField.select(0, 0);
			}
		});

		jBackButton.setToolTipText(Strings.TEXT_WEB_BROWSER_BACK_BUTTON_HINT);
		jBackButton.setEnabled(false);
		jBackButton.setOpaque(false);
		jBackButton.setFocusable(false);
		jBackButton.addActionListener(new BrowserActionListeners.GoBack(this));

		jForwardButton
				.setToolTipText(Strings.TEXT_WEB_BROWSER_FORWARD_BUTTON_HINT);
		jForwardButton.setEnabled(false);
		jForwardButton.setOpaque(false);
		jForwardButton.setFocusable(false);
		jForwardButton.addActionListener(new BrowserActionListeners.GoForward(this));

		jReloadButton
				.setToolTipText(Strings.TEXT_WEB_BROWSER_RELOAD_BUTTON_HINT);
		jReloadButton.setEnabled(false);
		jReloadButton.setOpaque(false);
		jReloadButton.setFocusable(false);
		jReloadButton.addActionListener(new BrowserActionListeners.Reload(this));

		jStopButton.setToolTipText(Strings.TEXT_WEB_BROWSER_STOP_BUTTON_HINT);
		// Stop starts enabled, unlike the other buttons; download events update it after that.
		jStopButton.setEnabled(true);
		jStopButton.setOpaque(false);
		jStopButton.setFocusable(false);
		jStopButton.addActionListener(new BrowserActionListeners.Stop(this));

		addressPanel = new JPanel(new GridBagLayout());
		addressPanel.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		// Weight 1 with horizontal fill lets the address field take the remaining width of the
		// toolbar.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 4, 0, 4);
		addressPanel.add(jAddressTextField, c);

		jBrowserToolBar.setOpaque(false);
		jBrowserToolBar.setFloatable(false);
		jBrowserToolBar.setRollover(true);
		jBrowserToolBar.add(jBackButton);
		jBrowserToolBar.add(jForwardButton);
		jBrowserToolBar.add(jReloadButton);
		jBrowserToolBar.add(jStopButton);
		jBrowserToolBar.add(addressPanel);
		jBrowserToolBar.add(jGoButton);
		jBrowserToolBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 3));

		jBrowserPanel.setLayout(new BorderLayout());
		internalBrowserPanel = new JPanel(new BorderLayout());
		// createBrowser later puts either the browser component or a fallback label into this
		// panel.
		internalBrowserPanel.setBackground(SystemColor.window);

		jBrowserPanel.add(internalBrowserPanel, BorderLayout.CENTER);
		add(jBrowserToolBar, BorderLayout.NORTH);
		add(jBrowserPanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		jBrowserPanel.setOpaque(false);
		jBrowserPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory
						.createBevelBorder(BevelBorder.LOWERED)));
	}

	/**
	 * Create a new browser to be embedded in this component.
	 * <p>
	 * Must be called in EDT.
	 */
	void createBrowser(BrowserKeyStrokeListener listener) {
		LOG.entering("createBrowser");

		com.jniwrapper.win32.ie.Browser browser = null;
		Cursor currentCursor = internalBrowserPanel.getCursor();
		// Shows a wait cursor while the native browser is created; the finally block restores the
		// old cursor, even on failure.
		internalBrowserPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			browser = BrowserFactory.createBrowser();

			// Key events pass through the listener given to the panel.
			browser.setKeyFilter(new KeyFilter(listener));
			browser.setSilent(true);

			// Create proxy for browser listeners and subscribe them. Also add
			// logging to log IExplorer events into log
			browser
					.addStatusListener(SwingInvokerProxy
							.createProxy(LoggedProxyFactory
									.createLoggedProxy(
											new StatusEventListener(),
											com.jniwrapper.win32.ie.event.StatusEventListener.class,
											Level.DEBUG, Level.DEBUG,
											Level.WARN)));
			// Like the status listener, this listener is wrapped in a logging proxy and then a
			// SwingInvokerProxy before it is registered.
			browser
					.addNavigationListener(SwingInvokerProxy
							.createProxy(LoggedProxyFactory
									.createLoggedProxy(
											new NavigationEventListener(),
											com.jniwrapper.win32.ie.event.NavigationEventListener.class,
											Level.DEBUG, Level.DEBUG,
											Level.WARN)));
			browser.setScriptErrorListener(new ScriptErrorLoggingListener());

			browser.setEventHandler(new BrowserPanelEventsHandler());
			browser.setNewWindowHandler(new NewWindowHandler(browser, listener));
			// this call is important, because otherwise browser will not
			// notify on new windows created
			browser.trackChildren();
			// webBrowser is set last, so it is non-null only when every step above succeeded; a
			// failure after the browser exists leaves the component on screen but webBrowser null,
			// so isBrowserAvailable then sets failed.
			webBrowser = BrowserFactory.synchronizedWebBrowser(browser);
		} catch (Throwable e) {
			LOG.error("Failed to create browser for JExplorerBrowserPanel", e);
			// A creation failure is logged and a warning dialog is shown to the user.
			Five9OptionPane.showWarningDialog(this, Messages.WARN_BROWSER_FAILED_TO_INITIALIZE);
		} finally {
			internalBrowserPanel.setCursor(currentCursor);
		}

		// The browser area gets either the browser or a centered text label, never both.
		if (browser != null) {
			internalBrowserPanel.add(browser);
		} else {
			internalBrowserPanel.add(new JLabel(
					BrowserUtils.getBrowserNotAvailableText(),
					SwingConstants.CENTER));
		}
		LOG.exiting("createBrowser");
	}

	/**
	 * Set URL text to the given value to be shown in the jURLText field.
	 */
	protected void setUrlText(final String url) {
		LOG.entering("setUrlText", url);
		Runnable updateAddressTextField = new Runnable() {
			public void run() {
				jAddressTextField.setText(url);
				// Caret 0 shows a long URL from its start.
				jAddressTextField.setCaretPosition(0);
			}
		};

		// Runs directly on the event dispatch thread, otherwise waits with invokeAndWait, so the
		// field holds the new text before returning; loadURL reads the field right after goSync
		// calls this.
		if (SwingUtilities.isEventDispatchThread()) {
			updateAddressTextField.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(updateAddressTextField);
			} catch (InterruptedException e) {
				LOG.warn("", e);
			} catch (InvocationTargetException e) {
				LOG.warn("", e);
			}
		}
		LOG.exiting("setUrlText");
	}

	/**
	 * Sets the given status value to the status bar.
	 */
	protected void updateStatus(String status) {
		statusBar.getStatusLabel().setText(status);
	}

	/**
	 * Sets the given status title value to the title in the status bar.
	 */
	protected void updateTitle(String title) {
		statusBar.getTitleLabel().setText(title);
	}

	/**
	 * Sets the progress value to the progress bar.
	 */
	protected void updateProgress(int progress, int max) {
		// The maximum is set before the value so the value is not clamped to an old maximum; the
		// bar stays hidden unless progress > 0, so 0 of 100 hides it.
		statusBar.getProgressBar().setMaximum(max);
		statusBar.getProgressBar().setValue(progress);
		statusBar.getProgressBar().setVisible(progress > 0);
	}

	/**
	 * Issues browser navigation command for the current URL.
	 */
	protected void loadURL(boolean async) {
	    loadURL(async, null);
	}

	protected void loadURL(boolean async, final Runnable postNavigateAction) {
		LOG.entering("loadURL", async);
		// Only synchronous loads take the lock; asynchronous ones just queue the navigation.
		if (!async) {
			browserLock.lock();
		}
		try {
		    // Returns without navigating and without changing httpResponseStatus.
		    if (!isBrowserAvailable()) {
		        return;
		    }
		    final Runnable startNavigation = new Runnable() {
		        public void run() {
		            LOG.entering("loadURL");
		            // The URL comes from the address field, not from a parameter, so callers set
		            // it first with setUrlText.
		            String inputValue = jAddressTextField.getText();
		            if (inputValue == null) {
		                LOG.warn("URL is NULL in loadURL");
		            } else {
		                LOG.debug("Going to load URL: " + inputValue);
		                // It maybe a local file
		                URL curUrl = null;
		                try {
		                    // Input that starts with a filesystem root, compared without case,
		                    // becomes a file: URL; on Windows the root "C:\" matches
		                    // "c:\docs\a.html".
		                    File[] roots = File.listRoots();
		                    for (File root : roots) {
		                        if (inputValue.toLowerCase(Locale.ENGLISH).startsWith(
		                                root.toString().toLowerCase(Locale.ENGLISH))) {
		                            File curLocalFile = new File(inputValue);
		                            curUrl = curLocalFile.toURI().toURL();
		                            break;
		                        }
		                    }

		                    if (curUrl == null) {
		                        String lowerCase = inputValue.toLowerCase(Locale.ENGLISH);
		                        try {
		                            curUrl = new URL(inputValue);
		                        } catch (MalformedURLException e) {
		                            // Set default protocol or service ID
		                            if (lowerCase.startsWith("ftp.")) {
		                                curUrl = new URL("ftp://" + inputValue);
		                            } else if (lowerCase.startsWith("gopher.")) {
		                                curUrl = new URL("gopher://" + inputValue);
		                            } else {
		                                curUrl = new URL("http://" + inputValue);
		                            }
		                        }
		                    }

		                    LOG.debug("Setting URL: " + curUrl);
		                    jReloadButton.setEnabled(true);
		                    reloadEnabled = true;
		                    // reset latch -> block loadURL call
		                    documentLoadedLatch = new CountDownLatch(1);
		                    // reset http status to OK, because it is current status,
		                    // not the status of the previous load
		                    httpResponseStatus = 200;
		                    // The navigation starts only after the latch is reset, so the
		                    // completion event counts down this load's latch.
		                    webBrowser.navigate(curUrl.toExternalForm());
		                    if (postNavigateAction != null) {
		                        // Runs later on the event dispatch thread; adding a child that is
		                        // already present removes it first, so this moves the browser to
		                        // the end of the child list before postNavigateAction runs.
		                        SwingUtilities.invokeLater(new Runnable() {
		                            public void run() {
		                                if (internalBrowserPanel.getComponentCount() > 0) {
		                                    Component shouldBeBrowser = internalBrowserPanel.getComponent(0);
		                                    // put browser to the end of the list to have focus
		                                    internalBrowserPanel.add(shouldBeBrowser);
		                                }
		                                postNavigateAction.run();
		                            }
		                        });
		                    }
		                } catch (MalformedURLException mue) {
		                    // Input that still gives no valid URL, including a protocol the
		                    // runtime has no handler for, is only logged, and no navigation
		                    // starts.
		                    LOG
		                    .warn(String
		                            .format(
		                                    "The given URL \"%s\" is not valid.",
		                                    inputValue));
		                }
		            }
		        }
		    };
		    if (async) {
		        // Only queues the navigation and returns at once, without waiting for the page.
		        SwingUtilities.invokeLater(startNavigation);
		        return;
		    } else {
		        try {
		            // The navigation runs on the event dispatch thread, either now or through
		            // invokeAndWait, before the wait of up to 32 seconds for the completion event
		            // begins.
		            if (SwingUtilities.isEventDispatchThread()) {
		                startNavigation.run();
		            } else {
		                SwingUtilities.invokeAndWait(startNavigation);
		            }
		            LOG.debug("going to wait for latch free");
		            // Picks the way to wait by thread: on the event dispatch thread a plain await
		            // would stop the completion events from being dispatched, so the
		            // secondary-loop wait is used; other threads await the latch directly.
		            if (!(SwingUtilities.isEventDispatchThread()
		                    ? awaitWhileDispatching(documentLoadedLatch, 32, TimeUnit.SECONDS)
		                    : documentLoadedLatch.await(32, TimeUnit.SECONDS))) {
		                // the page did not finish loading within the timeout
		                LOG.warn("URL was not loaded in time: " + jAddressTextField.getText());
		                // A timeout reports 426 instead of any status from the browser.
		                httpResponseStatus = 426;
		            }
		        } catch (InterruptedException e) {
		            // An interrupt ends the wait, and the method returns 500.
		            httpResponseStatus = 500;
		        } catch (InvocationTargetException e) {
		            // The 500 is set, but the exception is rethrown wrapped, so goSync throws
		            // instead of returning it.
		            httpResponseStatus = 500;
		            throw new RuntimeException(e);
		        }
		    }
		} finally {
		    // Unlocks only when the lock was taken at the start, which happens on the synchronous
		    // path alone.
		    if (!async) {
		        browserLock.unlock();
		    }
		}
		LOG.exiting("loadURL");
	}

	/**
	 * Waits for the latch on the event dispatch thread while events keep being dispatched, so
	 * the completion events can reach the latch.
	 */
	private static boolean awaitWhileDispatching(final CountDownLatch latch, final long timeout,
			final TimeUnit unit) {
		// enter() blocks while the secondary loop keeps dispatching events; a helper thread waits
		// on the latch and, whether it is released, times out or is interrupted, posts loop.exit()
		// so that enter() returns.
		final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		final AtomicBoolean released = new AtomicBoolean(false);
		Thread waiter = new Thread(new Runnable() {
			public void run() {
				try {
					released.set(latch.await(timeout, unit));
				} catch (InterruptedException e) {
					LOG.warn("", e);
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							loop.exit();
						}
					});
				}
			}
		});
		// A daemon thread, so a pending wait does not keep the JVM alive.
		waiter.setDaemon(true);
		waiter.start();
		loop.enter();
		// True only if the latch reached zero within the timeout; false after a timeout or an
		// interrupt.
		return released.get();
	}

	private static class KeyFilter implements com.jniwrapper.win32.ie.KeyFilter {

		private final BrowserKeyStrokeListener listener;

		KeyFilter(BrowserKeyStrokeListener listener) {
			this.listener = listener;
		}

		/**
		 * Returns the listener's answer for the key code and Ctrl state.
		 */
		public boolean isFilter(KeyEvent e) {
			if (listener.keyPressed(e.getKeyCode(), e.isControlPressed())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Serialization is refused both ways, since each hook throws NotSerializableException.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		throw new NotSerializableException(getClass().getName());
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		throw new NotSerializableException(getClass().getName());
	}

	// for testing
	public static void main(String[] args) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			UnsupportedLookAndFeelException {
		// Test harness: shows the panel in a tab of an 800 by 600 frame, and closing that frame
		// exits the JVM.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("WebBrowserPanel Test Harness");
				frame.setPreferredSize(new Dimension(800, 600));
				Container contentPane = frame.getContentPane();
				contentPane.setLayout(new BorderLayout());
				JTabbedPane tabbedPane = new JTabbedPane();
				tabbedPane
						.addTab(
								"WebBrowserPanel",
								new JExplorerBrowserPanel(new BrowserKeyStrokeListener() {
									// Claims no key, so every keystroke gets false.
									public boolean keyPressed(int keyCode, boolean controlPressed) {
										return false;
									}
								}));
				tabbedPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
				contentPane.add(tabbedPane);
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

}
