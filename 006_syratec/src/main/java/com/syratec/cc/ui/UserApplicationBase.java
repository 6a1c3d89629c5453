/*
 * Runs a Swing client application through login, reconnection and shutdown around one
 * LoginConnection, and offers session, JMS topic and chat operations on top of it. The constructor
 * builds a provider client, a login UI that shares the splash progress bar, and an
 * ApplicationLoginConnection whose hooks call back into this class. A listener adapter routes
 * connection events to overridable on* hooks. login() sets the progress bar's step count and opens
 * the connection, which then calls doCreateSubscriptions and startWork and fires the events that
 * show the splash screen, prepare and show the GUI, or show the reconnect dialog. Subclasses
 * supply the abstract steps, and every exitClient overload ends in System.exit on the Swing
 * thread.
 */
package com.syratec.cc.ui;

import com.syratec.cc.UserListListener;
import com.syratec.cc.Version;
import com.syratec.cc.interfaces.BroadcastMessageListener;
import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.jms.ChatAdapter;
import com.syratec.cc.jms.ChatDisplayMessagePolicy;
import com.syratec.cc.jms.TopicSelectorFactory;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.SPILoginUI;
import com.syratec.cc.ui.control.MessageUtils;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.login.BaseLoginConnection;
import com.syratec.cc.ui.login.LoginConnection;
import com.syratec.cc.ui.login.LoginConnectionAdapter;
import com.syratec.cc.ui.login.LoginConnectionListener;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.cc.ui.login.LoginException;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.cc.ui.login.StartWorkException;
import com.syratec.cc.ui.model.PersonalInfoImpl;
import com.syratec.constants.client.nt.MessageConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.provider.ProviderClient;
import com.syratec.ual.launcher.LaunchManager;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.SplashScreen;
import com.syratec.ui.UIUtils;
import com.syratec.util.FileUtils;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;
import com.syratec.util.StrUtils;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalProgressBarUI;

/**
 * The base class of the User application.
 */
public abstract class UserApplicationBase implements UserApplication {

	/**
	 * Captures the personal fields of a logged record as groups 1 to 6, with the extension limited
	 * to digits, empty or null. Lazy groups stop at the next field label, and the e-mail group stops
	 * at the first space.
	 */
	static final String LOG_PSI_REGEXP = "firstName=(.*?) lastName=(.*?) fullName=(.*?) extension=(\\d*|null) phoneNumber=(.*?) EMail=([^ ]*) ";
	/**
	 * Keeps only group 4, the extension, from LOG_PSI_REGEXP and masks the other five fields, so
	 * "extension=123" stays readable while names, phone and e-mail become #####.
	 */
	static final String LOG_PSI_MASK = "firstName=##### lastName=##### fullName=##### extension=$4 phoneNumber=##### EMail=##### ";

	static {
		// Runs once at class load, before LOG below is created, so logging is configured and
		// stdout/stderr are redirected before any instance writes to the log.
		Logger.configureDefaultLogging(UserApplicationBase.class.getClassLoader());
		Logger.redirectStdoutAndStderrToLog4j();
		// Registers the pattern and mask pair with the logger so that log text matching
		// LOG_PSI_REGEXP has its personal fields masked.
		Logger.addReplacement(UserApplicationBase.LOG_PSI_REGEXP, UserApplicationBase.LOG_PSI_MASK);
	}

	private static final Logger LOG = new Logger(UserApplicationBase.class);

	/**
	 * Application listeners are reached only through this proxy's proxy() object; applicationReady
	 * is where they are notified.
	 */
	private final ListenersProxy<UserApplicationListener> listeners = ListenersProxy.createLoggedSwingWeakProxy(
			UserApplicationListener.class, LOG.getImpl());

	/**
	 * Shared by the SPILoginUI and the splash screen; login() sets its maximum, and
	 * updateLoadingStatus advances its value on the Swing thread.
	 */
	private final JProgressBar loadingBar;

	/**
	 * Non-null exactly while a reconnect dialog exists; showReconnectDialog creates and disposes
	 * it on the Swing thread, and switchoverInProgress reads it to update the message.
	 */
	private ReconnectProgressDialog reconnectDialog;

	private final LoginConnection<PersonalInfoImpl> loginConnection;

	protected JFrame frame;

	/**
	 * Guards the read and null check of the connection's session in getSession.
	 */
	private final Object sessionLock = new Object();

	/**
	 * Stays null until createChatSubscription builds it and returns to null in
	 * closeChatSubscription; the send and chat-session methods dereference it directly, so they
	 * need it built.
	 */
	protected Chat chat = null;

