/*
 * Swing implementation of the login UI callbacks, built around one login dialog and a progress
 * bar. Credentials come from the dialog, or from system properties once loadProperties has enabled
 * auto-login; the autoLogin flag ties those two calls together, so the dialog is skipped exactly
 * once. Dialogs that must return the user's answer run through invokeAndWait or
 * swingInvokeAndWait, so the calling thread waits until the dialog closes. Progress updates are
 * instead posted with swingInvokeLater and return at once. Errors are mapped from exception causes
 * to user-facing messages and shown over the login dialog.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.LogoutException;
import com.syratec.cc.interfaces.Notice;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.ui.LoginDialog;
import com.syratec.cc.ui.MaintenanceNoticeDialog;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.common.pwdpolicy.PwdChangeCause;
import com.syratec.cc.ui.common.pwdpolicy.PwdDialog;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.cc.ui.login.LoginError;
import com.syratec.cc.ui.login.LoginException;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.cc.ui.login.MessagesUtil;
import com.syratec.constants.client.MessageConstants;
import com.syratec.constants.client.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.station.StationType;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.Reference;
import com.syratec.util.StrUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.security.ProviderException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public abstract class SPILoginUI implements LoginUI {
    private static final Logger LOG = new Logger(SPILoginUI.class);

    /**
     * System property keys read by loadProperties; auto-login is enabled only when the first one
     * equals exactly "on".
     */
    private static final String COMMAND_AUTO_LOGIN = "five9.login.auto";
    private static final String COMMAND_USERNAME = "five9.login.username";
    private static final String COMMAND_PASSWORD = "five9.login.password";
    private static final String COMMAND_STATION = "five9.login.station";
    private static final String COMMAND_STATION_TYPE = "five9.login.stationtype";
    private static final int MAX_LOGIN_TRIES = 3;

    private final LoginDialog ul;
    private final JProgressBar loadingBar;

    /**
     * Set by loadProperties and cleared by the next takeData, so only the first attempt after
     * loading skips the dialog.
     */
    private boolean autoLogin = false;

    public SPILoginUI(LoginDialog ul, JProgressBar loadingBar) {
        LOG.entering("<init>", ul, loadingBar);
        this.ul = ul;
        this.loadingBar = loadingBar;
    }

    public SPILoginUI(LoginDialog ul) {
        this(ul, new JProgressBar());
    }

    @Override
    public LoginData takeData(boolean lastTry, boolean enableSoftphone) throws LoginException {
        LOG.entering("takeData", lastTry, enableSoftphone);
        if (!autoLogin) {
            if (lastTry) {
                ul.setTitle(MessageFormat.format(UIConstants.UI_LAST_TRY, ul.getShortLoginTitle()));
            }

            if (!enableSoftphone) {
                ul.disableSoftphone();
            }

            ul.setVisible(true);

            if (ul.isCancelled()) {
                throw new LoginException(LoginException.Cause.USER_CANCELED);
            }
        } else {
            autoLogin = false;
        }

        return ul.createLoginData();
    }

    @Override
    public boolean updatePasswordNow(int daysToExpaire) {
        LOG.entering("updatePasswordNow", daysToExpaire);
        // The day count is formatted into the question; the result is true only when the user
        // picks YES.
        String msg = MessageFormat.format(Messages.QUEST_WOULD_YOU_LIKE_UPDATE_PWD, daysToExpaire);
        return Five9OptionPane.showConfirmDialog(ul, msg, Five9OptionPane.Button.YES, Five9OptionPane.YES_NO) == Five9OptionPane.Button.YES;
    }

    @Override
    public boolean repeatUpdatePassword(String msg) {
        LOG.entering("repeatUpdatePassword", msg);
        // The message is rendered as HTML in a label, followed by a line break and the retry
        // question.
        Object[] quest = new Object[]{
                new JLabel(Translator.html(msg)),
                "\n",
                Messages.QUEST_WOULD_YOU_LIKE_ENTER_ANOTHER_PWD
        };
        return Five9OptionPane.showConfirmDialog(ul, quest, Strings.TEXT_CONDITION, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    @Override
    public SecureValue getNewPassword(final LoginData data, final PwdPolicy policy, final PwdChangeCause cause, Predicate<SecureValue> blacklist) {
        LOG.entering("getNewPassword", data, policy, cause);
        data.setPassword(null);

        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    PwdDialog.Callback callback = new PwdDialogCallback(blacklist) {
                        @Override
                        public void passwordEntered(SecureValue password) {
                            data.setPassword(password);
                        }
                    };
                    try {
                        final Dialog dialog = PwdDialog.createPasswordDialog(ul, data.getUsername(), policy, cause, callback);
                        dialog.addWindowListener(new WindowAdapter() {
                            @Override
                            public void windowOpened(WindowEvent e) {
                                UIUtils.activateApplication(dialog);
                            }
                        });
                        dialog.setModal(true);
                        dialog.setVisible(true);
                    } finally {
                        // notify needs data's monitor to be held; it runs in finally so that it
                        // also happens when creating or showing the dialog throws.
                        synchronized (data) {
                            data.notify();
                        }
                    }
                }
            });
            return data.getPassword();
        } catch (InterruptedException e) {
            LOG.error("", e);
            Thread.currentThread().interrupt();
            return null;
        } catch (InvocationTargetException e) {
            LOG.error("", e);
            return null;
        }
    }

    @Override
    public boolean acceptNotice(final Notice notice) throws InterruptedException {
        LOG.entering("acceptNotice", notice);
        final Reference<Boolean> accepted = new Reference<>(false);

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MaintenanceNoticeDialog dlg = new MaintenanceNoticeDialog(notice);
                        dlg.addWindowListener(new java.awt.event.WindowAdapter() {
                            @Override
                            public void windowOpened(java.awt.event.WindowEvent e) {
                                UIUtils.activateApplication(dlg);
                            }
                        });
                        dlg.setVisible(true);
                        accepted.set(dlg.isAccepted());
                    } catch (MaintenanceNoticeDialog.InvalidNoticeException e) {
                        LOG.error(e);
                        accepted.set(true);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            LOG.error(e);
            accepted.set(false);
        }

        return accepted.get();
    }


    @Override
    public void initProgress() {
        LOG.entering("initProgress");
        Utils.swingInvokeLater(new Runnable() {

            @Override
            public void run() {
                // String painting is switched on so that the status text set by setProgressStep
                // and doneProgress is shown on the bar.
                if (!loadingBar.isStringPainted()) {
                    loadingBar.setStringPainted(true);
                }
                loadingBar.setIndeterminate(true);
            }
        });
    }

    @Override
    public void doneProgress(final boolean clearStatus) {
        LOG.entering("doneProgress", clearStatus);
        Utils.swingInvokeLater(new Runnable() {

            @Override
            public void run() {
                loadingBar.setIndeterminate(false);
                if (clearStatus) {
                    // Only with clearStatus is the text blanked; otherwise the last status stays
                    // visible after the bar stops.
                    loadingBar.setString("");
                }
            }
        });
    }

    @Override
    public void setProgressStep(final int step) {
        LOG.entering("setProgressStep", step);
        Utils.swingInvokeLater(new Runnable() {
            @Override
            public void run() {
                // Only step 0 has a text; any other step leaves the bar's text unchanged.
                switch (step) {
                    case 0:
                        loadingBar.setString(UIConstants.UI_CONNECTING_TO_SERVE);
                        break;

                }
            }
        });
    }

    @Override
    public void storeLoginPrefs(LoginData data) {
        LOG.entering("storeLoginPrefs", data);
        ul.storeLoginPrefs(data);
    }

    @Override
    public void loadProperties() {
        LOG.entering("loadProperties");
        Properties properties = System.getProperties();
        autoLogin = "on".equals(properties.get(COMMAND_AUTO_LOGIN));

        LoginData data = ul.createLoginData();

        String value = (String) properties.get(COMMAND_USERNAME);
        if (value != null) {
            data.setUsername(value);
        }

        value = (String) properties.get(COMMAND_PASSWORD);
        if (value != null) {
            data.setPassword(SecureValue.create(true, value));
        }

        value = (String) properties.get(COMMAND_STATION);
        if (value != null) {
            data.setStation(value);
        }

        value = (String) properties.get(COMMAND_STATION_TYPE);
        try {
            if (value != null) {
                data.setStationType(StationType.getType(value));
            }
        } catch (Error e) {
            // unknown station type: keep the default
        }

        ul.loadData(data);
    }

    @Override
    public void loadProperties(LoginData data) {
        LOG.entering("loadProperties", data);
        if (data == null) {
            loadProperties();
        } else {
            ul.loadData(data);
        }
    }

    @Override
    public boolean confirmForcedLogin() {
        LOG.entering("confirmForcedLogin");
        // True only when the dialog returns 0, the first option.
        return Five9OptionPane.showConfirmDialog(getParent(),
                MessageConstants.MSG_CONFIRM_FORCED_LOGIN,
                MessageConstants.MSG_LOGIN_ERROR) == 0;
    }

    @Override
    public void displayError(LoginException e) {
        LOG.entering("displayError", e);
        Throwable cause = e.getCause();
        if (cause != null) {
            if (cause instanceof ServerUnavailableException && !StrUtils.isEmpty(cause.getMessage())) {
                displayError(cause.getMessage());
            } else if (cause instanceof LogoutException) {
                displayError(MessageConstants.MSG_LOGOUT_FAILED);
            } else if (cause instanceof javax.security.auth.login.LoginException && cause.getCause() instanceof InvalidAccountException) {
                int reason = ((InvalidAccountException) cause.getCause()).getReason();
                switch (reason) {
                    case 4:
                        displayError(Messages.ERR_NO_PASSWORD_PROVIDED);
                        break;
                    case 13:
                        displayError(XStrings.ERR_USER_ACCOUNT_INACTIVE);
                        break;
                    default:
                        doDisplayError(e);
                }
            } else if (cause instanceof javax.security.auth.login.LoginException &&
                    cause.getCause() instanceof ProviderException) {
                displayError(cause.getCause().getMessage());
            } else {
                doDisplayError(e);
            }
        } else {
            doDisplayError(e);
        }
    }

    @Override
    public void showError(LoginError error) {
        LOG.entering("showError", error);
        // Expired auto-login uses its own header and no header prefix; every other error gets the
        // default authentication header.
        if (error == LoginError.EXPIRED_AUTOLOGIN) {
            displayError(MessagesUtil.getMessage(error), UIConstants.UI_EXPIRED_AUTOLOGIN, false);
        } else {
            displayError(MessagesUtil.getMessage(error));
        }
    }

    private void doDisplayError(Throwable t) {
        displayError(getExceptionDescription(t));
    }

    /**
     * Recurses to the deepest cause and returns its message, or its toString() when the message is
     * null or empty. Example: a LoginException caused by an IOException("timeout") yields
     * "timeout".
     */
    private static String getExceptionDescription(Throwable e) {
        if (e.getCause() != null) {
            return getExceptionDescription(e.getCause());
        } else if (e.getMessage() == null || e.getMessage().length() == 0) {
            return e.toString();
        } else {
            return e.getMessage();
        }
    }

    @Override
    public void showMessage(final String msg) {
        LOG.entering("showMessage", msg);
        // Blocks until the message dialog is dismissed; interruption and dialog failures are only
        // logged, and the method returns normally.
        try {
            Utils.swingInvokeAndWait(new Runnable() {
                @Override
                public void run() {
                    Five9OptionPane.showMessageDialog(ul, msg, true);
                }
            });
        } catch (InterruptedException e) {
            LOG.error("", e);
        } catch (InvocationTargetException e) {
            LOG.error("", e);
        }
    }

    @Override
    public void displayError(String cause) {
        // Uses the user-authentication header with the prefix enabled.
        displayError(cause, UIConstants.UI_USER_AUTHENTICATION, true);
    }

    public void displayError(final String cause, final String header, final boolean prefixForHeader) {
        LOG.entering("displayError", cause);
        // Runs the error dialog on the event thread and waits for it, parented to the login
        // dialog; failures are logged rather than rethrown.
        try {
            Utils.swingInvokeAndWait(new Runnable() {
                @Override
                public void run() {
                    UIUtils.displayError(getParent(), header, cause, true, true, prefixForHeader);
                }
            });
        } catch (InterruptedException e) {
            LOG.error("", e);
        } catch (InvocationTargetException e) {
            LOG.error("", e);
        }
    }

    /**
     * Every error and confirm dialog in this class is parented to the login dialog.
     */
    private Component getParent() {
        return ul;
    }

    @Override
    public int getMaxLoginTries() {
        return MAX_LOGIN_TRIES;
    }

    @Override
    public void shutdown() {
        // Ends the whole JVM immediately with status 0.
        System.exit(0);
    }

    @Override
    public void disableCredentialsFields() {
        ul.disableCredentialsFields();
    }

    /**
     * Supplies isBlacklisted by testing the given predicate; concrete subclasses such as the one
     * in getNewPassword still have to implement passwordEntered.
     */
    abstract static class PwdDialogCallback implements PwdDialog.Callback {
        private final Predicate<SecureValue> blacklist;

        @Override
        public boolean isBlacklisted(SecureValue password) {
            return blacklist.test(password);
        }

        public PwdDialogCallback(Predicate<SecureValue> blacklist) {
            this.blacklist = blacklist;
        }
    }
}
