/*
 * Checks that TableModelWrapper, reading rows from a RepDataStorage, returns null for a row whose
 * read throws instead of handing back the last row it read.
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;

class TableModelWrapperTest {

	@Test
	void rowThatFailsToReadIsNotThePreviousRow() throws Exception {
		RepDataStorage storage = mock(RepDataStorage.class);
		// A single field, so column 0 is name.
		when(storage.getFieldDefs()).thenReturn(new RepFieldDefImpl[] {
				new RepFieldDefImpl(RepFieldGroup.CALLS, "name", "t.name", RepFieldType.STRING, "NAME") });
		when(storage.getRowCount()).thenReturn(2);
		when(storage.getRow(0)).thenReturn(new Object[] { "first" });
		// Reading the second row fails; getValueAt must neither pass the SQLException on nor
		// return the first row again.
		when(storage.getRow(1)).thenThrow(new SQLException("read failed"));
		TableModelWrapper model = new TableModelWrapper(storage);
		assertEquals("first", model.getValueAt(0, 0));
		assertNull(model.getValueAt(1, 0));
	}
}
