/*
 * Builds a one-state machine on MclFsm with TestFsm itself as the context. The single enum state
 * INIT wraps an InitState handler and passes onEvent to that handler's onVccEvent. The constructor
 * creates the machine with no executor and a new Timer, then reaches the handler through the
 * initial state and calls bridge. No events are sent.
 */
package com.syratec.mcl.fsm;

import com.syratec.mcl.api.MclJsonObject;

import java.util.Timer;
import java.util.concurrent.locks.Lock;


public class TestFsm implements MclContext {
    @Override
    public Lock lock() {
        return null;
    }

    enum Event {INIT}

    abstract static class StateHandler  {
        State state;

        public State onVccEvent(TestFsm ctx) {
            return null;
        }
        public int bridge(TestFsm ctx) {
            return 1;
        }

    }




    void getMusic() {
    }

    static class InitState extends  StateHandler  {
        @Override
        public State onVccEvent(TestFsm ctx) {
            return super.onVccEvent(ctx);
        }
    }


    private enum State implements MclState<TestFsm, Event, MclJsonObject, StateHandler> {
        INIT(new TestFsm.InitState());
        final TestFsm.StateHandler handler;

        State(TestFsm.StateHandler handler) {
            this.handler = handler;
            // Links each handler back to the enum constant that owns it, so the handler can name
            // its state.
            handler.state = this;
        }

        @Override
        public void onEnter(TestFsm ctx) {

        }

        @Override
        public MclState<TestFsm, Event, MclJsonObject, StateHandler> onEvent(TestFsm ctx, TestFsm.Event vccEvent, MclJsonObject data) {
            return handler.onVccEvent(ctx);
        }

        @Override
        public StateHandler getHandler() {
            return this.handler;
        }

        @Override
        public void onLeave(TestFsm ctx) {

        }

    }


    ;


    public TestFsm() {
        MclFsm<TestFsm, Event, MclJsonObject, StateHandler> fsm = new MclFsm<TestFsm, Event, MclJsonObject, StateHandler>(
                State.INIT, this, null, Event.class, new Timer());
        // The handler is reached through the generic state, typed as StateHandler by the machine's
        // Handler parameter.
        fsm.getState().getHandler().bridge(this);

    }


}
