/*
 * Drives the life of a desktop client: login with a progress bar, a splash screen while the
 * session loads, a reconnect dialog while the connection is reopened, handoff to the launcher for
 * a new version, and shutdown. The constructor builds the progress bar and a login UI, asks the
 * subclass for a connection and registers a listener that forwards connection events to the
 * protected hooks here. load runs login and then postLoad. Session creation shows the splash and,
 * on an initial login, starts doLoad; connection creation closes the splash and shows the UI.
 * Every exit path goes through exit, which ends the process on the Swing thread.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.Version;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.spi.SPILoginUI;
import com.syratec.cc.ui.ApplicationCallback;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.InvalidVersionDialog;
import com.syratec.cc.ui.LoginDialog;
import com.syratec.cc.ui.MaintenanceNoticeDialog;
import com.syratec.cc.ui.ReconnectProgressDialog;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.control.MessageUtils;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.cc.ui.login.LoginException;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.cc.ui.model.Connection;
import com.syratec.cc.ui.model.ConnectionStateListener;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.constants.client.MessageConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ual.launcher.LaunchManager;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.SplashScreen;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.awt.Frame;
import java.awt.Window;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalProgressBarUI;

public abstract class ApplicationController<TPersonalInfo extends PersonalInfo, TConnection extends Connection<? extends PersonalInfo>> {
    /**
     * Outcome of login: Ok lets loading continue, Still is returned for a version mismatch, and
     * Exit for every other failure.
     */
    private enum LoginStatus {
        Ok,
        Exit,
        Still;
    }

    private static final Logger LOG = new Logger(ApplicationController.class);
    private final TConnection connection;
    private final JProgressBar loadingBar;
    private ReconnectProgressDialog reconnectDialog;
    /**
     * Reason given to the most recent exit call; exit overwrites it before shutting down.
     */
    protected long logoutReasonId = -2L;
    private JWindow splashScreen;

    public ApplicationController() {
        LOG.entering("<init>");

        // Set before any component is created, so the progress bar and the dialogs built below use
        // this look and feel.
        Utils.setDefaultLookAndFeel();

        loadingBar = new JProgressBar();
        loadingBar.setUI(new MetalProgressBarUI());
        loadingBar.setBorderPainted(false);
        // Only the minimum is fixed here. login sets the maximum to the step count, and each
        // updateLoadingStatus call adds one.
        loadingBar.setMinimum(0);

        // Login UI whose callbacks handle a version mismatch, a switchover during reconnect and a
        // failed reconnect.
        LoginUI ui = new SPILoginUI(getLoginDialog(), loadingBar) {
            public void invalidVersion() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Frame mainFrame = getMainFrame();
                        // The reconnect dialog is closed only when a main window exists.
                        if (mainFrame != null) {
                            showReconnectDialog(false);
                        }

                        // Accepting the new version hides the window and hands over to the
                        // launcher, which ends by exiting this process; declining exits directly.
                        if (InvalidVersionDialog.installNewVersion(mainFrame)) {
                            if (mainFrame != null) {
                                mainFrame.setVisible(false);
                            }
                            startLauncher();
                        } else {
                            exit(null, 0, -2L);
                        }
                    }
                });
            }

            public void switchoverInProgress() {
                // The message is updated only if a reconnect dialog is open when this is called;
                // otherwise the switchover is not shown.
                if (reconnectDialog != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            reconnectDialog.setMessage(Translator.html(Messages.WARN_DOMAIN_IN_SWITCHOVERING));
                        }
                    });
                }
            }

            public void reconnectFailed(String msg) {
                exit(msg, 0, -2L);
            }
        };

        // createConnection is abstract and is called from this constructor, so it runs before the
        // subclass's field initializers and constructor body.
        connection = createConnection(ui);
        connection.addListener(new ConnectionStateListenerImpl());
    }

    protected TConnection getConnection() {
        return connection;
    }

    protected void updateLoadingStatus() {
        updateLoadingStatus(null);
    }

    /**
     * Moves the bar one step on the Swing thread: after login(4), four calls fill it. A null text
     * leaves the previous label in place.
     */
    protected void updateLoadingStatus(final String text) {
        LOG.entering("updateLoadingStatus", text);
        Utils.swingInvokeLater(new Runnable() {
            public void run() {
                loadingBar.setValue(loadingBar.getValue() + 1);
                if (text != null) {
                    loadingBar.setString(text);
                }
            }
        });
    }

    protected void indeterminateLoadingStatus(final boolean indereminate) {
        Utils.swingInvokeLater(new Runnable() {
            public void run() {
                loadingBar.setIndeterminate(indereminate);
            }
        });
    }

    /**
     * Returns false only when login ends with Exit. A version mismatch returns true without
     * running postLoad, and a successful login runs postLoad and returns true.
     */
    protected boolean load(int stepCount) {
        LoginStatus loginStatus = login(stepCount);
        if (loginStatus != LoginStatus.Ok) {
            return loginStatus == LoginStatus.Still;
        }

        postLoad();
        return true;
    }

    /**
     * A splash is shown for every session, but doLoad runs only when the login type counts as an
     * initial login.
     */
    public void onSessionCreated(LoginType loginType) {
        LOG.entering("onSessionCreated", loginType);
        createSplashScreen();

        if (LoginType.isInitialLogin(loginType)) {
            doLoad();
        }
    }

    protected void onConnectionCreated(LoginType loginType) {
        LOG.entering("onConnectionCreated", loginType);
        // Expects the splash created in onSessionCreated. Closing it sets the field to null, so
        // the next session builds a fresh splash.
        closeSplashScreen();
        // On a reconnect, the reconnect dialog opened while reopening is closed before the UI is
        // shown again.
        if (LoginType.isReconnect(loginType)) {
            showReconnectDialog(false);
        }
        showUI();
    }

    protected void onConnectionClosed() {
        LOG.entering("onConnectionClosed");
    }

    protected void onConnectionReopening() {
        LOG.entering("onConnectionReopening");
        // If a maintenance notice was open, it is closed instead, and neither the popups nor the
        // reconnect dialog are touched.
        if (!checkMaintenanceNoticeDialog()) {
            UIUtils.clearPopups(getMainFrame());
            showReconnectDialog(true);
        }
    }

    protected void onStationDisconnected() {
        LOG.entering("onStationDisconnected");
        Five9OptionPane.showMessageDialog(getMainFrame(), com.syratec.cc.ui.i18n.agent.Messages.INFO_STATION_NEEDS_RESTART);
    }

    private static boolean checkMaintenanceNoticeDialog() {
        LOG.entering("checkMaintenanceNoticeDialog");
        Window[] windows = Window.getWindows();
        // Only the first maintenance notice found is hidden and disposed, and the method returns
        // true at that point.
        for (Window window : windows) {
            if (window instanceof MaintenanceNoticeDialog) {
                window.setVisible(false);
                window.dispose();
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the reconnect dialog and hides the UI before starting the launcher, which ends with
     * exit.
     */
    protected void onConnectionReopeningManually() {
        LOG.entering("onConnectionReopeningManually");
        showReconnectDialog(false);
        hideUI();
        startLauncher();
    }

    protected abstract void postLoad();

    protected void showWarning(String message) {
        Five9OptionPane.showWarningDialog(getMainFrame(), message);
    }

    private void startLauncher() {
        LOG.entering("startLauncher");
        // The connection is asked to keep the personal info before the launcher starts inside this
        // process.
        connection.keepPersonalInfo();
        try {
            LaunchManager.startInProcess();
        } catch (URISyntaxException e) {
            LOG.error(e);
            UIUtils.displayError(getMainFrame(), Strings.INFO_LAUNCHER_START, Messages.ERR_LAUNCHER_JAR_NOT_FOUND + '\n' + e,
                                 true);
        } catch (Throwable t) {
            LOG.error(t);
            UIUtils.displayError(getMainFrame(), Strings.INFO_LAUNCHER_START, Messages.ERR_LAUNCHER_START_FAILED + '\n' + t, true);
        }
        // Reached whether the launcher started or failed, so this process always exits afterwards.
        exit(null, 0, -2L);
    }

    private LoginStatus login(int stepCount) {
        LOG.entering("login", stepCount);
        // The maximum is set before the connection opens, so progress steps reported while opening
        // count against stepCount.
        loadingBar.setMaximum(stepCount);

        try {
            connection.open();
            return LoginStatus.Ok;
        } catch (InvalidVersionException e) {
            return LoginStatus.Still;
        } catch (LoginException e) {
            // Only the active-call cause gets a message; any other login failure returns Exit
            // without one.
            if (e.getExceptionCause() == LoginException.Cause.SESSION_WITH_ACTIVE_CALL) {
                UIUtils.displayError(null, Strings.TEXT_LOGIN, MessageConstants.MSG_LOGOUT_FAILED, true, true);
            }
        } catch (PwdExpairedException e) {
            UIUtils.displayError(null, Strings.TEXT_LOGIN, Messages.WARN_PWD_EXPAIRED, true, true);
        } catch (UserLockedOutException e) {
            UIUtils.displayError(null, Strings.TEXT_LOGIN, Messages.WARN_ACCOUNT_LOCKED_OUT, true, true);
        } catch (ServerUnavailableException e) {
            String msg = UIUtils.getErrorString(e);
            // Uses the exception's own error text when it is not blank, otherwise a generic
            // server-unavailable message.
            UIUtils.displayError(null, Strings.TEXT_LOGIN, !StrUtils.isBlank(msg) ? msg : XStrings.ERR_SERVER_UNAVAILABLE, true, true);
        }

        return LoginStatus.Exit;
    }

    private void createSplashScreen() {
        LOG.entering("createSplashScreen");

        try {
            // Runs on the Swing thread and waits for it, so the splash exists and is in front
            // before the one-second pause below.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // A splash that still exists is shown again rather than rebuilt.
                    if (splashScreen == null) {
                        ImageIcon icon = CCImageCache.getSingleton().getIcon(getSplashImage());
                        splashScreen = new SplashScreen(icon, loadingBar, Version.VERSION_ID,
                                                        "Copyright (c) 2001-2022 Example Corp. All Rights Reserved.");
                    } else {
                        splashScreen.setVisible(true);
                    }
                    splashScreen.toFront();
                }
            });
        } catch (Exception e) {
            LOG.error("", e);
        }

        // Pauses the calling thread for one second after the splash appears.
        Utils.threadSleep(1000L);
    }

    private void closeSplashScreen() {
        LOG.entering("closeSplashScreen");
        splashScreen.setVisible(false);
        splashScreen.dispose();
        splashScreen = null;
    }

    private void showReconnectDialog(boolean visible) {
        // The field being non-null is what marks the dialog as shown. Showing it when one already
        // exists, or hiding it when none exists, does nothing.
        boolean dialogIsShown = reconnectDialog != null;
        if (visible && !dialogIsShown) {
            reconnectDialog = new ReconnectProgressDialog(getMainFrame(), getClientTitle()) {
                public void exitClient() {
                    exit(null, 0, -2L);
                }
            };
            reconnectDialog.setVisible(true);
        } else if (!visible && dialogIsShown) {
            reconnectDialog.dispose();
            reconnectDialog = null;
        }
    }

    /**
     * Can be called from any thread, since the work is posted to the Swing thread. There the
     * reconnect dialog is closed, an optional modal message is shown, the window is hidden and
     * doExit runs before System.exit with the given status. A message therefore delays the exit
     * until it is dismissed.
     */
    protected void exit(final String msg, final int status, final long reasonId) {
        LOG.entering("exit", msg, status, reasonId);
        logoutReasonId = reasonId;
        Utils.swingInvokeLater(new Runnable() {
            public void run() {
                showReconnectDialog(false);
                if (msg != null) {
                    JOptionPane.showMessageDialog(getMainFrame(), msg);
                }
                if (getMainFrame() != null) {
                    getMainFrame().setVisible(false);
                }
                doExit();
                LOG.debug("calling System.exit()");
                System.exit(status);
            }
        });
    }

    /**
     * Forwards connection events to the outer class's protected hooks so subclasses can override
     * them. Forced logout, controller switches and maintenance notices are handled here directly.
     */
    private class ConnectionStateListenerImpl extends ConnectionStateListenerAdapter {
        @Override
        public void onSessionCreated(LoginType loginType) {
            ApplicationController.this.onSessionCreated(loginType);
        }

        @Override
        public void onConnectionCreated(LoginType loginType) {
            ApplicationController.this.onConnectionCreated(loginType);
        }

        @Override
        public void onConnectionClosed() {
            ApplicationController.this.onConnectionClosed();
        }

        @Override
        public void onConnectionReopening() {
            ApplicationController.this.onConnectionReopening();
        }

        @Override
        public void onConnectionReopeningManually() {
            ApplicationController.this.onConnectionReopeningManually();
        }

        @Override
        public void onForcedLogout() {
            LOG.entering("forcedLogout");
            exit(com.syratec.ui.Strings.MSG_FORCED_LOGOUT, 0, -2L);
        }

        @Override
        public void onSwitchToBDC(String reason) {
            String message = Messages.INFO_SWITCHED_TO_BDC;
            // An empty reason gives the plain message; otherwise the reason fills the placeholder
            // of the longer message.
            if (!StrUtils.isEmpty(reason)) {
                message = MessageFormat.format(Messages.INFO_SWITCHED_TO_BDC_REASON, reason);
            }
            showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType.BDC, message);
        }

        @Override
        public void onSwitchToPDC(String reason) {
            String message = Messages.INFO_SWITCHED_TO_PDC;
            if (!StrUtils.isEmpty(reason)) {
                message = MessageFormat.format(Messages.INFO_SWITCHED_TO_PDC_REASON, reason);
            }
            showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType.BDC, message);
        }

        @Override
        public void onMaintenanceAnounce(int when) {
            // The value is split by 60 into quotient and remainder for the message, so 125 gives 2
            // and 5.
            Five9OptionPane.showMessageDialog(getMainFrame(), MessageFormat.format(Messages.INFO_MAINTENANCE_ANNOUNCE,
                                                                                   when / 60, when % 60));
        }

        @Override
        public void onMaintenanceCanceled() {
            Five9OptionPane.showMessageDialog(getMainFrame(), Messages.INFO_MAINTENANCE_CANCEL);
        }

        @Override
        public void onStationDisconnected() {
            ApplicationController.this.onStationDisconnected();
        }
    }

    protected abstract TConnection createConnection(LoginUI ui);

    protected abstract LoginDialog getLoginDialog();

    protected abstract String getSplashImage();

    protected abstract void doLoad();

    protected abstract void showUI();

    protected abstract void hideUI();

    protected abstract Frame getMainFrame();

    protected abstract String getClientTitle();

    protected abstract void doExit();

    protected void showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType messageType, String message) {
        MessageUtils.showConnectionRestoredMessage(messageType, getMainFrame(), message);
    }

    /**
     * Gives other parts of the client the connection's state, listener registration and the exit
     * path through the ApplicationCallback interface.
     */
    protected class ApplicationCallbackImpl implements ApplicationCallback<TPersonalInfo>  {
        @Override
        public void exit(String msg, int status, long reasonId) {
            ApplicationController.this.exit(msg, status, reasonId);
        }

        @Override
        public TPersonalInfo getPersonalInfo() {
            // Unchecked cast: the connection's personal info is taken to be of the controller's
            // personal info type.
            return (TPersonalInfo)connection.getPersonalInfo();
        }

        @Override
        public UserFormat getUserFormat() {
            return connection.getUserFormat();
        }

        @Override
        public boolean usingSoftphone() {
            return connection.usingSoftphone();
        }

        @Override
        public boolean isStationSelected() {
            return connection.isStationSelected();
        }

        public boolean isInMaintenanceMode() {
            return connection.isInMaintenanceMode();
        }

        @Override
        public boolean isActivityBanned() {
            // Activity is banned only when maintenance mode is on and the connection's host type
            // counts as the primary host; maintenance on any other host type does not ban it.
            return isInMaintenanceMode() && isOnPrimaryHost();
        }

        @Override
        public void addConnectionStateListener(ConnectionStateListener listener) {
            connection.addListener(listener);
        }

        @Override
        public void removeConnectionStateListener(ConnectionStateListener listener) {
            connection.removeListener(listener);
        }

        private boolean isOnPrimaryHost() {
            return MaintenanceHostType.isOnPrimaryHost(connection.getHostType());
        }
    }

}
