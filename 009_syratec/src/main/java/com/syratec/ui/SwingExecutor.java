package com.syratec.ui;

import java.util.concurrent.Executor;

/** Runs tasks on the event thread: at once when called there, else later. */
public final class SwingExecutor implements Executor {

    /**
     * The executor holds no state, so one shared instance serves every caller.
     */
    private static final SwingExecutor INSTANCE = new SwingExecutor();

    private SwingExecutor() {
    }

    public static SwingExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable command) {
        UIUtils.swingInvokeLater(command);
    }
}
