package com.syratec.cc.ui.common.selectaddress;

import java.util.Map;

/** Asks the server for the agents' states while someone listens. */
public interface AgentStatePoller {

    /** The listener hears (on the event thread) each time the states are there. */
    void start(Runnable listener);

    /**
     * Takes the same listener that was given to start.
     */
    void stop(Runnable listener);

    /** The agents' states by agent id (empty until they are known). */
    Map<Long, Integer> get();
}
