/*
 * Base for queued WFM work: run calls task and logs any Throwable, so one failure never kills the
 * executor thread.
 */
package com.syratec.inf.stats.wfm;

import org.jboss.logging.Logger;

public abstract class WFMTask implements Runnable {

    static final Logger LOG = Logger.getLogger(WFMTask.class);

    @Override
    public void run() {
        try {
            task();
        } catch (Throwable e) {
            LOG.error("", e);
        }
    }

    public abstract void task();
}
