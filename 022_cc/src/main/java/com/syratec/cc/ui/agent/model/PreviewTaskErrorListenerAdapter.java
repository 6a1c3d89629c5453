package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** A preview error listener that does nothing; subclasses handle what they need. */
public class PreviewTaskErrorListenerAdapter implements PreviewTaskErrorListener {

    /**
     * Both methods ignore the failure; nothing is logged here.
     */
    public void endOfPreviewingFailed(ErrorCause cause, Throwable reason) {
    }

    public void previewDialingFailed(ErrorCause cause, Throwable reason) {
    }
}
