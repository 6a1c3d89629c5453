/*
 * Checks that a task already marked FINISHED stays FINISHED when a requeue with a failure status
 * arrives after it completed.
 */
package com.syratec.inf.fileTransfer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.syratec.inf.fileTransfer.interfaces.LocalFile;
import com.syratec.upload.TransferStatus;

import org.junit.jupiter.api.Test;

class FTTaskTest {

	@Test
	void aLateRequeueDoesNotReviveAFinishedTask() {
		FTTask task = new FTTask(FTTask.TaskType.UPLOAD, mock(LocalFile.class), null);
		task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0));

		// The requeue comes after taskFinished, the order a late retry would take.
		task.taskRequeued(TransferStatus.FAIL);

		assertEquals(FTTask.TaskState.FINISHED, task.getTaskState());
	}
}
