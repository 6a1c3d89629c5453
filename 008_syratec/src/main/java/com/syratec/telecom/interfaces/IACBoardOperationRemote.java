/*
 * Declares a callback that passes a board event with its numeric board id, and a switch-to-primary
 * call that receives a collection of board descriptions. BoardSateDescription carries one board's
 * id, state, timeout and start time in final fields that only its constructor sets.
 */
package com.syratec.telecom.interfaces;

import com.syratec.telecom.ACBoardOperationHandler;
import com.syratec.telecom.CoreBoardEventListener;

import java.io.Serializable;
import java.util.Collection;

public interface IACBoardOperationRemote {
    void onRemoteBoardEvent(final int boardId, final CoreBoardEventListener.CoreBoardEventType event);

    void switchToPrimary(Collection<BoardSateDescription> currentActiveCalls);

    static class BoardSateDescription implements Serializable {
        /**
         * The fixed serialVersionUID keeps serialized descriptions readable across builds as long
         * as the field layout stays compatible.
         */
        private static final long serialVersionUID = -3444136671466827100L;
        final long boardId;
        final ACBoardOperationHandler.ACState state;
        final int timeout;
        final long startedAt;

        public BoardSateDescription(
                final long boardId,
                final ACBoardOperationHandler.ACState state,
                final int timeout,
                final long startedAt) {
            this.boardId = boardId;
            this.state = state;
            this.timeout = timeout;
            this.startedAt = startedAt;
        }

        public long getBoardId() {
            return boardId;
        }

        public int getTimeOut() {
            return timeout;
        }

        public long getStartedAt() {
            return startedAt;
        }

        public ACBoardOperationHandler.ACState getState() {
            return state;
        }
    }
}
