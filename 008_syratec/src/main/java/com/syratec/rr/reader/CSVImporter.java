package com.syratec.rr.reader;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.MetaColumn;
import com.syratec.rr.database.ValuePreprocessor;
import com.syratec.rr.util.PartitionCollector;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.jboss.logging.Logger;

public class CSVImporter implements TableImporter {
    private static final Logger LOG = Logger.getLogger(CSVImporter.class);
    private static final String FILE_PATH = "%s" + File.separator + "%s.csv";
    private final ExecutionContext context;
    private final ValuePreprocessor preprocessor;

    public CSVImporter(ExecutionContext context) {
        this(context, new ValuePreprocessor.StandardValuePreprocessor());
    }

    public CSVImporter(ExecutionContext context, ValuePreprocessor preprocessor) {
        this.context = context;
        this.preprocessor = preprocessor;
    }

    @Override
    public void load(Connection connection, DatabaseImporter importer, int bucketSize) throws Exception {
        String csv = fileName(context.getFolder(), importer);
        LOG.debugf("CSV %s is going to be opened for reading", csv);
        // A missing or unreadable file only adds a warning and skips the table; an empty file
        // throws instead.
        if (!Files.exists(Paths.get(csv))) {
            context.getCurrentPhase().addWarn("CSV file for table " + importer.table().getTableName() + " does not exists");
            return;
        }
        if (!Files.isReadable(Paths.get(csv))) {
            context.getCurrentPhase().addWarn("The system can not open CSV file for table " + importer.table().getTableName() + " to read, check permissions for Five9 user");
            return;
        }
        // The file is always decoded as UTF-8.
        try (final InputStream inputStream = new FileInputStream(csv);
             final Reader reader = new InputStreamReader(inputStream, Charsets.UTF_8)) {
            loadBucket(bucketSize, connection, importer, reader);
        }
    }

    private void loadBucket(int bucketSize, Connection connection, DatabaseImporter importer, Reader reader) throws Exception {
        // The MySQL CSV format is used for parsing; all records are read into memory before any
        // bucket is loaded.
        try (final CSVParser parser = new CSVParser(reader, CSVFormat.MYSQL)) {
            List<CSVRecord> records = parser.getRecords();
            if (records.isEmpty())
                throw new RuntimeException("CSV file for table " + importer.table().getTableName() + " is empty");
            // The first record is the header; its values are used as column names and as keys into
            // the column map.
            CSVRecord header = records.iterator().next();
            // LinkedHashMap keeps the columns in header order, so the map iterates in the same
            // order as the file.
            Map<String, List<Object>> columns = new LinkedHashMap<>();
            header.forEach(head -> columns.put(head, new ArrayList<>()));
            // Data rows are split into lists of at most bucketSize records; each list is added and
            // loaded before the next one.
            List<List<CSVRecord>> buckets = records.stream().skip(1).collect(new PartitionCollector<>(bucketSize));
            for (List<CSVRecord> bucket : buckets) {
                bucket.forEach(record -> {
                    // Values are read by position, so every data row must have at least as many
                    // fields as the header.
                    for (int i = 0; i < header.size(); i++) {
                        String columnName = header.get(i);
                        String value = record.get(i);
                        MetaColumn column = importer.table().getMeta(columnName);
                        Object actualValue = preprocessor.decode(column, value);
                        columns.get(columnName).add(actualValue);
                    }
                });
                // Row errors from addRows are recorded as phase warnings instead of stopping the
                // import.
                importer.table().addRows(columns, context.isForce()).forEach(error -> context.getCurrentPhase().addWarn(error));
                int imported = importer.load(connection, context);
                LOG.debugf("%d rows was inserted to %s", imported, importer.table().getTableName());
            }
        }
    }

    private String fileName(String folder, DatabaseImporter importer) {
        // A trailing separator is removed from the folder first, so "/data/" and "/data" both give
        // "/data/<table>.csv".
        return String.format(FILE_PATH, folder.endsWith(File.separator) ? folder.substring(0, folder.length() - 1) : folder, importer.table().getTableName());
    }
}
