/*
 * Supplies the executors and task scheduler that IVR execution uses for state machine steps, extra
 * work and scheduling.
 */
package com.syratec.inf.ivr;

import com.syratec.cc.campaign.interfaces.TaskScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public interface ExecutorServiceProvider {
	public Executor getFsmExecutor();

	public ExecutorService getExecutorForAdditionalTasks();

	public TaskScheduler getTaskScheduler();
}
