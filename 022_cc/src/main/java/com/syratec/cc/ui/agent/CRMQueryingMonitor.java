/*
 * Shows an indeterminate progress monitor over a parent component while a database query runs. It
 * keeps at most one monitor open: start closes any earlier one before creating a new one. close
 * does nothing when none is open, and it clears the field so a repeated call is harmless.
 */
package com.syratec.cc.ui.agent;

import com.syratec.constants.client.MessageConstants;
import com.syratec.constants.client.UIConstants;
import com.syratec.ui.Five9ProgressMonitor;
import com.syratec.util.Logger;

import java.awt.Component;

public class CRMQueryingMonitor {
    private static final Logger LOG = new Logger(CRMQueryingMonitor.class);

    private final Component parent;
    private Five9ProgressMonitor pm;

    public CRMQueryingMonitor(Component parent) {
        this.parent = parent;
    }

    public void start() {
        start("");
    }
    
    public void start(String message) {
        LOG.entering("start", new Object[]{message});
        // Closing first keeps a repeated start from leaving an earlier monitor on screen.
        close();
        pm = new Five9ProgressMonitor(parent, MessageConstants.MSG_QUERYING_DATABASE, message, 0, 100, UIConstants.BUTTON_HIDE );
        pm.setIndeterminate(true);
    }

    public void close() {
        LOG.entering("close", new Object[]{});
        if ( pm != null ) {
            pm.close();
            pm = null;
        }
    }
}
