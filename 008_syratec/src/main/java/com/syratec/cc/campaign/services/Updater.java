/*
 * Base for scheduled update tasks: run() logs, calls update() and logs any Throwable under the
 * subclass's own class name.
 */
package com.syratec.cc.campaign.services;

import org.jboss.logging.Logger;

public abstract class Updater implements Runnable {
    private final Logger logger = Logger.getLogger(this.getClass());

    @Override
    public void run() {
        logger.debug("Going to run " + getClass().getSimpleName());

        // Catching everything keeps a periodic schedule alive after a failed run.
        try {
            update();
        } catch (Throwable th) {
            logger.error(getClass().getSimpleName() + " failed to run update", th);
        }
    }

    protected Logger getLogger() {
        return logger;
    }

    protected abstract void update() throws Exception;
}
