package com.syratec.cc.ui.agent.model.command;

import com.syratec.util.Logger;

/** A request listener that does nothing but log failures; subclasses handle what they need. */
public class RequestAdapter<T> implements RequestListener<T> {

    private static final Logger LOG = new Logger(RequestAdapter.class);

    public void done(T value) {
    }

    public void failed(ErrorCause cause, Throwable details) {
        // Failures are logged as warnings with cause and details, so none go unseen by default.
        LOG.warn("request failed: " + cause, details);
    }

    public void started() {
    }

    public void ended() {
    }
}
