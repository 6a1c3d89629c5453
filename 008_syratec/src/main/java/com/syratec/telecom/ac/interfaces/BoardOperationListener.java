package com.syratec.telecom.ac.interfaces;

import com.syratec.telecom.ac.ACBoard;
import com.syratec.telecom.ac.TdmBus;

/**
 * Told when a board has started (with the state of its TDM bus) or shut down.
 */
public interface BoardOperationListener {

    /**
     * status is the state the board's TDM bus had reached when the board started.
     */
    void onBoardStart(ACBoard board, TdmBus.TdmBusState status);

    void onBoardShutdown(ACBoard board);
}
