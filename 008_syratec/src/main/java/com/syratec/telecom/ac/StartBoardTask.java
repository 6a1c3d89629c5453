/*
 * Starts one board after waiting order seconds. It builds ACBoardParams from the system
 * configuration and the board's init parameters, and attaches the given H110 bus provider. started
 * is set only after board.start returns. Any failure, including an interrupted wait, is caught in
 * run, which then stops the board and logs.
 */
package com.syratec.telecom.ac;

import com.syratec.telecom.ac.data.ACBoardParams;
import com.syratec.telecom.ac.interfaces.H110BusProvider;
import com.syratec.telecom.interfaces.TelecomException;

import org.jboss.logging.Logger;

/**
 * A task to start the board.
 */
public class StartBoardTask extends BoardTask
{
    /**
     * Delay in seconds before starting, so order 3 sleeps 3000 ms, which staggers boards started
     * together.
     */
    private final int order;
    private final BoardInitParams bip;
    private final ACSystemConfiguration sysCfg;
    private H110BusProvider h110;

    public StartBoardTask(ACBoard board, BoardInitParams bip, ACSystemConfiguration cfg, int order, Logger logger, H110BusProvider h110)
    {
        super(board, logger);
        this.sysCfg = cfg;
        this.order = order;
        this.bip = bip;
        this.h110 = h110;
    }

    public BoardInitParams getBoardInitParams()
    {
        return bip;
    }

    public void run()
    {
        log.debug("StartBoardTask is started.");
        try {
            /*
             * time to start board.
             */
            log.debug(board.getDbName() + " delaying start by " + order + " sec.");
            // An interrupt during this sleep jumps to the catch, which stops the board without
            // ever starting it.
            Thread.sleep(1000 * order);
            startBoard(board, bip);
        } catch (Exception e) {
            log.error("exception starting up board " + board.getDbName(), e);
            try {
                board.stop(true);
            } catch (Exception ices) {
                log.warn("exception stopping board that failed to initialize", ices);
            }
        }
        log.debug(board.getDbName() + " start task ended");
    }

    protected void startBoard(ACBoard board, BoardInitParams bip) throws TelecomException
    {
        log.debug("startBoard() " + board + " CFG: " + bip.getBoardCfg());
        try {
            ACBoardParams params = new ACBoardParams(sysCfg.getAcSysCfg(), bip.getBoardCfg(), bip.getTrunksCfg(), bip.getRegGroup(), bip.getPstnChannelsCfg(), bip.getConfCfgValue(), bip.getServerId());
            // The bus provider is passed through as given and may be null.
            params.setTdmBus(h110);
            board.start(params);
        } catch (Exception e) {
            log.error("exception starting board", e);
            // The cause is logged here but not attached to the thrown exception.
            throw new TelecomException("Could not start board.");
        }
        this.started = true;
        log.debug("startBoard() done");
    }

    public String toString()
    {
        return "StartBoardTask {" + board.getBoardName() + "}";
    }
}
