/*
 * JAAS login module that puts a fixed user name and a password, decrypted with a private key, on
 * the subject as a PasswordCredential. initialize reads three options and checks at startup that
 * the key file holds a PKCS8 private key. login always succeeds, and commit does the real work: it
 * adds the principal, publishes the name in shared state, decrypts the stored password and
 * attaches the credential. logout removes those entries again, and abort clears the name and the
 * ciphertext.
 */
package com.syratec.auth;

import com.syratec.crypto.standard.Format;
import com.syratec.crypto.standard.KeyData;
import com.syratec.crypto.standard.util.KeyReader;
import com.syratec.crypto.util.AsymmetricCryptor;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.jboss.logging.Logger;
import org.jboss.security.SimplePrincipal;
import org.picketbox.datasource.security.AbstractPasswordCredentialLoginModule;

/**
 * Password credential login module that receives the stored password encrypted with a private key.
 */
public class EncryptedPasswordLoginModule extends AbstractPasswordCredentialLoginModule {

    private static final String USERNAME = "userName";
    private static final String PASSWORD = "password";
    private static final String KEY_FILE_PATH = "keyFilePath";

    private String username;
    private String encryptedPassword;
    private String keyFilename;

    private static final String[] ALL_VALID_OPTIONS = {
            USERNAME, PASSWORD, KEY_FILE_PATH
    };

    public EncryptedPasswordLoginModule() {
        super();
        // Replaces the inherited logger so that log lines carry the runtime class name, including
        // that of any subclass.
        log = Logger.getLogger(getClass());
    }

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String,?> options) {
        // Registered before super.initialize, so the base class already knows these option names
        // when it handles the options map.
        addValidOptions(ALL_VALID_OPTIONS);
        super.initialize(subject, callbackHandler, sharedState, options);

        readOptions(options);
        logOptions();
    }

    private void logOptions() {
        log.tracef("Module configuration: %s", toString());
    }

    /**
     * curOpt tracks the option being read so that each catch can name it. A missing user name or
     * password fails requireNonNull, and a missing key path fails in new File(null). All three are
     * reported as IllegalArgumentException "Missing required module option".
     */
    private void readOptions(Map<String, ?> options) {
        String curOpt = null, curVal = null;
        try {
            curOpt = USERNAME;
            curVal = (String)options.get(curOpt);
            this.username = curVal;
            Objects.requireNonNull(this.username);

            curOpt = PASSWORD;
            curVal = (String)options.get(curOpt);
            this.encryptedPassword = curVal;
            Objects.requireNonNull(this.encryptedPassword);

            curOpt = KEY_FILE_PATH;
            curVal = (String)options.get(curOpt);
            this.keyFilename = curVal;

            // The key data is only checked for presence and is then dropped, because decrypt later
            // receives just the file name.
            KeyData keyData = KeyReader.of(new File(keyFilename)).read(Format.PKCS8PrivateKeyInfo);
            if (keyData == null) {
                throw  new InvalidParameterException("Did not find key material (private key) in file " + keyFilename);
            }
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("Missing required module option: " + curOpt, e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unrecognized module option " + curOpt + " value:" + curVal, e);
        } catch (IOException e) {
            InvalidParameterException ex = new InvalidParameterException("Could not process module option " + curOpt + ": " + e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public boolean login() throws LoginException {
        // Both branches return true, so this module never rejects in login. A bad key or
        // ciphertext shows up only as a LoginException from commit.
        if (super.login()) {
            return true;
        }
        super.loginOk = true;

        return true;
    }

    public boolean commit() throws LoginException {
        // The principal and the shared login name are added before decryption, so they stay on the
        // subject and in shared state if decryption throws.
        Principal principal = new SimplePrincipal(username);
        subject.getPrincipals().add(principal);
        sharedState.put("javax.security.auth.login.name", username);
        try {
            String decryptedPassword = decrypt();
            // A null result from decrypt would throw here and be reported as "Failed to decode
            // password".
            PasswordCredential cred = new PasswordCredential(username, decryptedPassword.toCharArray());
            subject.getPrivateCredentials().add(cred);
        } catch (Exception e) {
            LoginException le = new LoginException("Failed to decode password: " + e.getLocalizedMessage());
            le.initCause(e);
            throw le;
        }
        return true;
    }

    @Override
    public boolean abort() throws LoginException {
        // keyFilename is kept, so the key path stays configured after an abort.
        username = null;
        encryptedPassword = null;
        super.abort();
        return true;
    }

    @Override
    public boolean logout() throws LoginException {
        removeCredentials();
        return super.logout();
    }

    /**
     * Removes both shared login keys and every PasswordCredential on the subject, whichever module
     * added it; removing through the iterator avoids a ConcurrentModificationException during the
     * scan.
     */
    protected void removeCredentials() {
        sharedState.remove("javax.security.auth.login.name");
        sharedState.remove("javax.security.auth.login.password");
        Iterator<Object> i = subject.getPrivateCredentials()
                .iterator();
        while (i.hasNext()) {
            if (i.next() instanceof PasswordCredential) {
                i.remove();
            }
        }
    }

    private String decrypt() throws Exception {
        return AsymmetricCryptor.decryptString(this.encryptedPassword, keyFilename);
    }

    protected Group[] getRoleSets() throws LoginException {
        // This module grants no roles.
        return new Group[0];
    }

    protected Principal getIdentity() {
        return new SimplePrincipal(username);
    }

    @Override
    public String toString() {
        return "EncryptedPasswordLoginModule("
                + "super=" + super.toString()
                + ", username=" + this.username
                + ", keyFilename=" + this.keyFilename
                + ")"; // no encrypted password here
    }
}
