/*
 * Creates batch loggers scoped to a group, a domain or the whole system, writes messages for a
 * batch and reads them back.
 */
package com.syratec.ha.batchprocessing.logger;

import java.util.List;

public interface IBatchLoggerService {

    IBatchLogger groupMessage(long batchId, long groupId);

    IBatchLogger domainMessage(long batchId, long domainId);

    IBatchLogger systemMessage(long batchId);

    void log(long batchId, Long groupId, Long domainId, ILogMessage.Level level, String message);

    List<ILogMessage> messages(long batchId);

    interface IBatchLogger {
        void info(String message);

        void error(String message);
    }
}
