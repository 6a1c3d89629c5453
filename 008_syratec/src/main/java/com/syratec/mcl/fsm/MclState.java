/*
 * State contract for MclFsm: entry and exit hooks, an event method returning the next state, and a
 * handler.
 */
package com.syratec.mcl.fsm;

public interface MclState<Context, Event, Data, Handler> extends MclStateBase {

    public void onEnter(Context ctx);

    MclState<Context, Event, Data, Handler> onEvent(Context cmdCtx, Event vccEvent, Data data);

    public void onLeave(Context ctx);

    public Handler getHandler();
}
