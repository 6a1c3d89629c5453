package com.syratec.storage.interfaces;

import java.util.concurrent.Future;

/**
 * A Runnable with Future-style control. The Future returned at submission is stored with
 * setFuture, and cancel, isCancelled and isDone follow the Future contract.
 */
public interface FileStorageProcess extends Runnable
{
    /**
     * @see java.util.concurrent.Future#cancel(boolean)
     */
    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * @see java.util.concurrent.Future#isCancelled()
     */
    boolean isCancelled();

    /**
     * @see java.util.concurrent.Future#isDone()
     */
    boolean isDone();

    /**
     * @see Runnable#run()
     */
    @Override
    void run();

    /**
     * @return future of the submitted process
     */
    Future<?> getFuture();

    /**
     * @param future future of the submitted process
     */
    void setFuture(Future<?> future);
    
    /**
     * Returns process data for printing
     */
    String showProcess();
}
