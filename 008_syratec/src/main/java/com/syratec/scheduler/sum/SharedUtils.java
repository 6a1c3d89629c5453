/*
 * Helpers for tabular String[][] data. One cleans cell values in place by blanking nulls and
 * replacing line breaks and NUL characters with spaces. The other writes the rows as multiline CSV
 * through CSVExporter, using one positional getter per column sized from the first row, and maps
 * exporter failures to DataExportException.
 */
package com.syratec.scheduler.sum;

import com.syratec.csv.CSVExporter;
import com.syratec.csv.CSVGetValueException;
import com.syratec.csv.CSVParsingException;
import com.syratec.csv.SimpleCSVExportHandler;
import com.syratec.csv.interfaces.CSVExportHandler;
import com.syratec.csv.interfaces.FieldValueGetter;
import com.syratec.db.CSVParser;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedUtils {

  /**
   * Carries the line number taken from the parsing exception it wraps.
   */
  public static class DataExportException extends CSVParsingException {

    private static final long serialVersionUID = 1L;

    protected DataExportException(String message, Throwable cause, int line) {
      super(message, cause);
      setLine(line);
    }

  }

  /**
   * CRLF and LFCR are listed before lone CR and LF, so "a\r\nb" becomes "a b" rather than "a  b".
   */
  private static final Pattern REGEXP_CRLF_NUL = Pattern.compile("(\r\n|\n\r|\r|\n|\\x00)");

  private SharedUtils() {
    // empty
  }

  /**
   * Mutates the array in place. Null cells become "" only with replaceNull and are never touched
   * by the line-break replacement. Empty data, or both flags off, returns at once.
   */
  public static void dataReplaceSpecial(String[][] data, boolean replaceNull,
      boolean replaceCRLF) {
    if (data.length == 0) {
      return;
    }
    if (!replaceNull && !replaceCRLF) {
      return;
    }
    for (String[] line : data) {
      for (int i = 0; i < line.length; i++) {
        if (line[i] == null) {
          if (replaceNull) {
            line[i] = "";
          }
        } else if (replaceCRLF) {
          Matcher m = REGEXP_CRLF_NUL.matcher(line[i]);
          // Only cells with at least one match are rewritten.
          if (m.find()) {
            line[i] = m.replaceAll(" ");
          }
        }
      }
    }
  }

  /**
   * The column count comes from the first row, so an empty array is returned early. A shorter
   * later row makes its getter throw CSVGetValueException, and extra cells in a longer row are not
   * written.
   */
  public static void dataToCsv(String[][] data, PrintWriter writer)
      throws DataExportException {
    if (data.length == 0) {
      return;
    }
    try {
      CSVExportHandler<String[]> exportHandler = (CSVExportHandler) new SimpleCSVExportHandler(
          Arrays.asList(data).iterator(),
          ImportDataFieldGetter.createGetters(data[0].length),
          writer
      );

      CSVParser parser = new CSVParser(CSVParser.LineMode.MULTILINE);
      try {
        CSVExporter.doExport(exportHandler, parser, false);
      } catch (CSVParsingException e) {
        Throwable cause = e.getCause();
        if (cause == null) {
          cause = e;
        }
        throw new DataExportException(cause.getMessage(), cause, e.getLine());
      }
    } finally {
      // Flushing in finally pushes out whatever was written even when the export fails.
      writer.flush();
    }
  }

  private static class ImportDataFieldGetter implements FieldValueGetter<String[]> {

    private final int index;

    private ImportDataFieldGetter(int index) {
      this.index = index;
    }

    @Override
    public String getFieldValue(String[] item) throws CSVGetValueException {
      try {
        return item[index];
      } catch (IndexOutOfBoundsException e) {
        throw new CSVGetValueException(e);
      }
    }

    /**
     * Captions are positional, e.g. "field_0" for the first column.
     */
    public String getCSVCaption() {
      return "field_" + index;
    }

    public static FieldValueGetter<String[]>[] createGetters(int fieldsCount) {
      FieldValueGetter<String[]>[] getters = new ImportDataFieldGetter[fieldsCount];
      for (int i = 0; i < fieldsCount; i++) {
        getters[i] = new ImportDataFieldGetter(i);
      }
      return getters;
    }

  }

}
