package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** Told of the failures of the requests made on a preview. */
public interface PreviewTaskErrorListener {

    /**
     * The cause tells the kind of failure; the throwable holds its details.
     */
    void endOfPreviewingFailed(ErrorCause cause, Throwable reason);

    void previewDialingFailed(ErrorCause cause, Throwable reason);
}
