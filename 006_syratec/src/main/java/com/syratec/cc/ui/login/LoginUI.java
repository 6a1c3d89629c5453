package com.syratec.cc.ui.login;

import com.syratec.cc.interfaces.Notice;
import com.syratec.cc.ui.common.pwdpolicy.PwdChangeCause;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.PwdPolicy;

import java.util.function.Predicate;

/** What a login connection asks of the user interface while it logs in and reconnects. */
public interface LoginUI {

    /** Asks the user for the login data; lastTry tells that this is the last allowed try. */
    LoginData takeData(boolean lastTry, boolean enableSoftphone) throws LoginException;

    int getMaxLoginTries();

    /** Fills the login form from the launch settings. */
    void loadProperties();

    /** Fills the login form with the data (from the launch settings when null). */
    void loadProperties(LoginData data);

    void storeLoginPrefs(LoginData data);

    void initProgress();

    void setProgressStep(int step);

    void doneProgress(boolean clearStatus);

    boolean confirmForcedLogin();

    /**
     * showError takes a known LoginError (its text comes from MessagesUtil); displayError takes
     * free text or an exception.
     */
    void showError(LoginError error);

    void displayError(String message);

    void displayError(LoginException e);

    void showMessage(String message);

    /**
     * Throws InterruptedException when the thread is interrupted while waiting for the answer.
     */
    boolean acceptNotice(Notice notice) throws InterruptedException;

    /**
     * daysToExpire is the days left on the password; true when the user wants to change it now.
     */
    boolean updatePasswordNow(int daysToExpire);

    boolean repeatUpdatePassword(String message);

    /** Asks for a new password; null when the user cancelled. */
    SecureValue getNewPassword(LoginData data, PwdPolicy policy, PwdChangeCause cause, Predicate<SecureValue> blacklist);

    void disableCredentialsFields();

    /** The server does not accept this version of the application. */
    void invalidVersion();

    /** The server is switching to another host; reconnecting goes on. */
    void switchoverInProgress();

    /** Reconnecting failed for good; the message tells why. */
    void reconnectFailed(String message);

    void shutdown();
}
