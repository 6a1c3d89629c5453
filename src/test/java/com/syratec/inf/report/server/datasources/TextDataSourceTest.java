/*
 * Checks that a localized label containing an apostrophe goes into the engage status field's SQL
 * as one quoted literal with the apostrophe doubled. The localizer is mocked to return the label,
 * and the field is found by name among all fields of the data source.
 */
package com.syratec.inf.report.server.datasources;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;

import org.junit.jupiter.api.Test;

class TextDataSourceTest {

	@Test
	void engageStatusLabelWithApostropheStaysOneLiteral() {
		ReportContext context = mock(ReportContext.class);
		ReportLocalizer localizer = mock(ReportLocalizer.class);
		when(context.getLocalizer()).thenReturn(localizer);
		when(localizer.getValue(ReportKeys.TEXT_ACCEPTED_BY_USER)).thenReturn("Accepté par l'utilisateur");

		// This stays null if no field has that name, and the contains call then fails with
		// NullPointerException.
		String sql = null;
		for (RepFieldDef field : new TextDataSource(context).getAllFields()) {
			if ("text_engage_status".equals(field.getName())) {
				sql = ((RepFieldDefImpl) field).getDBField();
			}
		}

		// The apostrophe is doubled inside the quotes, so the label cannot end the literal early.
		assertTrue(sql.contains("'Accepté par l''utilisateur'"), sql);
	}
}
