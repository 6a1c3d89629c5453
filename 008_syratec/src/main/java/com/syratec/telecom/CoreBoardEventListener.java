/*
 * Callback that receives a board number and one of five board event types.
 */
package com.syratec.telecom;

public interface CoreBoardEventListener {	

    public enum CoreBoardEventType { 
        GR_STOP,
        STOP,
        START,		
        DISCONNECT,     
        STARTED
    }

    void onBoardEvent(int board, CoreBoardEventType board_event_type);

}
