/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer. The
 * workbooks themselves are written by Apache POI.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.xls;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * Excel output of the plain renderer: one sheet named after the report, a header row of the
 * field names, then one row a report row (numbers as numeric cells).
 */
public final class ExcelReportUtil {

    private ExcelReportUtil() {
    }

    public static void createXLS(MasterReport report, OutputStream out) throws ReportProcessingException, IOException {
        write(report, new HSSFWorkbook(), out);
    }

    public static void createXLSX(MasterReport report, OutputStream out) throws ReportProcessingException, IOException {
        write(report, new XSSFWorkbook(), out);
    }

    private static void write(MasterReport report, Workbook workbook, OutputStream out)
            throws ReportProcessingException, IOException {
        try (Workbook book = workbook) {
            PlainReportRenderer.Rows rows = PlainReportRenderer.rows(report);
            Sheet sheet = report.getName() == null ? book.createSheet()
                    : book.createSheet(WorkbookUtil.createSafeSheetName(report.getName()));
            Row header = sheet.createRow(0);
            for (int c = 0; c < rows.getColumns().size(); c++) {
                header.createCell(c).setCellValue(rows.getColumns().get(c));
            }
            for (Object[] line : rows.getValues()) {
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                for (int c = 0; c < line.length; c++) {
                    if (line[c] instanceof Number) {
                        row.createCell(c).setCellValue(((Number) line[c]).doubleValue());
                    } else if (line[c] != null) {
                        row.createCell(c).setCellValue(line[c].toString());
                    }
                }
            }
            book.write(out);
        }
    }
}
