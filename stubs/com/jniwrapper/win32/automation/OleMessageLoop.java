/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.automation;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The thread automation calls run on: tasks run one after another, in the order given, on a single
 * daemon thread.
 */
public class OleMessageLoop {

    private static final OleMessageLoop INSTANCE = new OleMessageLoop();

    private volatile Thread loopThread;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OleMessageLoop");
            t.setDaemon(true);
            loopThread = t;
            return t;
        }
    });

    public static OleMessageLoop getInstance() {
        return INSTANCE;
    }

    public static void invokeLater(Runnable task) {
        INSTANCE.doInvokeLater(task);
    }

    public static void invokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        INSTANCE.doInvokeAndWait(task);
    }

    public void doInvokeLater(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs the task on the loop's thread and waits for it; a task that throws is reported as an
     * InvocationTargetException with that cause. Called on the loop's thread, it runs the task
     * there and then.
     */
    public void doInvokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        if (Thread.currentThread() == loopThread) {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                throw new InvocationTargetException(e);
            }
            return;
        }
        try {
            executor.submit(task).get();
        } catch (ExecutionException e) {
            throw new InvocationTargetException(e.getCause());
        }
    }
}
