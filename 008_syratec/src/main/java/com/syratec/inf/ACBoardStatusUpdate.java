package com.syratec.inf;

import com.syratec.telecom.ACBoardStatus;

import java.io.Serializable;

/**
 * Tells a host the status of a media board (its state, channels and pending restart).
 */
public class ACBoardStatusUpdate implements Serializable {

    /**
     * Sent to other hosts; changing the fields breaks reading updates from hosts on the other
     * form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Travels with the message, so its type must be serializable too.
     */
    private final ACBoardStatus status;

    public ACBoardStatusUpdate(ACBoardStatus status) {
        this.status = status;
    }

    public ACBoardStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ACBoardStatusUpdate[" + status + "]";
    }
}