	/**
	 * A single worker thread, so tasks submitted to it run one at a time in submission order; it
	 * is protected for subclasses.
	 */
	protected Executor jmsTaskRunner = createJmsTaskRunner();

	private SplashScreen splashScreen;

	/**
	 * Set by onForcedLogout and never cleared; onConnectionReopening checks it to skip doCleanGui.
	 */
	private final AtomicBoolean forcedLogout = new AtomicBoolean(false);

	/**
	 * Default constructor.
	 */
	protected UserApplicationBase() {
		LOG.entering("<init>");
		// The look and feel is set before the progress bar and the login UI are created, so those
		// components take it.
		Utils.setDefaultLookAndFeel();
		this.loadingBar = new JProgressBar();
		this.loadingBar.setUI(new MetalProgressBarUI());
		this.loadingBar.setBorderPainted(false);
		// Only the minimum is set here; the maximum comes later from login(stepCount).
		this.loadingBar.setMinimum(0);

		// createProviderClient, getLoginDialog, getLocalVersion and getAppType are all called from
		// this constructor, so subclass overrides run before the subclass's own field
		// initializers.
		ProviderClient pc = createProviderClient();
		// SSL is initialised on the provider client before it is handed to the connection.
		pc.initSSL();

		SPILoginUI ui = new SPILoginUI(getLoginDialog(), this.loadingBar) {

			@Override
			public void invalidVersion() {
				LOG.entering("SPILoginUI.invalidVersion");

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {

						// Runs on the Swing thread; the frame is null if the version check fails
						// before a client frame exists, so the reconnect dialog is hidden only
						// when a frame exists.
						JFrame clientFrame = getClientFrame();
						// hide reconnect dialog
						if (clientFrame != null) {
							// showReconnectDialog queues its own task, so the dialog is disposed
							// after this runnable returns, not immediately.
							showReconnectDialog(false);
						}

						// Accepting the install hides the frame and hands over to the launcher,
						// which itself exits the client; declining exits directly.
						if (InvalidVersionDialog.installNewVersion(clientFrame)) {
							if (clientFrame != null) {
								clientFrame.setVisible(false);
							}
							startLauncher();
						}
						else {
							exitClient();
						}
					}
				});
			}

