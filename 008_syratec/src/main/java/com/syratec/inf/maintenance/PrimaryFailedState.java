/*
 * Behaves like PrimaryInitState and still accepts connect requests, but reports its own name and
 * stage -1.
 */
package com.syratec.inf.maintenance;

public class PrimaryFailedState extends PrimaryInitState {

    public PrimaryFailedState(PrimarySwitchoverContext ctx) {
        super(ctx);
    }

    @Override
    public String toString() {
        return "PRIM_FAILED_STATE";
    }

    @Override
    public int getStage() {
        return -1;
    }
}
