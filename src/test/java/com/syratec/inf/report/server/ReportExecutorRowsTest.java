/*
 * Runs a full ReportExecutor over the systemNotice data source once for each format and inspects
 * the first page: HTML cells in row order, PDF text in reading order, and the cells of the first
 * Excel sheet. A shared render helper builds a partly mocked context. Its executeQuery records the
 * query text and feeds two fixed rows to the row handler, and the page is then read out through
 * reflection.
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.ReportDefImpl;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportType;
import com.syratec.inf.report.interfaces.RepositoryExecutionSupport;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.server.xml.ReportStyle;

/**
 * A report task of the report server run to its rendered page: the system notice data source
 * builds its query, the rows the database would give come back through the context's query seam,
 * and the executor lays them out through the report template into the HTML page, a PDF and an
 * Excel workbook.
 */
class ReportExecutorRowsTest {

	@Test
	void systemNoticeReportRendersTheQueriedRows() throws Exception {
		// A one-slot array lets the answer lambda inside render hand back the SQL it received.
		String[] sql = new String[1];
		String html = new String(render(ReportFormats.HTML, sql), StandardCharsets.UTF_8);
		// the data source's own query over the notice tables, with the two selected columns
		assertTrue(sql[0].contains("n.id") && sql[0].contains("n.name") && sql[0].contains("notice_domains"), sql[0]);
		// Each row must appear as adjacent id and name cells, with 11 before 12, the order in
		// which the rows were fed.
		int first = html.indexOf("<td>11</td><td>Maintenance</td>");
		int second = html.indexOf("<td>12</td><td>Upgrade</td>");
		assertTrue(first > 0 && second > first, html);
	}

	@Test
	void pdfReportCarriesTheRowsAsText() throws Exception {
		try (PDDocument pdf = Loader.loadPDF(render(ReportFormats.PDF, new String[1]))) {
			String text = new PDFTextStripper().getText(pdf);
			// (?s) lets .* cross line breaks, \s+ allows any spacing the layout puts between
			// texts, and nothing but whitespace may follow Upgrade.
			assertTrue(text.matches("(?s).*notice_id\\s+notice_name\\s+11\\s+Maintenance\\s+12\\s+Upgrade\\s*"), text);
		}
	}

	@Test
	void excelReportIsAWorkbookOfTheRows() throws Exception {
		// HSSFWorkbook reads only the binary .xls format, so the EXCEL output must be in that
		// format.
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(render(ReportFormats.EXCEL, new String[1])))) {
			List<String> rows = new ArrayList<>();
			for (Row row : book.getSheetAt(0)) {
				// DataFormatter gives each cell as it is displayed, so the id reads "11" rather
				// than 11.0.
				rows.add(new DataFormatter().formatCellValue(row.getCell(0)) + "|" + new DataFormatter().formatCellValue(row.getCell(1)));
			}
			// The header row comes first, then one row per fed record.
			assertEquals(Arrays.asList("notice_id|notice_name", "11|Maintenance", "12|Upgrade"), rows);
		}
	}

	/** Runs the notice report over two rows in the format and gives its first page; sql[0] gets the query. */
	private static byte[] render(ReportFormats format, String[] sql) throws Exception {
		// CALLS_REAL_METHODS keeps the context's own logic for every method not stubbed below.
		ReportContext context = mock(ReportContext.class, CALLS_REAL_METHODS);
		doReturn(new ReportLocalizer()).when(context).getLocalizer();
		doReturn(TimeZone.getTimeZone("UTC")).when(context).getTimeZone();
		doReturn(7L).when(context).getUserId();
		doReturn(ReportStyle.create()).when(context).getReportStyle();
		// executeQuery gets the SQL as argument 3, the field definitions as 5 and the row handler
		// as 6; the rows reach the executor only through the handler.
		doAnswer(inv -> {
			sql[0] = inv.getArgument(3);
			RepFieldDefImpl[] fields = inv.getArgument(5);
			RowDataHandler handler = inv.getArgument(6);
			for (Object[] values : new Object[][] { { 11L, "Maintenance" }, { 12L, "Upgrade" } }) {
				// Values are placed by the fields the executor asks for, so any field other than
				// the two selected columns gets null.
				Object[] row = new Object[fields.length];
				for (int i = 0; i < fields.length; i++) {
					row[i] = "notice_id".equals(fields[i].getName()) ? values[0]
							: "notice_name".equals(fields[i].getName()) ? values[1] : null;
				}
				handler.onRowData(row);
			}
			return null;
		}).when(context).executeQuery(anyLong(), any(), any(), any(), any(), any(), any());

		ReportDefinitionValue def = new ReportDefinitionValue();
		def.setDef(new ReportDefImpl(ReportType.CustomReport, "Notices", "all notices"));
		def.setDataSourceName("systemNotice");
		def.setKind(ReportKinds.NORMAL);
		// These two names are the fields that the executeQuery answer above fills.
		def.setSelectFields(new ArrayList<>(Arrays.asList(new SQLSelFieldInfo("notice_id"), new SQLSelFieldInfo("notice_name"))));

		ReportExecutor executor = new ReportExecutor(mock(RepositoryExecutionSupport.class), "task-1", context, def,
				Collections.emptyList(), format, false, null, ReportPriorityType.MEDIUM);
		// run executes on the test thread, so its outcome is ready when it returns.
		executor.run();

		// The stage must be READY, and the state's text serves as the failure message.
		assertEquals("READY", executor.getState().getStage().name(), executor.getState().toString());
		// getDataForPage is private, so reflection reads page 0 as bytes.
		Method page = ReportExecutor.class.getDeclaredMethod("getDataForPage", int.class);
		page.setAccessible(true);
		return (byte[]) page.invoke(executor, 0);
	}
}
