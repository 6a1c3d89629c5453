/*
 * Checks that onUpload records an upload's outcome on the recording through the customer's
 * recording table. The uploading object is a RecordingValue with id 42, the table mock returns it
 * from findById, and the transfer is marked ok. updateFlags must then be called for 42 with any
 * flag value.
 */
package com.syratec.upload;

import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingTable;
import com.syratec.upload.interfaces.UploadDetails;

class UploadStatisticsTest {

	@Test
	void uploadResultIsStoredOnTheRecordingById() throws Exception {
		// Of the constructor arguments only the id 42 and 3L carry values; the rest are null or
		// zero.
		RecordingValue rec = new RecordingValue(42L, null, null, 0, null, 0, null, null, 3L, null, null, null, null, 0,
				null, null, null, null);
		RecordingTable table = mock(RecordingTable.class);
		when(table.findById(42L)).thenReturn(rec);
		CustomerInfo custInfo = mock(CustomerInfo.class);
		when(custInfo.getRecordingTable()).thenReturn(table);
		UploadDetails details = new UploadDetails();
		details.custInfo = custInfo;
		details.uploadingObject = rec;
		details.context.transferOk();

		new UploadStatistics("ftp").onUpload(details, 1, 1);

		verify(table).updateFlags(eq(42L), anyLong());
	}
}
