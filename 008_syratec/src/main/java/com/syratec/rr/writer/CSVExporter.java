/*
 * Writes a table's rows in the MySQL CSV format of commons-csv (tab-separated, backslash escapes,
 * no quoting) to folder/tableName.csv and appends to any existing file. export opens a writer and
 * adds a header row only while the file is empty. It then sends each row through printRecord,
 * where the ValuePreprocessor turns every column value into text. In dry mode a NullWriter
 * discards all output. A line count is kept across all export calls on one instance.
 */
package com.syratec.rr.writer;

import com.syratec.rr.database.ColumnView;
import com.syratec.rr.database.Row;
import com.syratec.rr.database.Table;
import com.syratec.rr.database.ValuePreprocessor;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.output.NullWriter;
import org.jboss.logging.Logger;

public class CSVExporter implements TableExporter {

    private static final Logger LOG = Logger.getLogger(CSVExporter.class);

    private final ValuePreprocessor preprocessor;
    private final boolean dry;
    /**
     * Rows written by this instance over all export calls; header rows are not counted.
     */
    private long lines;

    public CSVExporter(boolean dry) {
        this(dry, new ValuePreprocessor.StandardValuePreprocessor());
    }

    public CSVExporter(boolean dry, ValuePreprocessor preprocessor) {
        this.dry = dry;
        this.preprocessor = preprocessor;
    }

    @Override
    public Path export(String folder, Table table) {
        Path exportFile = Paths.get(folder + File.separator + table.getTableName() + ".csv");
        // Snapshot so the debug log reports only this call's rows: with lines at 100 and a 40-row
        // table, it logs 40.
        long sessionLines = lines;
        // getWriter has already created a missing file but buffered nothing, so a new file still
        // has size 0 at the check. Closing the printer flushes the writer and closes it.
        try (Writer bufferedWriter = getWriter(exportFile);
             CSVPrinter csvPrinter = new CSVPrinter(bufferedWriter, CSVFormat.MYSQL)) {

            // header only for a new or empty file; in dry mode the file may not exist
            if (!Files.exists(exportFile) || Files.size(exportFile) == 0) {
                csvPrinter.printRecord(table.getColumns());
            }
            table.forEach(row -> printRecord(csvPrinter, row));

            LOG.debugf("%d lines was written to CSV", lines - sessionLines);

            return exportFile;
        } catch (IOException e) {
            throw new RuntimeException("Error during CSV export", e);
        }
    }

    private Writer getWriter(Path exportFile) throws IOException {
        if (dry) {
            LOG.debugf("Using null writer instead of file writer, no actual write action would be performed");
            return new NullWriter();
        }
        // APPEND keeps earlier content, so exporting the same table again adds its rows after the
        // existing ones.
        return Files.newBufferedWriter(exportFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Encodes each column through the preprocessor, then ends the record. An IOException becomes
     * RuntimeException, which export does not catch, so it reaches the caller after the resources
     * close.
     */
    private void printRecord(CSVPrinter csvPrinter, Row row) {
        try {
            for (ColumnView column : row) {
                Object actualValue = column.get();
                String value = preprocessor.encode(column, actualValue);
                csvPrinter.print(value);
            }
            csvPrinter.println();
            // Counted only after the whole row has been printed.
            lines++;
        } catch (IOException e) {
            throw new RuntimeException("Error during CSV writing", e);
        }
    }
}
