/*
 * Returns the application server's JavaMail session, passing on any NamingException from the
 * server utility.
 */
package com.syratec.inf.interfaces;

import com.syratec.settings.AppServerUtils;

import javax.mail.Session;
import javax.naming.NamingException;

public class MailUtil {
    public static Session getJavamailSession() throws NamingException {
        return AppServerUtils.getInstance().getMailSession();
    }
}
