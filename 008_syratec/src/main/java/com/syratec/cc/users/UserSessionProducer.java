/*
 * Checks a login and picks the producer that will create the user's session. It finds the main
 * user record by id and turns a missing record into an incorrect-credentials error. It then checks
 * the credentials and applies the result to the login properties. Next it rejects inactive,
 * expired or password-expired users. Last it lets the requested session type choose a producer
 * through UserSessionTypeToProducerConverter built with the call-center service. Runtime failures
 * pass through checkDBAccessException, which turns a rolled-back transaction carrying the message
 * "WrongDBVersion" into InvalidAccountException code 19.
 */
package com.syratec.cc.users;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.AutoLoginData;
import com.syratec.inf.UserCredentialsChecker;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.util.FlagsUtil;

import javax.ejb.FinderException;
import javax.ejb.TransactionRolledbackLocalException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSessionProducer {
    protected static final org.slf4j.Logger log = LoggerFactory.getLogger(UserSessionProducer.class);

    public UserSessionProducerBase createSessionProducer(CallCenterService ccs, LoginProperties props) throws ServerLoginException {
        UserMainLocal userMain;
        try {
            userMain = LocalHomes.getUserMainHome(false).findByPrimaryKey(props.getUserId());
        } catch(FinderException e) {
            log.debug(InvalidAccountException.getIncorrectCredentialsMsg()+" User ID: \""+props.getUserId()+"\": "+e);
            throw InvalidAccountException.forIncorrectCredentials();
        }

        DomainLocal domain = userMain.getDomain();
        // The user record is read only when the main record has a domain; otherwise it stays null
        // and only the name check in checkUserEnabled applies.
        UserLocal user = (domain != null) ? userMain.getUser() : null;

        try {
            AutoLoginData autoLoginData = UserCredentialsChecker.checkCredentials(props);
            // The properties are updated with the credential check result before the user checks
            // and before the session type is read for the converter.
            props.update(autoLoginData);
            checkUser(userMain, user);
            return props.getUserSessionType().convert(new UserSessionTypeToProducerConverter(ccs));
        } catch(RuntimeException e) {
            checkDBAccessException(e);
            // Any other runtime exception is rethrown unchanged after the version check.
            throw e;
        }
    }

    //todo отрефакторить сие!
    private static void checkUser(UserMainLocal userMain, UserLocal user) throws ServerLoginException {
        // The order sets which error a caller sees when several apply: inactive (13) first, then
        // account expiry (14), then PwdExpairedException.
        checkUserEnabled(userMain, user);
        if(user != null) {
            checkAccountExpiration(user);
            checkPasswordExpiration(user);
        }
    }

    public static void checkDBAccessException(Throwable e) throws ServerLoginException {
        if(e instanceof TransactionRolledbackLocalException
           && "WrongDBVersion".equals(e.getMessage())) {
            log.warn("checkDBAccessException : Customer DB access denied");
            throw new InvalidAccountException("Incompatible DB version", 19);
        }
    }

    private static void checkUserEnabled(UserMainLocal userMain, UserLocal user) throws ServerLoginException {
        // The account is inactive when its main record's name equals JMSLoginParams.USER, or when
        // FlagsUtil reports flag 0 as set on the user's flags.
        if(JMSLoginParams.USER.equals(userMain.getName()) || (user != null && FlagsUtil.isSet(user.getFlags(),
                                                                                             0))) {
            throw new InvalidAccountException("This user is not currently active.", 13);
        }
    }

    private static void checkAccountExpiration(UserLocal user) throws ServerLoginException {
        if(user.hasAccountExpired()) {
            throw new InvalidAccountException("This user account has expired.", 14);
        }
    }

    private static void checkPasswordExpiration(UserLocal user) throws ServerLoginException {
        if(user.isPasswordExpired()) {
            throw new PwdExpairedException();
        }
    }
}
