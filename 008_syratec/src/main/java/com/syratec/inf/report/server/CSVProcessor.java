/*
 * Writes a Swing TableModel as delimited text to an output stream, one line per row, with an
 * optional first line of column names. Every value, header or cell, goes through an F9CSVQuoter
 * built from the same separator, line separator and quoting flag. When the model is a
 * FormattedTableModel, columns whose field definitions are not visible are left out of every line,
 * header included.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.table.TableModel;

public class CSVProcessor {

    private final TableModel tableModel;
    private final OutputStream outputStream;
    private final boolean isHeaderRequired;
    private final String separator;
    private final String lineSeparator;
    private final boolean isQuotesRequired;

    public CSVProcessor(TableModel tableModel, String lineSeparator, String separator, boolean isHeaderRequired, boolean isQuotesRequired, OutputStream outputStream) {
        this.tableModel = tableModel;
        this.outputStream = outputStream;
        this.isHeaderRequired = isHeaderRequired;
        this.separator = separator;
        this.isQuotesRequired = isQuotesRequired;
        this.lineSeparator = lineSeparator;
    }

    public void processReport() throws IOException {
        // Closing this writer at the end of the try block also closes the caller's outputStream;
        // with no charset given, OutputStreamWriter encodes with the platform default.
        try (Writer writer = new OutputStreamWriter(outputStream)) {
            F9CSVQuoter quoter = new F9CSVQuoter(separator, lineSeparator, isQuotesRequired);

            RepFieldDefImpl[] fields = null;
            // Only a FormattedTableModel supplies field definitions; for any other model fields
            // stays null and every column is written.
            if (tableModel instanceof FormattedTableModel)
                fields = ((TableModelWrapper) tableModel).fieldDefs;

            // Row -1 stands for the header line, so with a header and 2 data rows the loop runs
            // for -1, 0 and 1 and emits 3 lines, each ended by lineSeparator.
            for (int row = isHeaderRequired ? -1 : 0; row < tableModel.getRowCount(); row++) {
                boolean needSeparator = false;
                for (int column = 0; column < tableModel.getColumnCount(); column++) {
                    // fields is indexed by model column, so the definitions array must have an
                    // entry for every column the model reports.
                    if (fields != null && !fields[column].isVisible())
                        continue;
                    // needSeparator only turns true after a column is written, so a hidden column
                    // leaves no doubled separator: columns A, B (hidden), C give "A,C".
                    if (needSeparator) writer.append(separator);
                    Object cellContents;
                    if (isHeaderRequired && row == -1)
                        writer.append(quoter.doQuoting(tableModel.getColumnName(column)));
                    else {
                        cellContents = tableModel.getValueAt(row, column);
                        // String.valueOf turns a null cell into the text "null" before quoting.
                        writer.append(quoter.doQuoting(String.valueOf(cellContents)));
                    }
                    needSeparator = true;
                }
                writer.append(lineSeparator);
            }
        }

    }

}
