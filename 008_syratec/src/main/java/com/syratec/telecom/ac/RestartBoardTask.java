/*
 * Restarts a board by calling start with null parameters and sets started only if that call
 * returns; on any failure it logs, stops the board with true and swallows the error, so run never
 * throws.
 */
package com.syratec.telecom.ac;

import org.jboss.logging.Logger;

/**
 * A task to restart the board.
 */
public class RestartBoardTask extends BoardTask
{
    public RestartBoardTask(ACBoard board, Logger logger)
    {
        super(board, logger);
    }

    public void run()
    {
        log.debug("RestartBoardTask is started.");
        try {
            board.start(null);
            this.started = true;
        } catch (Exception e) {
            log.error("exception starting up board " + board.getDbName(), e);
            try {
                board.stop(true);
            } catch (Exception ices) {
                log.warn("exception stopping board that failed to initialize", ices);
            }
        }
        log.debug(board.getDbName() + " restart task ended");
    }
}
