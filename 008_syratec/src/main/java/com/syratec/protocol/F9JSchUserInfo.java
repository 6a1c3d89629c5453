/*
 * Answers JSch's authentication callbacks from one FTCredentials object. Password prompts, both
 * plain and keyboard-interactive, get its password. Yes/no, password and passphrase confirmations
 * are accepted until a shared counter reaches its limit. iCall is never reset, so one instance
 * grants a bounded number of confirmations in total.
 */
package com.syratec.protocol;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.protocol.SFTP_JSch;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.util.Arrays;

import org.jboss.logging.Logger;

public class F9JSchUserInfo implements UserInfo, UIKeyboardInteractive {

    private static final Logger LOG = Logger.getLogger(F9JSchUserInfo.class);

    public static final int MAX_INTERACTIONS = 20;

    private final FTCredentials credentials;
    private int iCall = 0;

    public F9JSchUserInfo(FTCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Increments before comparing, so with MAX_INTERACTIONS at 20 the 1st to 19th confirmations
     * return true and the 20th and every later one return false; promptPassword, promptPassphrase
     * and promptYesNo all draw on this one count.
     */
    private boolean check() {
        if (++iCall < MAX_INTERACTIONS) {
            return true; // accept
        } else {
            LOG.warn("maximum number of questions exceeded - reject (to avoid a cycling)");
            return false; // reject
        }
    }

    @Override
    public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
        LOG.debug("promptKeyboardInteractive(" + destination + "," + name + "," + instruction + ", " + Arrays.toString(prompt) + ", " + Arrays.toString(echo) + ")");

        // Each answer starts as an empty string, and a non-null prompt containing "password" in
        // any case gets the stored password, so prompts {"Password:", "Code:"} yield {password,
        // ""}; these answers do not count towards the confirmation limit.
        int num = prompt.length;
        String[] r = new String[num];
        Arrays.fill(r, "");

        for (int i = 0; i < num; i++) {
            if (prompt[i] != null && prompt[i].toLowerCase().indexOf("password") >= 0) {
                r[i] = credentials.getPassword();
            }
        }

        return r;
    }

    @Override
    public String getPassphrase() {
        LOG.debug("getPassphrase()");
        return "";
    }

    @Override
    public String getPassword() {
        LOG.debug("getPassword()");
        return credentials.getPassword();
    }

    @Override
    public boolean promptPassword(String message) {
        LOG.debug("promptPassword(" + message + ")");
        return check();
    }

    @Override
    public boolean promptPassphrase(String message) {
        LOG.info("promptPassphrase(" + message + ")");

        SFTP_JSch.clearListsIfNeededAndAdd(credentials);
        return check();
    }

    @Override
    public boolean promptYesNo(String message) {
        LOG.debug("promptYesNo(" + message + ")");
        return check();
    }

    @Override
    public void showMessage(String message) {
        LOG.debug("showMessage(" + message + ")");
    }

}
