/*
 * Base request listener that keeps an operation name and the agent callback. Subclasses override
 * failed for the causes they handle and call super for the rest, which shows a generic error on
 * the main frame.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Frame;

/**
 * Handles the <code>failed</code> method.
 */

abstract class BaseRequestListener<Type> implements RequestListener<Type> {

    private static final Logger LOG = new Logger(BaseRequestListener.class);

    private final String operation;
    private final AgentCallback agentCallback;

    public BaseRequestListener(String operation, AgentCallback agentCallback) {
        this.operation = operation;
        this.agentCallback = agentCallback;
    }

    /**
     * Displays a simple error message to the user.
     */

    @Override
    public void failed(ErrorCause error, Throwable details) {
        LOG.entering("failed", new Object[] { error, details });
        Frame parent = agentCallback.getMainFrame();
        // Every cause, whatever it is, takes this same path: the operation name from the
        // constructor goes with the details throwable to UIUtils.displayError.
        UIUtils.displayError(parent, operation, details, false);
    }

    /**
     * Returns the agent callback.
     */

    protected AgentCallback getAgentCallback() {
        return agentCallback;
    }

}
