/*
 * Writes HA manager operations to the operation log with the current user, host and data center.
 * Lookup failures are logged and passed on as null values, and a failure while writing is logged
 * and swallowed, so logging never throws to the caller.
 */
package com.syratec.ha;

import com.syratec.auth.AuthUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.logging.Application;
import com.syratec.logging.LogUtils;
import com.syratec.logging.ModuleAction;
import com.syratec.logging.ResultStatus;

import java.security.Principal;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Use this class for logging NEW HA operations in database
 *
 */
public abstract class HaDbLogger
{
    protected static final Logger log = Logger.getLogger(HaDbLogger.class);

    /**
     * Log New HA operation without operands
     *
     * @param action
     * @param resultMessage additional information about operation
     * @param objectName name of object that operation was applied
     * @param resultStatus may be SUCCESS or FAILED
     */
    public static void logOperation(ModuleAction action, String resultMessage, String objectName, ResultStatus resultStatus)
    {
        // Any exception from the write is only logged, so a failed log entry never breaks the HA
        // operation being logged.
        try {
            LogUtils.logOperation(
                    Application.HAMANAGER,
                    action,
                    getCurrentUser(),
                    getCurrentHost(),
                    resultStatus,
                    resultMessage,
                    objectName,
                    null,
                    getCurrentDC());
        } catch (Exception ex) {
            log.error("Error during log to db " + ex.getMessage(), ex);
        }
    }

    /**
     * With no current principal the name "[None]" is looked up; if no user has that name, the
     * error is logged and null is returned.
     */
    private static UserMainLocal getCurrentUser()
    {
        Principal p = AuthUtils.getCurrentPrincipal();
        String userName = "[None]";
        if (p != null) {
            userName = p.getName();
        }

        try {
            return LocalHomes.getUserMainHome(true).findByName(userName);
        } catch (FinderException ex) {
            log.error("Cannot find user with name " + userName, ex);
            return null;
        }
    }

    /**
     * Any failure gives null and a log line; the exception itself is not logged.
     */
    private static String getCurrentDC()
    {
        try {
            return EJBUtils.getThisDataCenter(false).getName();
        } catch (Exception ex) {
            log.error("Cannot find name of this data center");
        }

        return null;
    }

    /**
     * Same as getCurrentDC: any failure is logged without the exception and gives null.
     */
    private static String getCurrentHost()
    {
        try {
            return PropUtil.getThisHostName();
        } catch (Exception ex) {
            log.error("Cannot find name of this host");
        }

        return null;
    }



}
