/*
 * Supplies an Executor to callers.
 */
package com.syratec.cc.app.interfaces;

import java.util.concurrent.Executor;

public interface AppExecutorFactory {
   Executor getExecutor();
}
