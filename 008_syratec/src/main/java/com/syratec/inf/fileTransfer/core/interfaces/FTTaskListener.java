/*
 * Receives two notifications about an FTTask: a change to a target TaskState, and the result of
 * executing it.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;

public interface FTTaskListener {
	void onTaskStateChanged(FTTask task, FTTask.TaskState targetState);
	void onTaskExecuted(FTTask task, FTTaskExecutionResult ftTaskExecutionResult);
}
