/*
 * Implements UserFormatter by passing each value and pattern unchanged to the user format the
 * agent callback returns at the moment of each call.
 */
package com.syratec.cc.ui.agent;

import com.syratec.inf.interfaces.UserFormatter;

/**
 * Performs formatting of application specific types.
 */
public class AgentUserFormatter implements UserFormatter {
    private AgentCallback callback;

    public AgentUserFormatter(AgentCallback callback) {
        this.callback = callback;
    }

    @Override
    public String format(Object value, String pattern) {
        return callback.getUserFormat().fmt(value, pattern);
    }
}
