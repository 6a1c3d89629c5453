/*
 * Tests BatchLoggerService against a mocked DataSource. One test reads back a stored message whose
 * domain column is SQL NULL and expects a null domain id next to a real group id. The other blocks
 * the service's worker thread inside getConnection until the queue overflows, then expects the
 * overflowing message to be written on the calling thread without the caller failing.
 */
package com.syratec.ha.batchprocessing.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

class BatchLoggerServiceTest {

	@Test
	void groupMessageReadBackHasNoDomain() throws Exception {
		ResultSet rs = mock(ResultSet.class);
		when(rs.next()).thenReturn(true, false);
		// domain_id is NULL, group_id is 5
		when(rs.getLong(ILogMessage.DOMAIN_ID)).thenReturn(0L);
		when(rs.getLong(ILogMessage.GROUP_ID)).thenReturn(5L);
		// wasNull answers true after the first getLong and false after the second, so the test
		// relies on the domain id being read before the group id.
		when(rs.wasNull()).thenReturn(true, false);
		when(rs.getLong(ILogMessage.TIMESTAMP)).thenReturn(1000L);
		when(rs.getString(ILogMessage.LEVEL)).thenReturn("INFO");
		when(rs.getString(ILogMessage.MESSAGE)).thenReturn("group started");
		PreparedStatement st = mock(PreparedStatement.class);
		when(st.executeQuery()).thenReturn(rs);
		Connection conn = mock(Connection.class);
		when(conn.prepareStatement(anyString())).thenReturn(st);
		DataSource ds = mock(DataSource.class);
		when(ds.getConnection()).thenReturn(conn);

		// One row comes back, because rs.next() returns true once and then false.
		List<ILogMessage> messages = new BatchLoggerService(ds, null, 1024).messages(1L);

		assertEquals(1, messages.size());
		assertNull(messages.get(0).domainId());
		assertEquals(Long.valueOf(5L), messages.get(0).groupId());
	}

	/** A caller logging while the worker's queue is full is not failed, and its message is written. */
	@Test
	void logWithFullQueueWritesOnCaller() throws Exception {
		PreparedStatement st = mock(PreparedStatement.class);
		Connection conn = mock(Connection.class);
		when(conn.prepareStatement(anyString())).thenReturn(st);
		DataSource ds = mock(DataSource.class);
		Thread caller = Thread.currentThread();
		CountDownLatch release = new CountDownLatch(1);
		// The test thread gets its connection at once; any other thread, such as the worker,
		// blocks on the latch until finally releases it.
		when(ds.getConnection()).thenAnswer(inv -> {
			// the worker waits, so its 1024-slot queue fills up
			if (Thread.currentThread() != caller) {
				release.await();
			}
			return conn;
		});
		BatchLoggerService service = new BatchLoggerService(ds);
		try {
			// The loop makes 1026 calls: the worker takes one and blocks, 1024 more fill the
			// queue, and the last one cannot be queued.
			for (int i = 0; i <= 1025; i++) {
				service.log(1L, null, 2L, ILogMessage.Level.INFO, "step " + i);
			}
			// Exactly one executeUpdate has run, and only the caller can have run it, since the
			// worker is still blocked on the latch.
			verify(st).executeUpdate();
		} finally {
			// Released before destroy so the worker is no longer stuck in getConnection when the
			// service shuts down.
			release.countDown();
			service.destroy();
		}
	}
}
