/*
 * Checks that a report folder built from only an id, a type, a name and a description converts to
 * a folder value that keeps its name.
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.syratec.inf.report.interfaces.ReportFolderType;

class ReportFolderDefImplTest {

	@Test
	void folderWithoutReleaseConverts() {
		ReportFolderDefImpl folder = new ReportFolderDefImpl(5, ReportFolderType.CustomReports, "Mine", "my reports");
		assertEquals("Mine", folder.getReportFolderValue().getName());
	}
}
