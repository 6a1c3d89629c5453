/*
 * Builds a URLNotificationAcceptGenerator from the accept URL of this host's provider, passing
 * naming and finder failures on to the caller.
 */
package com.syratec.util;

import com.syratec.inf.interfaces.EJBUtils;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public class URLNotificationUtil {
    public static URLNotificationAcceptGenerator getURLGenerator() throws NamingException, FinderException {
        return new URLNotificationAcceptGenerator(EJBUtils.getThisHost(false).getProvider().getAcceptURL());
    }
}
