/*
 * Records user operations in an operation log. logOperation packs its nine arguments into a
 * LogData value and passes it to the current LogRecorder, which is held in one static field shared
 * by every caller. The default recorder writes a row through the OperationLogInfo local home,
 * turning app and action into their EJB entities and resultStatus into its database value.
 * setLogRecorder swaps in another recorder and resetLogRecorder restores the default.
 */
package com.syratec.logging;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.logging.exceptions.OperationLoggingException;
import com.syratec.logging.interfaces.OperationLogInfoLocalHome;

import lombok.Data;

public abstract class LogUtils {

    /**
     * With this private constructor and the abstract modifier, no instance can be created outside
     * the class.
     */
    private LogUtils() {
    }

    public static interface LogRecorder {

        void logOperation(LogData logData) throws OperationLoggingException;

    }

    @Data
    public static class LogData {

        private final Application app;
        private final ModuleAction action;
        private final UserMainLocal user;
        private final String remoteAddr;
        private final ResultStatus resultStatus;
        private final String resultMessage;
        private final String objectName;
        private final String purpose;
        private final String actionSpecificInfo;

    }

    private static final LogRecorder defaultLogRecorder = new LogRecorder() {
        @Override
        public void logOperation(LogData logData) throws OperationLoggingException {
            // Every exception is wrapped in OperationLoggingException, including a
            // NullPointerException raised by a null app, action or resultStatus.
            try {
                OperationLogInfoLocalHome home = LocalHomes.getOperationLogInfoHome(true);
                home.create(
                    logData.getApp().getEJBApp(),
                    logData.getAction().getEJBModuleAction(),
                    logData.getUser(),
                    logData.getRemoteAddr(),
                    logData.getResultStatus().getDbValue(),
                    logData.getResultMessage(),
                    logData.getObjectName(),
                    logData.getPurpose(),
                    logData.getActionSpecificInfo());
            } catch (Exception e) {
                throw new OperationLoggingException(e);
            }
        }
    };

    /**
     * Shared by all callers; if null is passed to setLogRecorder, later logOperation calls throw
     * NullPointerException.
     */
    private static LogRecorder logRecorder = LogUtils.defaultLogRecorder;

    public static void logOperation(
        Application app, ModuleAction action, UserMainLocal user, String remoteAddr,
        ResultStatus resultStatus, String resultMessage,
        String objectName, String purpose, String actionSpecificInfo)
        throws OperationLoggingException {
        logRecorder.logOperation(new LogData(app, action, user, remoteAddr, resultStatus, resultMessage, objectName, purpose, actionSpecificInfo));
    }

    public static void setLogRecorder(LogRecorder logRecorder) {
        LogUtils.logRecorder = logRecorder;
    }

    public static void resetLogRecorder() {
        logRecorder = defaultLogRecorder;
    }

}
