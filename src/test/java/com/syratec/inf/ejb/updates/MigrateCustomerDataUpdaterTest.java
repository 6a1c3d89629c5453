/*
 * Checks that runInternal records no update status when the main DB connection cannot be opened.
 * The version manager is mocked to allow the update. DBCon is mocked statically so that
 * getAppConnection throws.
 */
package com.syratec.inf.ejb.updates;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.DBObjectVersionManager;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.SQLException;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class MigrateCustomerDataUpdaterTest {

	@Test
	void aFailedReadOfThePartitionListIsNotRecordedAsASuccessfulMigration() throws Throwable {
		MigrateCustomerDataUpdater updater;
		try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
			updater = new MigrateCustomerDataUpdater();
		}
		updater.log = Logger.getLogger(MigrateCustomerDataUpdater.class);
		updater.dbObjVerMan = mock(DBObjectVersionManager.class);
		// canRunUpdate answers true for any arguments, so the run gets past that check.
		when(updater.dbObjVerMan.canRunUpdate(any(), any(), any())).thenReturn(true);

		try (MockedStatic<DBCon> db = mockStatic(DBCon.class)) {
			db.when(() -> DBCon.getAppConnection(true)).thenThrow(new SQLException("main DB is down"));
			// runInternal must return without letting the SQLException out, or the test fails
			// here.
			updater.runInternal();
		}

		// No status is written, neither success nor failure.
		verify(updater.dbObjVerMan, never()).setUpdateStatus(any(), any(), any(), anyBoolean());
	}
}