			@Override
			public void switchoverInProgress() {
				// Without an open reconnect dialog the switchover notice has nowhere to appear and
				// is dropped.
				if (reconnectDialog != null) {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							reconnectDialog.setMessage(Translator.html(Messages.WARN_DOMAIN_IN_SWITCHOVERING));
						}
					});
				}
			}

			@Override
			public void reconnectFailed(String msg) {
				LOG.entering("SPILoginUI.reconnectFailed", msg);
				// Ends the application and shows msg to the user before System.exit.
				exitClient(msg);
			}
		};

		// The connection is created last, once the provider client and login UI exist; the
		// connection listener routes its events to the on* hooks below.
		this.loginConnection = new ApplicationLoginConnection(getLocalVersion(), pc, ui);
		this.loginConnection.addListener(getConnectionListener());
	}

	protected void helpContents() {
		// Runs on its own thread so a slow session call or browser launch does not block the
		// caller, which is typically the Swing thread.
		new Thread(new HelpContentsTask()).start();
	}

	private class HelpContentsTask implements Runnable {

		@Override
		public void run() {
			try {
				// With no session, getSession throws RemoteException, which is an IOException and
				// is reported by the first catch.
				String url = getSession().getSupportURL();
				if (url == null) {
					throw new NullPointerException();
				}

				// A malformed URL raises MalformedURLException, also an IOException; a URL that
				// cannot become a URI goes to the second catch.
				Desktop.getDesktop().browse(new URL(url).toURI());
			}
			catch (IOException e) {
				UIUtils.displayError(frame, Strings.TEXT_SHOW_HELP_CONTENTS, e, false);
			}
			catch (URISyntaxException e) {
				UIUtils.displayError(frame, Strings.TEXT_SHOW_HELP_CONTENTS, e, false);
			}
		}

	}

	@Override
	public void addListener(UserApplicationListener listener) {
		this.listeners.addListener(listener);
	}

	@Override
	public void removeListener(UserApplicationListener listener) {
		this.listeners.removeListener(listener);
	}

	/**
	 * These listeners go straight to the login connection and are separate from the
	 * UserApplicationListener set.
	 */
	public void addListener(LoginConnectionListener listener) {
		this.loginConnection.addListener(listener);
	}

	public void removeListener(LoginConnectionListener listener) {
		this.loginConnection.removeListener(listener);
	}

	protected abstract String getAppType();

	protected abstract ProviderClient createProviderClient();

	protected abstract void setupShutdownHook();

	protected abstract LoginDialog getLoginDialog();

	protected abstract String getLocalVersion();

	protected abstract String getClientTitle();

	protected abstract void onChatBroadcastMessage(String msg);

	protected abstract void doCleanClient();

	protected abstract void doCleanGui();

	protected abstract void doPrepareClient(LoginData loginData);

	protected abstract void doPrepareGui();

	protected abstract void doLoadUI();

	protected abstract void doShowUI();

	protected abstract void doStartValidations() throws StartWorkException;

	protected abstract void doLogout();

	protected abstract ImageIcon getSplashScreenIcon();

	protected abstract void afterSessionCreated(LoginType loginType);

	private static Executor createJmsTaskRunner() {
		// Threads come from NamedThreadFactory under the name "JMSTaskRunner".
		return Executors.newSingleThreadExecutor(new NamedThreadFactory("JMSTaskRunner"));
	}

	/**
	 * Connects BaseLoginConnection's hooks to the enclosing application: subscription setup and
	 * teardown, and the startWork sequence that validates, loads the UI and prepares the client
	 * before the base class continues.
	 */
	public class ApplicationLoginConnection extends BaseLoginConnection<PersonalInfoImpl> {

		public ApplicationLoginConnection(String version, ProviderClient pc, LoginUI ui) {
			super(pc, UserApplicationBase.this.getAppType(), version, ui);
		}

		@Override
		protected void doCloseSubscriptions() throws JMSException {
			LOG.entering("doCloseSubscriptions");
			UserApplicationBase.this.destroySubscriptions();
		}

		@Override
		protected void doCreateSubscriptions(TopicSession topicSession) throws RemoteException, JMSException,
				NamingException {
			LOG.entering("doCreateSubscriptions", topicSession);
			// Sets the status text, which also advances the bar one step, then shows an
			// indeterminate bar while the subscriptions are created.
			updateLoadingStatus(com.syratec.constants.client.MessageConstants.MSG_CREATING_MESSAGING);
			indeterminateLoadingStatus(true);
			UserApplicationBase.this.createSubscriptions();
			indeterminateLoadingStatus(false);
		}

		/**
		 * Order matters: afterSessionCreated runs first, doStartValidations can abort with
		 * StartWorkException before any UI loads, and doPrepareClient runs only after the UI
		 * exists.
		 */
		@Override
		protected boolean startWork(LoginData loginData, LoginType loginType) throws StartWorkException,
				RemoteException {
			LOG.entering("startWork", loginType);

			afterSessionCreated(loginType);

			doStartValidations();

			// The UI is loaded only on an initial login; a reconnect reuses the UI already built.
			if (LoginType.isInitialLogin(loginType)) {
				try {
					// Waits for doLoadUI on the Swing thread so doPrepareClient sees a loaded UI;
					// a failure in doLoadUI is only logged and the login goes on.
					SwingUtilities.invokeAndWait(new Runnable() {

						@Override
						public void run() {
							doLoadUI();
						}
					});
				}
				catch (RuntimeException | InvocationTargetException | InterruptedException e) {
					LOG.error(e);
				}
			}

			doPrepareClient(loginData);

			// The base class's result is returned unchanged.
			return super.startWork(loginData, loginType);
		}

		@Override
		protected PersonalInfoImpl createPersonalInfo() {
			return new PersonalInfoImpl();
		}
	}

	public PersonalInfoImpl getPersonalInfo() {
		// Returns getCopy() of the connection's record instead of the record itself.
		return this.loginConnection.getPersonalInfo().getCopy();
	}

	public Long getUserId() {
		return this.loginConnection.getPersonalInfo().getUserId();
	}

	public String getRole() {
		return this.loginConnection.getUserRoleName();
	}

	/**
	 * Never returns null: a missing session becomes a RemoteException, so callers need no null
	 * check.
	 */
	@Override
	public CCUserSession getSession() throws RemoteException {
		CCUserSession userSession;

		synchronized (this.sessionLock) {
			userSession = this.loginConnection.getSession();
			if (userSession == null) {
				throw new RemoteException("There is no connection to VCC");
			}
		}
		return userSession;
	}

	@Override
	public PwdPolicy getPasswordPolicy() throws RemoteException {
		return getSession().getPasswordPolicy();
	}

	@Override
	public JFrame getClientFrame() {
		return this.frame;
	}

	private Topic getTopic(String topicName) throws NamingException, RemoteException {
		return getSession().getTopic(topicName);
	}

	@Override
	public TopicSubscriber subscribeToTopic(String topicName, String selector, MessageListener listener)
			throws NamingException, JMSException, RemoteException {
		return subscribeToTopic(getTopic(topicName), selector, listener);
	}

	@Override
	public TopicSubscriber subscribeToTopic(Topic topic, String selector, MessageListener listener)
			throws JMSException, RemoteException, NamingException {
		LOG.entering("subscribeToTopic", topic, selector, listener);
		TopicSession topicSession = getTopicSession();
		// A null selector subscribes to every message on the topic; otherwise the selector
		// filters, and noLocal false means messages published on this same connection are
		// delivered as well.
		TopicSubscriber subscriber = selector == null
				? topicSession.createSubscriber(topic)
				: topicSession.createSubscriber(topic, selector, false);
		// The listener is attached before the subscriber is returned, so no message arrives
		// without it.
		subscriber.setMessageListener(listener);

		return subscriber;
	}

	protected TopicSession getTopicSession() {
		return this.loginConnection.getTopicSession();
	}

	protected TopicSubscriber createTopicSubscriber(Topic topic) throws JMSException {
		return getTopicSession().createSubscriber(topic);
	}

	@Override
	public TopicPublisher createTopicPublisher(String topicName) throws JMSException, NamingException, RemoteException {
		return createTopicPublisher(getTopic(topicName));
	}

	@Override
	public TopicPublisher createTopicPublisher(Topic topic) throws JMSException {
		return getTopicSession().createPublisher(topic);
	}

	@Override
	public ObjectMessage createTopicSessionMessage() throws JMSException {
		return getTopicSession().createObjectMessage();
	}

	/**
	 * Builds the chat only once; while chat is non-null, later calls return at once and their
	 * arguments are ignored.
	 */
	@Override
	public void createChatSubscription(Preferences userPrefs, UserFormat userFormat, boolean broadcasts,
			boolean helpRequests, ChatDisplayMessagePolicy policy) throws RemoteException, NamingException,
			JMSException {
		if (this.chat == null) {
			Topic topic = getTopic("chat");
			PersonalInfoImpl pi = this.loginConnection.getPersonalInfo();
			// The selector is built from this user's RoledId and the broadcast and help-request
			// flags, and decides which chat messages this subscription receives.
			String selector =
					TopicSelectorFactory.createChatTopicSelector(pi.getRoledId(), broadcasts, helpRequests, false);
			this.chat =
					new Chat(topic, getTopicSession(), pi.getRoledId(), pi.isSystemUser(), selector, getUserStorage(),
							policy, new UserApplicationChatUIFactory());
			this.chat.addBroadcastMessageListener(new BroadcastMessageListener() {

				@Override
				public void onMessage(final String msg) {
					// Broadcasts arrive on a JMS thread and are passed to onChatBroadcastMessage
					// on the Swing thread.
					Utils.swingInvokeLater(new Runnable() {

						@Override
						public void run() {
							onChatBroadcastMessage(msg);
						}
					});
				}
			});
			this.chat.setUserListListener(new UserListListener() {

				@Override
				public Collection<RoledId> getUserList() {
					// Asks the server for the users logged in; on any failure it shows an error
					// and returns null.
					try {
						return getSession().getUsersLoggedIn();
					}
					catch (Exception e) {
						UIUtils.displayError(getClientFrame(), MessageConstants.MSG_GET_USERS_LOGGED_IN, e, false);
						return null;
					}
				}
			});
			this.chat.setChatListener(new ChatAdapter() {

				@Override
				public void chatCreated(String chatId, Topic chatTopic) {
					// Each chat created or destroyed locally is reported to the server session;
					// failures are shown to the user and not rethrown.
					try {
						getSession().chatCreated(chatId, chatTopic);
					}
					catch (Exception e) {
						UIUtils.displayError(getClientFrame(), MessageConstants.MSG_CHAT_CREATED, e, false);
					}
				}

				@Override
				public void chatDestroyed(String chatId) {
					try {
						getSession().chatDestroyed(chatId);
					}
					catch (Exception e) {
						UIUtils.displayError(getClientFrame(), MessageConstants.MSG_CHATDESTROYED, e, false);
					}
				}
			});
			this.chat.setPreferences(userPrefs);

			// Both sounds are read from the classpath into byte arrays once, when the chat is
			// built.
			this.chat.setHelpRequestBytes(FileUtils.loadFile(UserApplicationBase.class.getClassLoader().getResourceAsStream(
					"resources/audio/common/helpreq.wav")));
			this.chat.setAudioBytes(FileUtils.loadFile(UserApplicationBase.class.getClassLoader().getResourceAsStream(
					"resources/audio/common/chimes.wav")));
		}
	}

	/**
	 * Idempotent: all work runs on the Swing thread, a dialog is created only when none exists and
	 * disposed only when one does, so two calls with true leave exactly one dialog.
	 */
	protected void showReconnectDialog(final boolean visible) {
		LOG.entering("showReconnectDialog", visible);

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				boolean dialogIsShown = reconnectDialog != null;
				if (visible && !dialogIsShown) {
					// start showing reconnect dialog
					reconnectDialog = new ReconnectProgressDialog(getClientFrame(), getClientTitle()) {

						@Override
						public void exitClient() {
							// The dialog's exit action shuts down the whole application, not just
							// the dialog.
							UserApplicationBase.this.exitClient();
						}
					};

					reconnectDialog.setVisible(true);
				}
				else if (!visible && dialogIsShown) {
					LOG.debug("disposing ReconnectDialog");
					// stop showing reconnect dialog
					reconnectDialog.dispose();
					reconnectDialog = null;
				}
			}
		});
	}

	/**
	 * Order: status text, then the shutdown hook, then the bar maximum, then open(); each
	 * updateLoadingStatus(text) call during login adds one step toward stepCount.
	 */
	@Override
	public void login(int stepCount) throws PwdExpairedException, UserLockedOutException, InvalidVersionException,
			ServerUnavailableException, LoginException {
		LOG.entering("login", stepCount);

		updateLoadingStatus(com.syratec.constants.client.MessageConstants.MSG_CREATING_HOOKS);

		setupShutdownHook();

		this.loadingBar.setMaximum(stepCount);

		this.loginConnection.open();
	}

	protected void startLauncher() {
		LOG.entering("startLauncher");

		// The personal info is kept for the launcher before the in-process start is attempted.
		this.loginConnection.keepPersonalInfo();
		try {
			LaunchManager.startInProcess();
		}
		catch (URISyntaxException e) {
			LOG.error(e);
			UIUtils.displayError(getClientFrame(), Strings.INFO_LAUNCHER_START, Messages.ERR_LAUNCHER_JAR_NOT_FOUND
					+ "\n" + e, true);
		}
		catch (Throwable t) {
			LOG.error(t);
			UIUtils.displayError(getClientFrame(), Strings.INFO_LAUNCHER_START, Messages.ERR_LAUNCHER_START_FAILED
					+ "\n" + t, true);
		}
		// Reached on success and on every failure, so the current client always exits after the
		// launcher attempt; failures show an error first.
		exitClient();
	}

	protected void updateLoadingStatus() {
		// Advances the bar one step and leaves its text unchanged.
		updateLoadingStatus(null);
	}

	protected void updateLoadingStatus(int delta) {
		updateLoadingStatus(null, delta);
	}

	protected void updateLoadingStatus(final String text) {
		updateLoadingStatus(text, 1);
	}

	/**
	 * Blocks until the Swing thread applies the change; for example value 3 with delta 1 gives 4,
	 * and a null text keeps the previous string. Interrupts and task failures are only traced.
	 */
	protected void updateLoadingStatus(final String text, final int delta) {
		try {
			Utils.swingInvokeAndWait(new Runnable() {

				@Override
				public void run() {
					LOG.entering("updateLoadingStatus", text);
					loadingBar.setValue(loadingBar.getValue() + delta);
					if (text != null) {
						loadingBar.setString(text);
					}
				}
			});
		}
		catch (InterruptedException e) {
			LOG.trace(e.getMessage());
		}
		catch (InvocationTargetException e) {
			LOG.trace(e.getMessage());
		}
	}

	/**
	 * Queued without waiting, unlike updateLoadingStatus.
	 */
	protected void indeterminateLoadingStatus(final boolean indereminate) {
		Utils.swingInvokeLater(new Runnable() {

			@Override
			public void run() {
				UserApplicationBase.this.loadingBar.setIndeterminate(indereminate);
			}
		});
	}

	/**
	 * The first call builds the splash around the shared loading bar; a later call while one still
	 * exists only shows it again. Either way it is brought to the front, then the calling thread
	 * pauses 1000 ms.
	 */
	private void createSplashScreen() {
		LOG.entering("createSplashScreen");
		try {
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					if (UserApplicationBase.this.splashScreen == null) {
						UserApplicationBase.this.splashScreen = new SplashScreen(getSplashScreenIcon(),
								UserApplicationBase.this.loadingBar, Version.VERSION_ID,
								"Copyright (c) 2001-2021 Example Corp. All Rights Reserved.");
					}
					else {
						UserApplicationBase.this.splashScreen.setVisible(true);
					}
					UserApplicationBase.this.splashScreen.toFront();
				}
			});
		}
		catch (Exception e) {
			LOG.error("", e);
		}
		// The pause runs on the calling thread after the Swing work has completed.
		Utils.threadSleep(1000L);
	}

	private void closeSplashScreen() {
		LOG.entering("closeSplashScreen");
		// Clearing the field after dispose makes the next createSplashScreen build a new splash.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				UserApplicationBase.this.splashScreen.setVisible(false);
				UserApplicationBase.this.splashScreen.dispose();
				UserApplicationBase.this.splashScreen = null;
			}
		});
	}

	protected void doHideUI() {
		LOG.entering("doHideUI");
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				getClientFrame().setVisible(false);
			}
		});
	}

	private LoginConnectionListener getConnectionListener() {
		// Most events are forwarded to overridable hooks of the enclosing class; failover,
		// maintenance and disposition-reset notices are answered here with message dialogs.
		return new LoginConnectionAdapter() {

			@Override
			public void onSessionCreated(LoginType loginType) {
				UserApplicationBase.this.onSessionCreated(loginType);
			}

			@Override
			public void onConnectionCreated(LoginType reopenStatus) {
				UserApplicationBase.this.onConnectionCreated(reopenStatus);
			}

			@Override
			public void onConnectionReopening() {
				UserApplicationBase.this.onConnectionReopening();
			}

			@Override
			public void onConnectionReopeningManually() {
				UserApplicationBase.this.onConnectionReopeningManually();
			}

			@Override
			public void onConnectionClosed() {
				UserApplicationBase.this.onConnectionClosed();
			}

			@Override
			public void onReasonCodesEnabled(boolean enabled) {
				UserApplicationBase.this.onReasonCodesEnabled(enabled);
			}

			@Override
			public void onTimeAdjustmentChanged(long timeAdjustment) {
				LOG.entering("onTimeAdjustmentChanged", timeAdjustment);
				UserApplicationBase.this.setTimeAdjustment(timeAdjustment);
			}

			@Override
			public void onSwitchToBDC(String reason) {
				LOG.entering("onSwitchToBDC", reason);
				String message = Messages.INFO_SWITCHED_TO_BDC;
				// A null or empty reason gives the plain message; otherwise the reason is
				// formatted into the longer one.
				if (!StrUtils.isEmpty(reason)) {
					message = MessageFormat.format(Messages.INFO_SWITCHED_TO_BDC_REASON, reason);
				}
				showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType.BDC, message);
			}

			@Override
			public void onSwitchToPDC(String reason) {
				LOG.entering("onSwitchToPDC", reason);
				String message = Messages.INFO_SWITCHED_TO_PDC;
				if (!StrUtils.isEmpty(reason)) {
					message = MessageFormat.format(Messages.INFO_SWITCHED_TO_PDC_REASON, reason);
				}
				showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType.BDC, message);
			}

			@Override
			public void onMaintenanceCanceled() {
				LOG.entering("onMaintenanceCanceled");
				Five9OptionPane.showMessageDialog(getClientFrame(), Messages.INFO_MAINTENANCE_CANCEL);
			}

			@Override
			public void onMaintenanceAnounce(int when) {
				LOG.entering("onMaintenanceAnounce", when);
				// show minutes and seconds until maintenance
				Five9OptionPane.showMessageDialog(getClientFrame(), MessageFormat.format(
						Messages.INFO_MAINTENANCE_ANNOUNCE, when / 60, when % 60));
			}

			@Override
			public void onMaintenanceCompleted() {
				UserApplicationBase.this.onMaintenanceCompleted();
			}

			@Override
			public void onMaintenanceStarted() {
				UserApplicationBase.this.onMaintenanceStarted();
			}

			@Override
			public void onForcedLogout() {
				UserApplicationBase.this.onForcedLogout();
			}

			@Override
			public void onStationDisconnected() {
				UserApplicationBase.this.onStationDisconnected();
			}

			@Override
			public void onResetCampaignDispositionsCompleted(boolean success) {
				LOG.entering("onResetCampaignDispositionsCompleted");
				// Chooses the success or error message from the reset result.
				Five9OptionPane.showMessageDialog(getClientFrame(),
						success ? Messages.MSG_SUCESSFULLY_RESET_DISPOSITION
								: Messages.MSG_ERRORS_ON_DISPOSITION_RESET);
			}
		};
	}

	protected void onStationDisconnected() {
	}

	protected void onForcedLogout() {
		LOG.entering("onForcedLogout");
		// The flag is set before exiting so that a reopening event arriving afterwards skips
		// doCleanGui.
		this.forcedLogout.set(true);

		exitClient(com.syratec.ui.Strings.MSG_FORCED_LOGOUT);
	}

	protected void onReasonCodesEnabled(boolean enabled) {
	}

	protected void onSessionCreated(LoginType loginType) {
		LOG.entering("onSessionCreated", loginType);
		// A new session first shows the splash screen, which onConnectionCreated later closes.
		createSplashScreen();
	}

	/**
	 * Order: prepare the GUI, drop the reconnect dialog and splash, then on an initial login
	 * attach the chat to the frame, which needs createChatSubscription to have run, or on a
	 * reconnect tell the user, and only then show the UI.
	 */
	protected void onConnectionCreated(LoginType loginType) {
		LOG.entering("onConnectionCreated", loginType);
		doPrepareGui();
		showReconnectDialog(false);
		closeSplashScreen();
		if (LoginType.isInitialLogin(loginType)) {
			this.chat.addParentComponent(getClientFrame());
		}
		else if (LoginType.isReconnect(loginType)) {
			showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType.GENERAL,
					Messages.MSG_CONNECTION_RESTORED);
		}
		doShowUI();
	}

	protected void onConnectionReopening() {
		LOG.entering("onConnectionReopening");

		// An open maintenance notice means the reconnect is expected: the notice is closed and no
		// reconnect dialog or cleanup follows.
		if (!checkMaintenanceNoticeDialog()) {
			showReconnectDialog(true);
			doCleanClient();

			// After a forced logout the GUI is left as is, so it stays as shown while the exit
			// proceeds.
			if (!this.forcedLogout.get()) {
				doCleanGui();
			}
		}
	}

	/**
	 * Closes an existing MaintenanceNoticeDialog instance, if any.
	 *
	 * @return true if such a dialog was found and closed
	 */
	private static boolean checkMaintenanceNoticeDialog() {
		LOG.entering("checkMaintenanceNoticeDialog");
		// check if maintenance dialog exists; close it
		Window windows[] = Window.getWindows();
		for (Window window : windows) {
			if (window instanceof MaintenanceNoticeDialog) {
				(window).setVisible(false);
				(window).dispose();
				return true;
			}
		}
		return false;
	}

	/**
	 * A manual reopen is handled by hiding everything and restarting through the launcher, which
	 * then exits this client.
	 */
	protected void onConnectionReopeningManually() {
		LOG.entering("onConnectionReopeningManually");

		showReconnectDialog(false);
		doHideUI();
		startLauncher();
	}

	protected void onConnectionClosed() {
		LOG.entering("onConnectionClosed");
		// Only the client state is cleaned; the GUI is left as is.
		doCleanClient();
	}

	protected void onMaintenanceCompleted() {
	}

	protected void onMaintenanceStarted() {
	}

	protected void exitClient() {
		LOG.entering("exitClient");
		// Both public overloads exit with status 0.
		exitClient(null, 0);
	}

	protected void exitClient(String msg) {
		LOG.entering("exitClient", msg);
		exitClient(msg, 0);
	}

	private void exitClient(final String msg, final int status) {
		LOG.entering("exitClient", msg, status);

		// Runs on the Swing thread: the doExitClient hook first, then the reconnect dialog is
		// queued for disposal, then the optional message dialog is shown before System.exit ends
		// the process.
		Utils.swingInvokeLater(new Runnable() {

			@Override
			public void run() {
				doExitClient();
				showReconnectDialog(false);
				if (msg != null) {
					Five9OptionPane.showMessageDialog(getClientFrame(), msg, true);
				}
				LOG.debug("calling System.exit() [UserApplicationBase.exitClient()]");
				System.exit(status);
			}
		});
	}

	protected void doExitClient() {
	}

	protected void closeChatSubscription() {
		// Closing the sessions and clearing the field lets a later createChatSubscription build a
		// fresh chat.
		if (this.chat != null) {
			this.chat.closeChatSessions();
			this.chat = null;
		}
	}

	@Override
	public void sendMessage(String msg, RoledId... users) {
		// Each recipient is sent separately; a failure for one shows an error naming that user and
		// the loop continues. An empty array sends nothing.
		for (RoledId user : users) {
			try {
				this.chat.sendMessage(msg, user);
			}
			catch (Exception e) {
				UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_SEND_MESSAGE_TO, user),
						e, false);
			}
		}
	}

	@Override
	public void sendBroadcastMessage(String msg) {
		try {
			this.chat.sendMessage(msg);
		}
		catch (Exception e) {
			UIUtils.displayError(getClientFrame(), com.syratec.constants.client.MessageConstants.MSG_BROADCAST_MESSAGE, e,
					false);
		}
	}

	public void sendSkillMessage(String msg, RoledId user, Set<Long> skillIds) {
		try {
			this.chat.sendSkillMessage(msg, user, skillIds);
		}
		catch (Exception e) {
			UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_SEND_MESSAGE_TO, user), e,
					false);
		}
	}

	public void sendAgentGroupMessage(String msg, RoledId user) {
		try {
			this.chat.sendAgentGroupMessage(msg, user);
		}
		catch (Exception e) {
			UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_SEND_MESSAGE_TO, user), e,
					false);
		}
	}

	public void createChatSession(Collection<RoledId> initialParticipants) {
		try {
			// Failures here are only logged; no dialog is shown.
			this.chat.createChatSession(initialParticipants);
		}
		catch (Exception e) {
			LOG.error(e);
		}
	}

	@Override
	public void createChatSession(RoledId initialParticipant) {
		createChatSession(Collections.singleton(initialParticipant));
	}

	protected void setTimeAdjustment(long adjustment) {
	}

	protected LoginConnection<PersonalInfoImpl> getLoginConnection() {
		return this.loginConnection;
	}

	@Override
	public long getTimeAdjustment() {
		return this.loginConnection.getTimeAdjustment();
	}

	public abstract ObjectStorage<?> getUserStorage();

	@Override
	public void applicationReady() {
		LOG.entering("applicationReady");
		this.listeners.proxy().onApplicationReady();
	}

	@Override
	public boolean isInMaintenanceMode() {
		return this.loginConnection.isInMaintenanceMode();
	}

	public boolean isActivityBanned() {
		// Activity is banned only while maintenance mode is on and the client is still on the
		// primary host.
		return isInMaintenanceMode() && isOnPrimaryHost();
	}

	public boolean isOnPrimaryHost() {
		return MaintenanceHostType.isOnPrimaryHost(this.loginConnection.getHostType());
	}

	public boolean isOnMaintenanceHost() {
		return MaintenanceHostType.isOnMaintenanceHost(this.loginConnection.getHostType());
	}

	public boolean isMigrationInProgress() {
		return MaintenanceHostType.isMigrationInProgress(this.loginConnection.getHostType());
	}

	/**
	 * Builds a hidden menu with two items that reopen the connection toward the maintenance or the
	 * primary host, the boolean telling which one; each call adds one more listener to the
	 * connection.
	 */
	protected JMenu createMaintenanceMenu() {
		JMenu maintenanceMenu = new JMenu();
		Translator.applyLabelEx(maintenanceMenu, Strings.CAPTION_MAINTENANCE);

		JMenuItem miGoToMaintenance = new JMenuItem();
		Translator.applyLabelEx(miGoToMaintenance, Strings.ACTION_GO_TO_MAINTENANCE_HOST);
		miGoToMaintenance.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				UserApplicationBase.this.loginConnection.reopen(-2L, false);
			}
		});
		maintenanceMenu.add(miGoToMaintenance);

		JMenuItem miGoToPrimary = new JMenuItem();
		Translator.applyLabelEx(miGoToPrimary, Strings.ACTION_GO_TO_PRIMARY_HOST);
		miGoToPrimary.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				UserApplicationBase.this.loginConnection.reopen(-2L, true);
			}
		});
		maintenanceMenu.add(miGoToPrimary);
		maintenanceMenu.setVisible(false);

		// Visibility is recomputed on each maintenance state change, maintenance relogin and
		// maintenance completion event from the connection.
		LoginConnectionAdapter mmListener = new LoginConnectionAdapter() {

			@Override
			public void onMaintenanceState(MaintenanceServerState state) {
				update();
			}

			public void onMaintenanceRelogin(boolean force) {
				update();
			}

			public void onMaintenanceCompleted() {
				update();
			}

			// Shows "go to maintenance" only on the primary host, "go to primary" only on the
			// maintenance host, and the whole menu only while a migration is in progress.
			private void update() {
				miGoToMaintenance.setVisible(isOnPrimaryHost());
				miGoToPrimary.setVisible(isOnMaintenanceHost());
				maintenanceMenu.setVisible(isMigrationInProgress());
			}
		};

		this.loginConnection.addListener(mmListener);

		return maintenanceMenu;
	}

	private void showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType messageType, String message) {
		// Passes the current client frame as the message's parent window.
		MessageUtils.showConnectionRestoredMessage(messageType, getClientFrame(), message);
	}

}
