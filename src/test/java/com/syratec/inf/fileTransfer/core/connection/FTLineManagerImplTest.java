/*
 * Calls FTLineManagerImpl's private handleLoginError by reflection twice. On the first CANT_LOGIN
 * failure the queued task must not be requeued; on the second it must be requeued once with that
 * status. A mocked buffer registered as a listener offers one mocked task at a fixed priority, and
 * the mocked connection reports CANT_LOGIN as its last error.
 */
package com.syratec.inf.fileTransfer.core.connection;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.interfaces.FTLineManagerAssistant;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.upload.TransferStatus;
import com.syratec.util.Pair;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class FTLineManagerImplTest {

	@Test
	void onlyARepeatedLoginFailureEmptiesTheQueue() throws Exception {
		FTLineManagerImpl line = new FTLineManagerImpl(mock(FTLineManagerAssistant.class), new FTConnectionConfig(),
				new FTCredentials("localhost", "user", "secret"));
		Priority priority = new Priority(0, 0);
		FTTask task = mock(FTTask.class);
		FTTaskBuffer buffer = mock(FTTaskBuffer.class);
		// getTopPriority and getTopTask return the same priority object, so the buffer's top task
		// matches its top priority.
		when(buffer.getTopPriority()).thenReturn(priority);
		when(buffer.getTopTask()).thenReturn(new Pair<FTTask, Priority>(task, priority));
		line.addListener(buffer);
		FTConnection connection = mock(FTConnection.class);
		when(connection.getLastError()).thenReturn(TransferStatus.CANT_LOGIN);
		// The lookup needs the exact parameter types, including primitive long.
		Method handleLoginError = FTLineManagerImpl.class.getDeclaredMethod("handleLoginError",
				FTConnection.class, long.class, Throwable.class);
		handleLoginError.setAccessible(true);

		// Passes 0 for the long and null for the Throwable on both calls.
		handleLoginError.invoke(line, connection, 0L, null);
		verify(task, never()).taskRequeued(any());

		handleLoginError.invoke(line, connection, 0L, null);
		// verify without a count means exactly once, so only the second failure requeued the task.
		verify(task).taskRequeued(TransferStatus.CANT_LOGIN);
	}
}
