package com.syratec.telecom.ac;

/**
 * The TDM (H.110) bus the boards share, and how far its clock is synchronized.
 */
public interface TdmBus {

    /**
     * In TdmBusImpl the states follow this order: FAILED, then INIT, then SYNCHRONIZED.
     */
    enum TdmBusState {
        FAILED,
        INIT,
        SYNCHRONIZED
    }

    TdmBusState getTdmBusState();

    void updateTdmBusState(TdmBusState state);
}
