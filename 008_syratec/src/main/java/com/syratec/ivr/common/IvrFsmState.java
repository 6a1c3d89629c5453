package com.syratec.ivr.common;

/**
 * A change of the run of a script: the machine running it and what it has come to.
 */
public class IvrFsmState {

    public enum Status {
        STARTED,
        RUNNING,
        FINISHED,
    }

    /**
     * Both fields are final; a state is not changed after it is made.
     */
    private final IvrFSM fsm;
    private final Status status;

    public IvrFsmState(IvrFSM fsm, Status status) {
        this.fsm = fsm;
        this.status = status;
    }

    public IvrFSM getFsm() {
        return fsm;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "IvrFsmState{" + status + "}";
    }
}
