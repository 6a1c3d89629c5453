/*
 * Checks that the maximum pool size of the database query executor can be raised above its current
 * value.
 */
package com.syratec.inf.fileTransfer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FTAssistantImplTest {

	@Test
	void theDatabaseQueryPoolCanBeEnlarged() {
		FTAssistantImpl assistant = new FTAssistantImpl();
		// Ten above the current value, so the setter must really enlarge the pool and cannot just
		// keep the old size.
		int size = assistant.getDbQueryExecutorMaximumPoolSize() + 10;

		assistant.setDbQueryExecutorMaximumPoolSize(size);

		assertEquals(size, assistant.getDbQueryExecutorMaximumPoolSize());
	}
}
