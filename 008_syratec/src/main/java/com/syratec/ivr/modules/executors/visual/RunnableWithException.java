/*
 * Runnable-like callback whose run may throw any checked exception.
 */
package com.syratec.ivr.modules.executors.visual;

public interface RunnableWithException {

    void run() throws Exception;
}
