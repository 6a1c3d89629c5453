/*
 * Turns recording-load and voicemail-update failures into errors the user can see. Each method
 * logs its entry and then displays the throwable against the parent component, under a title
 * string specific to that failure.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.RecordingsErrorListener;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.UIUtils;
import com.syratec.util.Log;

import java.awt.Component;

import org.apache.log4j.Logger;

/**
 * Simple error listener that shows recording and voicemail errors to the user.
 */
public class RecordingsErrorListenerImpl implements RecordingsErrorListener {
    private static final Logger LOG = Logger.getLogger(RecordingsErrorListenerImpl.class);
    private static final String CLASSNAME = RecordingsErrorListenerImpl.class.getSimpleName();

    /**
     * Owner component passed to every error display.
     */
    private final Component parent;

    public RecordingsErrorListenerImpl(Component parent) {
        this.parent = parent;
    }

    public void recordingLoadFailed(ErrorCause error, Throwable e) {
        Log.entering(LOG, CLASSNAME, "recordingLoadFailed", e);
        UIUtils.displayError(parent, Strings.TEXT_LOAD_RECORDING, e, false);
    }

    public void voicemailUpdateFailed(ErrorCause error, Throwable e) {
        Log.entering(LOG, CLASSNAME, "voicemailUpdateFailed", e);
        UIUtils.displayError(parent, Strings.TEXT_UPDATE_VOICEMAIL, e, false);
    }
}
