/*
 * Calls the given Runnable forever, sleeping the given number of seconds before each call; an
 * error during the sleep is logged and the call still happens.
 */
package com.syratec.upload;

import org.jboss.logging.Logger;

public class UploadSchedulerThread implements Runnable {
	private static final Logger log = Logger.getLogger(UploadSchedulerThread.class);
    Runnable invoker = null;
    long sleepTimeInMillis = 0;

    public UploadSchedulerThread(int sleepTimeInSecs, Runnable invokeMe){
        // Int multiplication: 120 s gives 120000 ms, but values above 2147483 s overflow before
        // the result is widened to long.
        sleepTimeInMillis = sleepTimeInSecs*1000;
        invoker = invokeMe;
    }

    public void run() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting UploadSchedulerThread::run...");
        }
        while (true) {
            try {
                Thread.sleep(sleepTimeInMillis);
            } catch (Throwable t) {
                log.error("Error while executing UploadSchedulerThread::run " + invoker.toString(), t);
            }
            invoker.run();
        }
    }

}
