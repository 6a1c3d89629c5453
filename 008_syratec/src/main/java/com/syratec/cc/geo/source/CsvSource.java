/*
 * Reads comma-separated text line by line. The first line becomes the header; each later line is
 * split, trimmed, interned and passed to a RowFactory that wraps it as a Row. Building the source
 * reads the header at once, then picks a RecordReader that keeps every column or only a requested
 * subset. The row factory gets that reader's column map, so row indexes match the values kept.
 * Rows come from a single RowIterator per source, and closing the source closes the reader and
 * ends iteration. Quoted fields get no special treatment, so every comma splits a value.
 */
package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;
import com.syratec.util.BasicLogger;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Interner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Class to parse comma separated lines from a stream. Values are interned
 * while parsing. Provide an implementation of
 * {@link com.syratec.cc.geo.source.RowFactory}
 * {@link com.google.common.base.Function} to build the rows you need.
 */
public class CsvSource implements Source<Row> {

    private final Splitter splitter;
    private final BufferedReader reader;
    private final RowFactory rowFactory;
    private final Interner<String> valueInterner;

    private int lineNumber;
    private boolean closed;
    /**
     * Column positions as they appear in the header line, before any projection.
     */
    private final Map<String, Integer> fullHeaderToIndex;
    /**
     * Set on the first iterator() call and used to refuse a second call, since both iterators
     * would read from the same reader.
     */
    private Iterator<Row> rowIterator;

    /**
     *
     * Object to optimize reading with projection.
     */
    private final RecordReader recordReader;

    private CsvSource(Builder builder) {

        splitter = builder.splitter;
        reader = builder.reader;
        valueInterner = builder.valueInterner;
        // The header is consumed here, during build, so the reader is already past it before any
        // iterator exists.
        Iterable<String> headerRecord = readNextRecord();
        // An empty file or an empty stream is acceptable event
        if (headerRecord != null) {
            fullHeaderToIndex = getHeaderToIndex(headerRecord);
            lineNumber = 1;
        } else {
            fullHeaderToIndex = ImmutableMap.of();
            lineNumber = 0;
        }
        // Must come after fullHeaderToIndex is assigned, because the partial reader builds its
        // index maps from that map in its constructor.
        recordReader = getNextRecordReader(builder.partialColumns);
        // The factory receives the projected map when columns are restricted. If the supplied
        // function returns null, a MetaRowFactory over the same map is used.
        rowFactory = MoreObjects.firstNonNull(
                builder.rowFactorySupplier.apply(recordReader.getHeaderToIndex()),
                new MetaRowFactory(recordReader.getHeaderToIndex()));
    }

    /**
     * @return null if no elements remain.
     */
    private Iterable<String> readNextRecord() {

        try {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            // readLine strips the line terminator. An empty line still yields one empty value, so
            // it becomes a one-field record rather than the end of input.
            return splitter.split(line);
        } catch (IOException e) {
            // Wrapped as unchecked so that callers such as Iterator.hasNext, which cannot throw
            // IOException, still report read failures.
            throw Throwables.propagate(e);
        }
    }

    private RecordReader getNextRecordReader(Set<String> partialColumns) {

        // An empty projection means all columns, matching Entry.ALL_COLUMNS being an empty list.
        if (partialColumns.isEmpty()) {
            return new FullRecordReader();
        } else {
            return new PartialRecordReader(partialColumns);
        }
    }

