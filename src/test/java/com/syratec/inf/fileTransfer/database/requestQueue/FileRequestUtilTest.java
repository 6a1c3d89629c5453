/*
 * Checks that FileRequestUtil.createRequest stores a request whose upload flag is false as a
 * download. IdFactory and DBCon are mocked statically, so the id comes from a stubbed IdGen and
 * the insert goes to a mock Connection whose PreparedStatement records each parameter. Parameter
 * 14 of that statement is then expected to be 0.
 */
package com.syratec.inf.fileTransfer.database.requestQueue;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class FileRequestUtilTest {

	/** A download request with no uploaded time is stored as a download. */
	@Test
	void downloadRequestIsStoredAsDownload() throws Exception {
		// The credentials get id 3 so the request refers to credentials that already have an id.
		FTCredentials credentials = new FTCredentials("ftp.example.com", "rec", "secret");
		credentials.setId(3L);
		FileRequestValue frv = new FileRequestValue();
		frv.setCredentials(credentials);
		frv.setLocalFile("/tmp/a.wav");
		frv.setFileLength(0);
		// This is the flag under test; false must be written as 0.
		frv.setUpload(false);
		IdGen ids = mock(IdGen.class);
		// Any id request answers 7, whatever name and number are passed.
		when(ids.getIdFor(anyString(), anyLong())).thenReturn(7L);
		PreparedStatement stmt = mock(PreparedStatement.class);
		Connection conn = mock(Connection.class);
		// Every prepareStatement call returns the same mock, so the verification sees the
		// parameters of whichever statement sets index 14.
		when(conn.prepareStatement(anyString())).thenReturn(stmt);
		try (MockedStatic<IdFactory> idFactory = mockStatic(IdFactory.class); MockedStatic<DBCon> db = mockStatic(DBCon.class)) {
			// Any partition gets the stubbed IdGen, and any customer gets the mock connection, so
			// no real id source or database is reached.
			idFactory.when(() -> IdFactory.getFactoryForPartition(anyLong())).thenReturn(ids);
			db.when(() -> DBCon.getCustomerConnection(any())).thenReturn(conn);

			// createRequest must report success with these mocks for the parameter check below to
			// mean anything.
			assertTrue(FileRequestUtil.createRequest(frv, mock(CustomerInfo.class)));
		}
		// is_upload
		verify(stmt).setInt(14, 0);
	}
}
