/*
 * Checks a login request. A password takes precedence over a hash, a hash is validated by looking
 * up a matching UserLogin or Reconnect ticket, and a request with neither yields an empty
 * AutoLoginData.
 */
package com.syratec.inf;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.UserLaunchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UserCredentialsChecker {

  private UserCredentialsChecker() {
  }

  private static final Logger log = LoggerFactory.getLogger(UserCredentialsChecker.class);

  private static AutoLoginData checkHash(String user, String hash, String swName) throws InvalidAccountException {
    try {
      return UserLaunchUtils.lookupTicket(user, hash, swName, UserLaunchUtils.Type.UserLogin,
          UserLaunchUtils.Type.Reconnect);
    } catch (UserLaunchException e) {
      log.warn("Exception when looking up ticket", e);
      // Turns every ticket lookup failure into InvalidAccountException with code 16, keeping the
      // original message after the cause is logged.
      throw new InvalidAccountException(e.getMessage(), 16);
    }
  }

  public static AutoLoginData checkCredentials(LoginProperties req) throws InvalidAccountException {
    if (req.hasPassword()) {
      if (req.hasHash()) {
        log.warn("Login request has both password and hash. Hash ignored.");
      }
      // The password itself is not checked here; an empty AutoLoginData is returned.
      return new AutoLoginData();
    }
    if (req.hasHash()) {
      return checkHash(req.getUserName(), req.getHash(), req.getSoftwareName());
    }
    return new AutoLoginData();
  }
}
