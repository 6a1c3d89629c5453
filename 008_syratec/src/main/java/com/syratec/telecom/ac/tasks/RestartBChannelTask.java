/*
 * Carries one B channel restart of a board trunk; when the board ends the task, finish logs the
 * outcome and hands it to the BChannelRestartListener, whose getResult a caller may be waiting in.
 */
package com.syratec.telecom.ac.tasks;

import com.syratec.telecom.ac.ACBoard;
import com.syratec.telecom.ac.PstnChannelImpl;
import com.syratec.telecom.ac.interfaces.ACTaskResult;

import org.jboss.logging.Logger;

/**
 * Restarts a B channel of a trunk (all of them when the channel is null).
 */
public class RestartBChannelTask extends ACTask {

    private final ACBoard board;
    private final int trunkId;
    private final PstnChannelImpl channel;
    private final int retries;
    private final int attempts;
    private final Logger log;
    private final BChannelRestartListener listener;

    public RestartBChannelTask(ACBoard board, int trunkId, PstnChannelImpl channel, int retries, int attempts,
            Logger log, BChannelRestartListener listener) {
        this.board = board;
        this.trunkId = trunkId;
        this.channel = channel;
        this.retries = retries;
        this.attempts = attempts;
        this.log = log;
        this.listener = listener;
    }

    @Override
    public void finish(ACTaskResult result) {
        // A null channel means the restart covered every B channel of the trunk, so the log names
        // them all instead of calling toString on null.
        log.info("Restart of " + (channel == null ? "all B channels" : channel.toString()) + " on trunk " + trunkId
                + " of " + board.getDbName() + ": " + result);
        listener.onResult(result);
    }
}
