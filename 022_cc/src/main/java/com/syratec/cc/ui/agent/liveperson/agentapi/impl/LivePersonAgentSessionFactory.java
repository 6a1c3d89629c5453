/*
 * Static-only factory with a private constructor; its one create method takes a LivePersonAccount
 * and is declared to return a LivePersonAgentSession.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.impl;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonAgentSession;

public final class LivePersonAgentSessionFactory {

    public static LivePersonAgentSession create(LivePersonAccount account) {
        throw new RuntimeException();
    }

    private LivePersonAgentSessionFactory() { }
}