    private static Map<String, Integer> getHeaderToIndex(Iterable<String> headerRecord) {

        // A linked map keeps header order, which both columns() and the partial reader's index
        // numbering depend on.
        Map<String, Integer> headerToIndex = Maps.newLinkedHashMap();
        if (headerRecord == null) {
            return headerToIndex;
        }
        // Empty column names may be duplicated.
        int index = 0;
        for (String header : headerRecord) {
            // Only non-empty duplicates are errors. A repeated empty name overwrites the earlier
            // entry, so the header a,,b, maps to a=0, empty=3, b=2.
            if (headerToIndex.containsKey(header) && !Strings.isNullOrEmpty(header)) {
                throw new IllegalArgumentException("The header contains a duplicate name: "
                        + "\"" + header + "\" in " + Iterables.toString(headerRecord));
            }
            headerToIndex.put(header, index++);
        }
        return headerToIndex;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() throws IOException {

        // Marking the source closed first makes hasNext return false and next throw, even if
        // closing the reader fails.
        closed = true;
        reader.close();
    }

    @Override
    public Collection<String> columns() {

        return recordReader.getHeaderToIndex().keySet();
    }

    @Override
    public Iterator<Row> iterator() {

        // A source can be iterated only once, because reading consumes the reader, so a second
        // pass would see nothing.
        if (closed) {
            throw new IllegalStateException("CsvSource is closed");
        }
        if (rowIterator != null) {
            throw new IllegalStateException("Iterator already obtained");
        }
        rowIterator = new RowIterator();
        return rowIterator;
    }

    /**
     * Creates a builder for {@link CsvSource} instance with a file as a
     * data source. Considers column header is a first row in the data source.
     *
     * @param fileName name of file to open
     */
    public static Builder fromFile(String fileName) throws FileNotFoundException {
        // The stream opened here is closed only through close() on the built source.
        return fromStream(new FileInputStream(new File(fileName)));
    }

    public static Builder fromStream(InputStream inputStream) {
        return new Builder(inputStream);
    }

    public static final class Builder {

        private final InputStream inputStream;
        private Charset charset = StandardCharsets.ISO_8859_1;
        private Function<Map<String, Integer>, RowFactory> rowFactorySupplier;
        private com.syratec.util.interfaces.Logger logger = new BasicLogger(
                Logger.getLogger(CsvSource.class));
        private BufferedReader reader;
        /**
         * Splits on every comma and trims whitespace around each value. The same splitter is used
         * for the header and for data lines.
         */
        private final Splitter splitter = Splitter.on(',').trimResults();
        /**
         * Accumulates across repeated withPartialColumns calls. If it stays empty, the full reader
         * is selected.
         */
        private final Set<String> partialColumns = Sets.newHashSet();

        private Interner<String> valueInterner;
        
        private Builder(InputStream inputStream) {

            this.inputStream = inputStream;
        }

        public Builder withRowFactory(Function<Map<String, Integer>, RowFactory> rowFactory) {
            this.rowFactorySupplier = rowFactory;
            return this;
        }
        
        public Builder withInterner(Interner<String> valueInterner) {
            this.valueInterner = valueInterner;
            return this;
        }

        public Builder withPartialColumns(Collection<String> columns) {
            partialColumns.addAll(columns);
            return this;
        }

        /**
         * @param charset The charset to set
         */
        public Builder withCharset(Charset charset) {
            this.charset = charset;
            return this;
        }

        public Builder withLogger(com.syratec.util.interfaces.Logger logger) {
            this.logger = logger;
            return this;
        }

        public CsvSource build() {

            Preconditions.checkNotNull(inputStream);
            Preconditions.checkNotNull(charset);
            Preconditions.checkNotNull(logger);

            // Without a supplied interner, String.intern is used, so repeated values share one
            // instance across the JVM.
            if (valueInterner == null) {
                valueInterner = nativeStringInterner();
            }
            
            // A default factory is always installed here, so the constructor's null fallback
            // applies only when a supplied function returns null.
            if (rowFactorySupplier == null) {
                rowFactorySupplier = new Function<Map<String, Integer>, RowFactory>() {

                    @Override
                    public RowFactory apply(Map<String, Integer> headerToIndex) {
                        return new MetaRowFactory(headerToIndex);
                    }
                };
            }

            // Wraps the stream with the chosen charset. The constructor then reads the header from
            // this reader, so build blocks until the first line is available.
            reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            return new CsvSource(this);
        }

        private static Interner<String> nativeStringInterner() {
            return new Interner<String>() {
                @Override
                public String intern(String sample) {
                    return sample.intern();
                }
            };
        }
    }

    /**
     *
     * Not synchronized
     */
    private class RowIterator implements Iterator<Row> {

        /**
         * A record fetched by hasNext but not yet returned by next. It is null when nothing is
         * buffered.
         */
        private List<String> current;

        @Override
        public boolean hasNext() {

            if (isClosed()) {
                return false;
            } else if (current == null) {
                // Prefetching here lets hasNext be called repeatedly without skipping lines, since
                // the same buffered record is reused.
                current = recordReader.getNextRecord();
            }
            return current != null;
        }

        @Override
        public Row next() {
            
            if (isClosed()) {
                throw new NoSuchElementException("CsvSource has been closed");
            }

            // Taking and clearing the buffer means each record is returned once. next also works
            // without a preceding hasNext by reading directly.
            List<String> record = current;
            current = null;

            if (record == null) {
                record = recordReader.getNextRecord();
                if (record == null) {
                    throw new NoSuchElementException("No more CSV records available");
                }
            }
            lineNumber++;
            return rowFactory.createRow(record, lineNumber);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Reader for full records according to the header
     */
    private class FullRecordReader implements RecordReader {

        @Override
        public List<String> getNextRecord() {

            final Iterable<String> fullRecord = readNextRecord();
            if (fullRecord != null) {
                // Sized by the header but filled with every value on the line, so a short or long
                // line yields a record of that length.
                final List<String> internedRecord = Lists.newArrayListWithCapacity(
                        fullHeaderToIndex.size());
                for (String value : fullRecord) {
                    internedRecord.add(valueInterner.intern(value));
                }
                return internedRecord;
            } else {
                return null;
            }
        }

        @Override
        public Map<String, Integer> getHeaderToIndex() {
            return fullHeaderToIndex;
        }
    }

    /**
     * Reader for partial records according to the field name projection.
     */
    private class PartialRecordReader implements RecordReader {

        /**
         * Maps each position in the full header back to its name, so each value can be named as a
         * line is scanned.
         */
        private final TIntObjectHashMap<String> fullIndexToHeader;
        private final Map<String, Integer> partialHeaderToIndex;

        private PartialRecordReader(Set<String> partialColumns) {

            fullIndexToHeader = getFullIndexToHeader();
            partialHeaderToIndex = getPartialHeaderToIndex(partialColumns);
        }

        private TIntObjectHashMap<String> getFullIndexToHeader() {

            final TIntObjectHashMap<String> result = new TIntObjectHashMap<>(fullHeaderToIndex.size());
            for (Map.Entry<String, Integer> entry : fullHeaderToIndex.entrySet()) {
                result.put(entry.getValue(), entry.getKey());
            }
            return result;
        }

        private Map<String, Integer> getPartialHeaderToIndex(Set<String> partialColumns) {

            final ImmutableMap.Builder<String, Integer> result = ImmutableMap.builder();
            int index = 0;
            // New positions follow header order, not the order of the requested set. For header
            // a,b,c and requested {c,a}, the map is a=0, c=1. Requested names missing from the
            // header are left out without error.
            for (String header : fullHeaderToIndex.keySet()) {
                if (partialColumns.contains(header)) {
                    result.put(header, index++);
                }
            }
            return result.build();
        }

        @Override
        public List<String> getNextRecord() {

            final Iterable<String> fullRecord = readNextRecord();
            if (fullRecord != null) {
                final List<String> partialRecord = Lists.newArrayListWithCapacity(
                        partialHeaderToIndex.size());
                int fullIndex = 0;
                for (String value : fullRecord) {
                    // Positions past the end of the header have no name. The lookup yields null,
                    // and such values are skipped.
                    String header = fullIndexToHeader.get(fullIndex++);
                    if (partialHeaderToIndex.containsKey(header)) {
                        partialRecord.add(valueInterner.intern(value));
                    }
                }
                // Ensure this record is consistent with the header
                if (fullIndex != fullHeaderToIndex.size()) {
                    // A line whose value count differs from the header becomes an empty record.
                    // For example, 1,2 under header a,b,c gives []. An ArrayRow built from it
                    // reports itself as inconsistent whenever the projected map is non-empty.
                    partialRecord.clear();
                }
                return partialRecord;
            } else {
                return null;
            }
        }

        @Override
        public Map<String, Integer> getHeaderToIndex() {
            return partialHeaderToIndex;
        }
    }

    /**
     * Abstraction over full and projected reading. The records returned and getHeaderToIndex must
     * agree on positions, because the row factory indexes records with that map.
     */
    private static interface RecordReader {

        /**
         * Stateful operation, thus not thread safe
         *
         * @return the next record, or null if no records remain
         */
        List<String> getNextRecord();

        Map<String, Integer> getHeaderToIndex();
    }

}
