/*
 * Binds one batch id and an optional group or domain id to a logger service, so info and error
 * calls pass only the level and message through to log.
 */
package com.syratec.ha.batchprocessing.logger;

public class BatchLogger implements IBatchLoggerService.IBatchLogger {

    private final long batchId;
    private final Long domainId;
    private final Long groupId;
    private final IBatchLoggerService logger;


    BatchLogger(IBatchLoggerService logger, long batchId, Long groupId, Long domainId) {
        this.logger = logger;
        this.batchId = batchId;
        this.domainId = domainId;
        this.groupId = groupId;
    }

    @Override
    public void info(String message) {
        logger.log(batchId, groupId, domainId, ILogMessage.Level.INFO, message);
    }

    @Override
    public void error(String message) {
        logger.log(batchId, groupId, domainId, ILogMessage.Level.ERROR, message);
    }
}
