/*
 * Hosts a JxBrowser web browser inside a Swing panel, with a toolbar (back, forward, reload, stop,
 * address field, go) above it and a status bar below it. The browser itself is not built in the
 * constructor; it is created on the event dispatch thread the first time isBrowserAvailable is
 * called, and a failed attempt is remembered so it is never retried. Loading reads the address
 * field, turns the text into a URL and navigates. A synchronous load blocks on a CountDownLatch
 * until a navigation listener stores the response status and counts down, and that status is then
 * mapped to a numeric HTTP code. Browser callbacks post their UI updates to the event dispatch
 * thread, and popup windows open in their own JFrame through NewWindowContainer.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Platform;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.BrowserType;
import com.teamdev.jxbrowser.NewWindowManager;
import com.teamdev.jxbrowser.NewWindowParams;
import com.teamdev.jxbrowser.VisualWindowContainer;
import com.teamdev.jxbrowser.events.DisposeEvent;
import com.teamdev.jxbrowser.events.DisposeListener;
import com.teamdev.jxbrowser.events.NavigationEvent;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;
import com.teamdev.jxbrowser.events.NavigationListener;
import com.teamdev.jxbrowser.events.NavigationStatusCode;
import com.teamdev.jxbrowser.events.ProgressChangedEvent;
import com.teamdev.jxbrowser.events.ProgressListener;
import com.teamdev.jxbrowser.events.StatusChangedEvent;
import com.teamdev.jxbrowser.events.StatusListener;
import com.teamdev.jxbrowser.events.TitleChangedEvent;
import com.teamdev.jxbrowser.events.TitleListener;
import com.teamdev.jxbrowser.prompt.SilentPromptService;
import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.safari.DownloadTransaction;
import com.teamdev.jxbrowser.safari.SafariBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.lang.StringUtils;

public class JxBrowserPanel extends JPanel implements BrowserController {

	private static final long serialVersionUID = 1L;

	static {
		// Makes every tooltip in the application use a heavyweight window, because ToolTipManager
		// is a shared singleton. Lightweight popups are painted beneath heavyweight components, so
		// this setting is not limited to this panel.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}

	private static final Logger LOG = new Logger(JxBrowserPanel.class);

	/**
	 * A new latch with count 1 is created on each loadURL call. It is counted down by
	 * navigationFinished in both the main browser and popups, by the invalid-URL path, by
	 * downloadFinished and by close. It is null until the first load, which is why close catches
	 * NullPointerException.
	 */
	private transient CountDownLatch documentLoadedLatch;

	private final JPanel jBrowserPanel = new JPanel();

	private final JToolBar jBrowserToolBar = new JToolBar();

	private final JButton jGoButton = new JButton(CCImageCache.getSingleton().getIcon("resources/images/browser_go.png"));

	private final JButton jStopButton = new JButton(CCImageCache.getSingleton().getIcon(
	        "resources/images/browser_stop.png"));

	private final JButton jReloadButton = new JButton(CCImageCache.getSingleton().getIcon(
	        "resources/images/browser_reload.png"));

	private final JButton jForwardButton = new JButton(CCImageCache.getSingleton().getIcon(
	        "resources/images/browser_go_forward.png"));

	private final JButton jBackButton = new JButton(CCImageCache.getSingleton().getIcon(
	        "resources/images/browser_go_back.png"));

	private final JTextField jAddressTextField = new JTextField();

	private final BrowserStatusBar statusBar = new BrowserStatusBar();

	/**
	 * Stays null until createBrowser succeeds; every navigation method checks isBrowserAvailable
	 * before it dereferences this field.
	 */
	private transient com.teamdev.jxbrowser.Browser webBrowser;

	private JPanel internalBrowserPanel;

	private JPanel addressPanel;
	
	/**
	 * The four flags below record what the browser currently allows. Each button is enabled only
	 * when its flag and navigationEnabled are both true, so setNavigationEnabled can restore the
	 * correct state later.
	 */
	private boolean navigationEnabled = true;

	private boolean reloadEnabled = false;

	private boolean stopEnabled = false;

	private boolean backEnabled = false;

	private boolean forwardEnabled = false;

	/**
	 * Set once the first creation attempt ends without a browser; after that, isBrowserAvailable
	 * returns false at once and does not try again.
	 */
	private boolean failed = false;

	/**
	 * Written on the event dispatch thread and read by the goSync caller after the latch is
	 * released, hence volatile. loadURL sets it to OK before each navigate, navigationFinished
	 * overwrites it, and an interrupted wait sets INTERNAL_SERVER_ERROR.
	 */
	private transient volatile NavigationStatusCode httpResponseStatus;
	
	private transient BrowserKeyStrokeListener listener;

	/**
	 * Builds only the toolbar and layout. Any Throwable is logged and swallowed, so the panel can
	 * still be constructed in a partly built state.
	 */
	public JxBrowserPanel(BrowserKeyStrokeListener listener) {
		LOG.entering("<init>");
		try {
			this.listener = listener;
			setOpaque(false);
			init();
		} catch (Throwable e) {
			LOG.warn("Failed to initialize WebBrowserPanel", e);
			LOG.debug("", e);
		}
	}

	@Override
    public Component getComponent() {
		return this;
	}

	/**
	 * Creates the browser lazily. createBrowser touches Swing components, so when called from
	 * another thread it runs through invokeAndWait. Interruption and invocation errors are only
	 * logged; failed is then derived from whether webBrowser was set, so any of these outcomes
	 * permanently disables the browser.
	 */
	@Override
    public boolean isBrowserAvailable() {
		if (!failed && webBrowser == null) {
			if (SwingUtilities.isEventDispatchThread()) {
				createBrowser(listener);
			} else {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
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
			failed = webBrowser == null;
		}
		return !failed;
	}



	@Override
    public void close() {
		// Counting down first releases any thread blocked in goSync, so it does not wait forever
		// on a browser that is about to be disposed.
		if (webBrowser != null) {
			try {
				documentLoadedLatch.countDown();
			} catch (NullPointerException ignore) {
			}
			webBrowser.dispose();
		}
	}
	

	/**
	 * When called off the event dispatch thread, the address-field update is queued before the
	 * navigation runnable, so the navigation reads this url. The call then blocks until the load
	 * finishes and returns the mapped code of the last recorded status; for example, NOT_FOUND
	 * becomes 404.
	 */
	@Override
    public int goSync(String url, Runnable postNavigateAction) {
		LOG.entering("goSync", url);
		setUrlText(url);
		loadURL(false, postNavigateAction);
		return getHttpStatusCode(httpResponseStatus);
	}

	@Override
    public void loadCurrentURLAsync() {
		loadURL(true);
	}

	@Override
    public void back() {
		LOG.entering("back");
		if (isBrowserAvailable()) {
			webBrowser.goBack();
		}
	}

	@Override
    public void forward() {
		LOG.entering("forward");
		if (isBrowserAvailable()) {
			webBrowser.goForward();
		}
	}

	@Override
    public void reload() {
		LOG.entering("reload");
		LOG.entering("jRefreshButton_actionPerformed");
		if (!isBrowserAvailable()) {
			return;
		}
		// The location is captured before refresh and written back to the address field
		// afterwards, replacing anything the user typed there in the meantime.
		String currentUrl = webBrowser.getCurrentLocation();
		webBrowser.refresh();
		if (currentUrl != null) {
			setUrlText(currentUrl);
		}
	}

	@Override
    public void stop() {
		LOG.entering("stop");
		if (isBrowserAvailable()) {
			webBrowser.stop();
		}
	}

	/**
	 * Sets if Navigation operations (like "Go", "Back", etc.) are enabled.
	 */
	@Override
    public void setNavigationEnabled(boolean enabled) {
	    // Outside Windows and macOS, navigation is always disabled whatever the caller passes, and
	    // the stored flag reflects that override.
	    if(!Platform.is(Platform.WINDOWS) && !Platform.is(Platform.MACOS)) {
	        enabled = false;
	    }
		UIUtils.enableWithChildren(addressPanel, enabled);
		// Go needs only navigation to be enabled. The other buttons also need the state that the
		// last finished navigation recorded; for example, back with backEnabled false stays
		// disabled even when enabled is true.
		jBackButton.setEnabled(enabled && backEnabled);
		jForwardButton.setEnabled(enabled && forwardEnabled);
		jStopButton.setEnabled(enabled && stopEnabled);
		jReloadButton.setEnabled(enabled && reloadEnabled);
		jGoButton.setEnabled(enabled);
		navigationEnabled = enabled;
	}
	
	@Override
    public boolean isNavigationEnabled() {
		return navigationEnabled;
	}

	/**
	 * Lays out the toolbar and an empty browser area. The browser component is added later by
	 * createBrowser.
	 */
	private void init() throws Exception {
		LOG.entering("init");
		setLayout(new BorderLayout());

		jGoButton.setToolTipText(Strings.TEXT_WEB_BROWSER_GO_BUTTON_HINT);
		jGoButton.setOpaque(false);
		jGoButton.setFocusable(false);

		// The Go button and pressing Enter in the address field share the same load action.
		jGoButton.addActionListener(new BrowserActionListeners.LoadURL(this));

		jAddressTextField.setToolTipText(Strings.TEXT_WEB_BROWSER_LOCATION_BAR_HINT);
		jAddressTextField.setMargin(new Insets(2, 2, 2, 2));

		jAddressTextField.addActionListener(new BrowserActionListeners.LoadURL(this));

		jAddressTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// On focus the whole address is selected so typing replaces it; losing focus
				// clears the selection.
				jAddressTextField.setCaretPosition(jAddressTextField.getText().length());
				jAddressTextField.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				jAddressTextField.select(0, 0);
			}
		});

		jBackButton.setToolTipText(Strings.TEXT_WEB_BROWSER_BACK_BUTTON_HINT);
		// Back, forward and reload start disabled until a navigation reports what is possible.
		// Stop, by contrast, starts enabled.
		jBackButton.setEnabled(false);
		jBackButton.setOpaque(false);
		jBackButton.setFocusable(false);

		jBackButton.addActionListener(new BrowserActionListeners.GoBack(this));

		jForwardButton.setToolTipText(Strings.TEXT_WEB_BROWSER_FORWARD_BUTTON_HINT);
		jForwardButton.setEnabled(false);
		jForwardButton.setOpaque(false);
		jForwardButton.setFocusable(false);

		jForwardButton.addActionListener(new BrowserActionListeners.GoForward(this));

		jReloadButton.setToolTipText(Strings.TEXT_WEB_BROWSER_RELOAD_BUTTON_HINT);
		jReloadButton.setEnabled(false);
		jReloadButton.setOpaque(false);
		jReloadButton.setFocusable(false);

		jReloadButton.addActionListener(new BrowserActionListeners.Reload(this));

		jStopButton.setToolTipText(Strings.TEXT_WEB_BROWSER_STOP_BUTTON_HINT);
		jStopButton.setEnabled(true);
		jStopButton.setOpaque(false);
		jStopButton.setFocusable(false);

		jStopButton.addActionListener(new BrowserActionListeners.Stop(this));

		addressPanel = new JPanel(new GridBagLayout());
		addressPanel.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		// The address field takes all spare horizontal space in the toolbar, which pushes the Go
		// button to the right edge.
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

		// Holds the browser component, or a "not available" label
		// if the browser fails to initialize
		internalBrowserPanel = new JPanel(new BorderLayout());
		internalBrowserPanel.setBackground(SystemColor.window);
		jBrowserPanel.add(internalBrowserPanel, BorderLayout.CENTER);

		add(jBrowserToolBar, BorderLayout.NORTH);
		add(jBrowserPanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		jBrowserPanel.setOpaque(false);
	}

	/**
	 * Shows a wait cursor while the browser is built and restores the previous cursor in finally,
	 * even if creation throws. On failure the user gets a warning dialog and the browser area
	 * shows a not-available label.
	 */
	private void createBrowser(final BrowserKeyStrokeListener listener) {
		LOG.entering("createBrowser");

		Cursor currentCursor = internalBrowserPanel.getCursor();
		internalBrowserPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			webBrowser = BrowserFactory.createJxBrowser();
			adjustBrowser(webBrowser, listener);
		} catch (Throwable e) {
			LOG.error("Failed to create browser for WebBrowserPanel", e);
			Five9OptionPane.showWarningDialog(this, Messages.WARN_BROWSER_FAILED_TO_INITIALIZE);
		} finally {
			internalBrowserPanel.setCursor(currentCursor);
		}

		if (webBrowser != null) {
			// The layout switches from BorderLayout to GridBagLayout so the browser component
			// fills the area inside the given insets.
			internalBrowserPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(23, 3, 0, 3);
			internalBrowserPanel.add(webBrowser.getComponent(), c);
		} else {
			internalBrowserPanel.add(new JLabel(BrowserUtils.getBrowserNotAvailableText(), SwingConstants.CENTER));
		}
		LOG.exiting("createBrowser");
	}

	/**
	 * Wires the browser to this panel. The key listener is added only for non-Safari browsers. A
	 * SilentPromptService is installed, and status, title, navigation and progress events are
	 * routed to the panel's update methods.
	 */
	private void adjustBrowser(com.teamdev.jxbrowser.Browser browser, final BrowserKeyStrokeListener listener) {
		if (browser.getType() != BrowserType.Safari) {
			browser.getComponent().addKeyListener(new KeyListener(listener));
		}
		browser.getServices().setPromptService(new SilentPromptService());
		browser.addStatusListener(new StatusListener() {
			@Override
			public void statusChanged(StatusChangedEvent event) {
				LOG.entering("BrowserListener: statusChanged");
				updateStatus(event.getStatusText());
			}
		});

		browser.addTitleListener(new TitleListener() {
			@Override
			public void titleChanged(TitleChangedEvent event) {
				LOG.entering("BrowserListener: titleChanged");
				updateTitle(event.getTitle());
			}
		});

		browser.addNavigationListener(new NavigationListener() {
			@Override
			public void navigationStarted(NavigationEvent event) {
				LOG.entering("BrowserListener: navigationStarted", event);

				// JNLP links are passed to JnlpHandler; navigation itself continues afterwards.
				if (JxBrowserPanel.isJnlpURL(event.getUrl())) {
					JnlpHandler.handle(event.getUrl());
				}
				
				// Stop becomes available as soon as a navigation starts; the change is posted to
				// the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
		            @Override
		            public void run() {
						jStopButton.setEnabled(true);
						stopEnabled = true;
		            }
		        });
			}

			@Override
			public void navigationFinished(final NavigationFinishedEvent event) {
				LOG.entering("BrowserListener: navigationFinished", event);
				
				SwingUtilities.invokeLater(new Runnable() {
		            @Override
		            public void run() {
						statusBar.getStatusLabel().setText(Strings.TEXT_WEB_BROWSER_STATUS_DOCUMENT_COMPLETED);
						jAddressTextField.setText(event.getUrl());
						jAddressTextField.setCaretPosition(0);
						jStopButton.setEnabled(false);
						stopEnabled = false;
	
						// A blank or about:blank result leaves nothing to reload, so reload is
						// turned off.
						if (StringUtils.isBlank(event.getUrl()) || "about:blank".equals(event.getUrl())) {
							jReloadButton.setEnabled(false);
							reloadEnabled = false;
						}
	
						// Store status code
						httpResponseStatus = event.getStatusCode();
	
						LOG.debug("BrowserListener: statusCode: " + httpResponseStatus);
						
						updateNavigationButtons(event.getBrowser());
						
						// This runs after the status is stored, so a goSync caller released by the
						// latch reads this navigation's status. It counts down whichever latch is
						// current at run time.
						documentLoadedLatch.countDown();
		            }
		        });
			}
		});

		browser.addProgressListener(new ProgressListener() {
			@Override
			public void progressChanged(ProgressChangedEvent event) {

				LOG.entering("BrowserListener: progressChanged");
				updateProgress((int) event.getCurrentProgress(), (int) event.getMaxProgress());
			}

		});

		// Only Safari browsers get the download handler, which saves files to a Downloads folder.
		if (browser instanceof SafariBrowser) {
			((SafariBrowser) browser).setDownloadHandler(new BrowserDownloadHandler());
		}

		// Registered on the BrowserServices singleton, so the setting applies process-wide. Every
		// new window request gets its own NewWindowContainer frame.
		BrowserServices.getInstance().setNewWindowManager(new NewWindowManager() {
			@Override
			public NewWindowContainer evaluateWindow(NewWindowParams params) {
				return new NewWindowContainer(params);
			}
		});
	}

	private static boolean isJnlpURL(String urlName) {
		try {
			URL url = new java.net.URL(urlName);
			return url.getPath().endsWith(".jnlp");
		} catch (MalformedURLException e) {
			LOG.warn("isJnlpURL url is wrong", e);
		}
		return false;
	}


	/**
	 * Stores what the browser allows and applies it together with navigationEnabled, so a disabled
	 * toolbar stays disabled.
	 */
	private void updateNavigationButtons(com.teamdev.jxbrowser.Browser browser) {
	    backEnabled = browser.canGoBack();
		jBackButton.setEnabled(backEnabled && navigationEnabled);
		forwardEnabled = browser.canGoForward();
		jForwardButton.setEnabled(forwardEnabled && navigationEnabled);
	}

	/**
	 * Compares the library's status value against each known constant in turn. Any value not
	 * listed falls back to 500; for example, SEE_OTHER gives 303 while an unlisted code gives 500.
	 */
	private int getHttpStatusCode(NavigationStatusCode jxBrowserCode) {
		long code = jxBrowserCode.getValue();
		if (code == NavigationStatusCode.CONTINUE.getValue()) {
			return 100; 
		} else if (code == NavigationStatusCode.SWITCHING_PROTOCOLS.getValue()) {
			return 101;  
		} else if (code == NavigationStatusCode.OK.getValue()) {
			return 200; 
		} else if (code == NavigationStatusCode.CREATED.getValue()) {
			return 201; 
		} else if (code == NavigationStatusCode.ACCEPTED.getValue()) {
			return 202;
		} else if (code == NavigationStatusCode.NON_AUTHORITATIVE_INFORMATION.getValue()) {
			return 203;
		} else if (code == NavigationStatusCode.NO_CONTENT.getValue()) {
			return 204;
		} else if (code == NavigationStatusCode.RESET_CONTENT.getValue()) {
			return 205;
		} else if (code == NavigationStatusCode.PARTIAL_CONTENT.getValue()) {
			return 206;
		} else if (code == NavigationStatusCode.MULTIPLE_CHOICES.getValue()) {
			return 300;  
		} else if (code == NavigationStatusCode.MOVED_PERMANENTLY.getValue()) {
			return 301;
		} else if (code == NavigationStatusCode.FOUND.getValue()) {
			return 302;
		} else if (code == NavigationStatusCode.SEE_OTHER.getValue()) {
			return 303;
		} else if (code == NavigationStatusCode.NOT_MODIFIED.getValue()) {
			return 304;
		} else if (code == NavigationStatusCode.USE_PROXY.getValue()) {
			return 305;
		} else if (code == NavigationStatusCode.TEMPORARY_REDIRECT.getValue()) {
			return 307;
		} else if (code == NavigationStatusCode.BAD_REQUEST.getValue()) {
			return 400;
		} else if (code == NavigationStatusCode.UNAUTHORIZED.getValue()) {
			return 401;  
		} else if (code == NavigationStatusCode.PAYMENT_REQUIRED.getValue()) {
			return 402; 
		} else if (code == NavigationStatusCode.FORBIDDEN.getValue()) {
			return 403; 
		} else if (code == NavigationStatusCode.NOT_FOUND.getValue()) {
			return 404; 
		} else if (code == NavigationStatusCode.METHOD_NOT_ALLOWED.getValue()) {
			return 405;
		} else if (code == NavigationStatusCode.NOT_ACCEPTABLE.getValue()) {
			return 406;
		} else if (code == NavigationStatusCode.PROXY_AUTHENTICATION_REQUIRED.getValue()) {
			return 407;
		} else if (code == NavigationStatusCode.REQUEST_TIMEOUT.getValue()) {
			return 408;
		} else if (code == NavigationStatusCode.CONFLICT.getValue()) {
			return 409;  
		} else if (code == NavigationStatusCode.GONE.getValue()) {
			return 410;
		} else if (code == NavigationStatusCode.LENGTH_REQUIRED.getValue()) {
			return 411;
		} else if (code == NavigationStatusCode.PRECONDITION_FAILED.getValue()) {
			return 412;
		} else if (code == NavigationStatusCode.REQUEST_ENTITY_TOO_LARGE.getValue()) {
			return 413;
		} else if (code == NavigationStatusCode.REQUEST_URI_TOO_LONG.getValue()) {
			return 414;
		} else if (code == NavigationStatusCode.UNSUPPORTED_MEDIA_TYPE.getValue()) {
			return 415;
		} else if (code == NavigationStatusCode.REQUESTED_RANGE_NOT_SATISFIABLE.getValue()) {
			return 416;
		} else if (code == NavigationStatusCode.EXPECTATION_FAILED.getValue()) {
			return 417;
		} else if (code == NavigationStatusCode.INTERNAL_SERVER_ERROR.getValue()) {
			return 500;
		} else if (code == NavigationStatusCode.NOT_IMPLEMENTED.getValue()) {
			return 501;
		} else if (code == NavigationStatusCode.BAD_GATEWAY.getValue()) {
			return 502;
		} else if (code == NavigationStatusCode.SERVICE_UNAVAILABLE.getValue()) {
			return 503;  
		} else if (code == NavigationStatusCode.GATEWAY_TIMEOUT.getValue()) {
			return 504;
		} else if (code == NavigationStatusCode.HTTP_VERSION_NOT_SUPPORTED.getValue()) {
			return 505;
		} 
		return 500;
	}

	/**
	 * Posted to the event dispatch thread because it is called from goSync on arbitrary threads.
	 * Setting the caret to 0 shows the start of long URLs.
	 */
	protected void setUrlText(final String url) {
		LOG.entering("setUrlText", url);
		SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
				jAddressTextField.setText(url);
				jAddressTextField.setCaretPosition(0);
            }
        });
	}

	/**
	 * Called from browser status events, so the label change is posted to the event dispatch
	 * thread.
	 */
	protected void updateStatus(final String status) {

		LOG.entering("updateStatus", status);
		SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
				statusBar.getStatusLabel().setText(status);
            }
        });
	}

	protected void updateTitle(final String title) {

		LOG.entering("updateTitle", title);
		SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
				statusBar.getTitleLabel().setText(title);
            }
        });
	}

	/**
	 * The bar is hidden when progress is 0; for example, 0 of 100 hides it, and 30 of 100 shows it
	 * at 30%. The event values are cast down to int.
	 */
	protected void updateProgress(final int progress, final int max) {

		LOG.entering("updateProgress", progress, max);
		SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
				statusBar.getProgressBar().setMaximum(max);
				statusBar.getProgressBar().setValue(progress);
				statusBar.getProgressBar().setVisible(progress > 0);
            }
        });
	}

	protected void loadURL(final boolean async) {
		loadURL(async, null);
	}

	/**
	 * Builds the navigation runnable, then either queues it (async), runs it inline on the event
	 * dispatch thread, or queues it and waits on the latch from any other thread. The inline case
	 * cannot wait, because navigationFinished posts its latch countdown to that same thread.
	 */
	protected void loadURL(final boolean async, final Runnable postNavigateAction) {

		if (!isBrowserAvailable()) {
			return;
		}
		Runnable startNavigation = new Runnable() {
			@Override
			public void run() {
				LOG.entering("loadURL");
				String inputValue = jAddressTextField.getText();
				if (inputValue == null) {
					LOG.warn("URL is NULL in loadURL");
				} else {
					LOG.debug("Going to load URL: " + inputValue);

					URL curUrl = null;

					try {
						boolean startedLocal = false;
						// Input that starts with a filesystem root, compared case-insensitively,
						// is treated as a local file. On Windows "C:\docs\a.html" matches "c:\"
						// and becomes a file: URL; on Unix any input starting with "/" matches.
						File[] roots = File.listRoots();

						for (int i = 0; i < roots.length; i++) {
							if (inputValue.toLowerCase(Locale.ENGLISH).startsWith(
									roots[i].toString().toLowerCase(Locale.ENGLISH))) {
								startedLocal = true;
								break;
							}

						}

						// Let's assume user input is a local file path
						if (startedLocal) {
							File curLocalFile = new File(inputValue);

							// Make URL from file
							curUrl = curLocalFile.toURI().toURL();
						}

						// Just pass whatever user has entered as URL
						if (curUrl == null) {
							String lowerCase = inputValue.toLowerCase(Locale.ENGLISH);

							// check if it is a url directly
							try {
								curUrl = new URL(inputValue);
							} catch (MalformedURLException e) {
								if (lowerCase.startsWith("ftp.")) {
									curUrl = new URL("ftp://" + inputValue);
								} else if (lowerCase.startsWith("gopher.")) {
									curUrl = new URL("gopher://" + inputValue);
								} else {
									curUrl = new URL("http://" + inputValue);
								}
							}
						}

						// Set current URL
						LOG.debug("Setting URL: " + curUrl);

						jReloadButton.setEnabled(true);
						reloadEnabled = true;
						// The status is reset to OK before navigating. A load that never reports a
						// finish therefore leaves goSync with 200 rather than the previous page's
						// code.
						httpResponseStatus = NavigationStatusCode.OK;
						webBrowser.navigate(curUrl.toExternalForm());

						// The post action is queued right after navigation starts, not after it
						// finishes.
						if (postNavigateAction != null) {
							SwingUtilities.invokeLater(postNavigateAction);
						}
						
					} catch (MalformedURLException mue) {
						LOG.warn(String.format("The given URL \"%s\" is not valid.", inputValue));
						// Releases a waiting goSync caller, since no navigation will start to
						// count the latch down; the stored status keeps the OK value set by the
						// previous load.
						documentLoadedLatch.countDown();
					}
				}
			}
		};

		// Created before the runnable is scheduled, so the runnable and the listeners count down
		// this latch rather than an older one.
		documentLoadedLatch = new CountDownLatch(1);
		if (async) {
			SwingUtilities.invokeLater(startNavigation);
		} else {
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					startNavigation.run();
				} else {
					SwingUtilities.invokeLater(startNavigation);
					documentLoadedLatch.await();
				}
			} catch (InterruptedException e) {
				// An interrupted wait is reported to goSync as 500.
				httpResponseStatus = NavigationStatusCode.INTERNAL_SERVER_ERROR;
			}
		}
	}

	/**
	 * Accepts every download and places it under a Downloads folder resolved against the working
	 * directory. When it finishes, the user is offered the choice to open the file.
	 */
	private final class BrowserDownloadHandler implements DownloadHandler {
		@Override
		public boolean allowDownloadTransaction(DownloadTransaction downloadTransaction) {
			LOG.info("Allow download: " + downloadTransaction);
			String filename = downloadTransaction.getFileName();
			if (filename != null) {
				// Keeps only the text after the last slash or backslash; for example, "a/b\c.pdf"
				// has '/' at 1 and '\' at 3, giving "c.pdf". A name with neither separator gives
				// -1 + 1 = 0 and stays whole.
				filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
			}
			File destinationFile = new File("Downloads/" + filename);
			downloadTransaction.setFileName(destinationFile.getAbsolutePath());
			LOG.info("Allow download (2): " + downloadTransaction);
			return true;
		}

		@Override
		public void downloadFinished(DownloadTransaction downloadTransaction) {
			LOG.info("Download finished: " + downloadTransaction);
			// Counts down first so that a synchronous load that ended in a download returns
			// without waiting on the dialog.
			documentLoadedLatch.countDown();
			int answer = JOptionPane.showConfirmDialog(JxBrowserPanel.this,
					"Open downloaded file " + downloadTransaction.getFileName() + "?",
					"Download finished", JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
			try {
				Desktop.getDesktop().open(new File(downloadTransaction.getFileName()));
			} catch (IOException e1) {
				LOG.error("Error openning file: " + downloadTransaction.getFileName(), e1);
				UIUtils.displayError(JxBrowserPanel.this, "Error openning file "
						+ downloadTransaction.getFileName(), e1.getMessage());
			}
		}
	}

	/**
	 * Shows one popup browser in its own JFrame. The frame follows the size, position and
	 * visibility the browser requests, and closing the frame and disposing the browser are tied
	 * together.
	 */
	public class NewWindowContainer extends VisualWindowContainer {



		final JFrame popupFrame;
		private final NewWindowParams windowParams;

		public NewWindowContainer(NewWindowParams windowParams) {
			this.windowParams = windowParams;
			this.popupFrame = new JFrame();
		}

		@Override
		public void insertBrowser(final com.teamdev.jxbrowser.Browser browser) {
			LOG.info("JxBrowser: insertBrowser");
			popupFrame.getContentPane().add(browser.getComponent(), BorderLayout.CENTER);
			popupFrame.setSize(windowParams.getBounds().getSize());

			// Closing the frame stops and disposes the browser; the dispose listener then disposes
			// the frame on the event dispatch thread, so neither is left behind.
			popupFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(final WindowEvent e) {
					LOG.debug("windowClosing invoked");
					browser.stop();
					browser.dispose();
				}
			});
			browser.addDisposeListener(new DisposeListener() {
				@Override
				public void browserDisposed(DisposeEvent event) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							popupFrame.dispose();
						}
					});
				}
			});
			browser.addTitleListener(new TitleListener() {
				@Override
				public void titleChanged(TitleChangedEvent event) {
					LOG.entering("BrowserListener: titleChanged");
					popupFrame.setTitle(event.getTitle());
				}
			});
			if (browser instanceof SafariBrowser) {
				((SafariBrowser) browser).setDownloadHandler(new BrowserDownloadHandler());
			}
			browser.addNavigationListener(new NavigationListener() {
				@Override
				public void navigationStarted(NavigationEvent event) {
					LOG.entering("BrowserListener: navigationStarted", event);

					if (JxBrowserPanel.isJnlpURL(event.getUrl())) {
						JnlpHandler.handle(event.getUrl());
					}
				}

				@Override
				public void navigationFinished(NavigationFinishedEvent event) {
					LOG.entering("BrowserListener: navigationFinished", event);

					// Store status code
					httpResponseStatus = event.getStatusCode();

					LOG.debug("BrowserListener: statusCode: " + httpResponseStatus);
					documentLoadedLatch.countDown();
				}
			});
		}

		@Override
		public void setVisible(final boolean visible) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// A tiny requested size is replaced by 800x600 only when both dimensions are
					// small: 100x30 is enlarged, but 100x300 is kept. A frame still at 0,0 is
					// centred on the screen.
					if (popupFrame.getWidth() < 150 && popupFrame.getHeight() < 40) {
						popupFrame.setSize(800, 600);
					}
					if ((popupFrame.getX() == 0) && (popupFrame.getY() == 0)) {
						popupFrame.setLocationRelativeTo(null);
					}
					popupFrame.setVisible(visible);
				}
			});
		}

		@Override
		public void setLocation(final Point location) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					popupFrame.setLocation(location);
				}
			});
		}

		@Override
		public void setSize(final Dimension size) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The size is applied to the content pane and then packed, so the page area
					// gets the requested size and the frame decorations are added around it.
					popupFrame.getContentPane().setPreferredSize(size);
					popupFrame.pack();
				}
			});
		}
	}

	/**
	 * Serialization is refused in both directions, even though JPanel is Serializable, because the
	 * browser and latch fields are transient.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		throw new NotSerializableException(getClass().getName());
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

		throw new NotSerializableException(getClass().getName());
	}

	/**
	 * Standalone harness that shows the panel in a tab with a key listener that ignores every key;
	 * closing the window exits the JVM.
	 */
	public static void main(String[] args) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame("WebBrowserPanel Test Harness");
				frame.setPreferredSize(new Dimension(800, 600));

				Container contentPane = frame.getContentPane();
				contentPane.setLayout(new BorderLayout());

				JTabbedPane tabbedPane = new JTabbedPane();
				tabbedPane.addTab("WebBrowserPanel", new JxBrowserPanel(new BrowserKeyStrokeListener() {
					@Override
                    public boolean keyPressed(int keyCode, boolean isControlPressed) {
						return false;
					}
				}));
				tabbedPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

				contentPane.add(tabbedPane);

				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});

				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}


	/**
	 * Only attached to non-Safari browsers. It forwards the key code and Control state to the
	 * BrowserKeyStrokeListener later on the event dispatch thread and ignores the boolean it
	 * returns.
	 */
	private static class KeyListener extends KeyAdapter {
		private final BrowserKeyStrokeListener listener;

		KeyListener(BrowserKeyStrokeListener listener) {
			this.listener = listener;
		}

		@Override
		public void keyPressed(final KeyEvent e) {
			LOG.entering("BrowserListener: keyPressed");
			SwingUtilities.invokeLater(new Runnable() {
				@Override
                public void run() {
					listener.keyPressed(e.getKeyCode(), e.isControlDown());
				}
			});
		}
	}
}
