/*
 * An in-memory task buffer with no database behind it. addTask puts tasks straight into the
 * buffer, update() only pushes the invalidate moment one day ahead under the lock, and finished
 * tasks need no follow-up.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;

import org.jboss.logging.Logger;

public class FTTaskBufferMemBuf extends FTTaskBufferCommonImpl implements
        FTTaskBuffer {
    private static Logger log = Logger.getLogger(FTTaskBufferMemBuf.class);

    @Override
    public void addTask(FTTask task, Priority priority) {
        addTaskToBuffer(task, priority);
    }

    @Override
    protected void update() {
        this.lock();
        try {
            // valid for one day
            setInvalidateMoment(System.currentTimeMillis()
                    + 24 * 60 * 60 * 1000L);
        } finally {
            this.unlock();
        }
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    @Override
    protected void onTaskFinished(FTTask task, FTTaskExecutionResult result) {
    }

    @Override
    protected long getIdleBeforeDie() {
        // Idle time of ten minutes, 600000 ms.
        return 10 * 60L * 1000;
    }
}
