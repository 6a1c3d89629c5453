package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.AbstractIterator;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The files of a ZIP archive as entries, named by their file name without the folders. The
 * archive is read once, in order: the source of an entry (a CSV source over the file) must be read
 * before the next entry is taken. Directories are skipped. The stream is asked for when iterating
 * starts; when it supports mark and reset (as the in-memory copies do) it is read once beforehand
 * to learn the uncompressed size of every file, else the sizes the archive states are used.
 */
public class ZipSource implements Source<Entry> {

    private final Supplier<InputStream> streamSupplier;
    /**
     * Set on the first iteration. It marks the source as used and is the stream that close()
     * closes.
     */
    private ZipInputStream zipInputStream;

    private ZipSource(Supplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public static ZipSource fromLazyStream(Supplier<InputStream> streamSupplier) {
        return new ZipSource(streamSupplier);
    }

    @Override
    public Collection<String> columns() {
        return Entry.ALL_COLUMNS;
    }

    @Override
    public Iterator<Entry> iterator() {
        // The supplied stream has been consumed, so a second pass is refused.
        if (zipInputStream != null) {
            throw new IllegalStateException("ZipSource can be read only once");
        }
        InputStream stream = streamSupplier.get();
        // This must run before the ZipInputStream wraps the stream. It reads the whole archive and
        // resets to the mark, so the wrapper starts from the first byte.
        final Map<String, Long> sizes = readSizes(stream);
        zipInputStream = new ZipInputStream(stream);
        return new AbstractIterator<Entry>() {
            @Override
            protected Entry computeNext() {
                try {
                    ZipEntry zipEntry = zipInputStream.getNextEntry();
                    while (zipEntry != null && zipEntry.isDirectory()) {
                        zipEntry = zipInputStream.getNextEntry();
                    }
                    if (zipEntry == null) {
                        return endOfData();
                    }
                    // Sizes are keyed by the full entry name including its folders. The returned
                    // entry carries only the file name.
                    Long size = sizes.get(zipEntry.getName());
                    if (size == null) {
                        // ZipEntry.getSize gives -1 when the local header states no size; that
                        // counts as 0.
                        size = Math.max(0L, zipEntry.getSize());
                    }
                    return new ZipFileEntry(fileName(zipEntry), size);
                } catch (IOException e) {
                    throw Throwables.propagate(e);
                }
            }
        };
    }

    private static Map<String, Long> readSizes(InputStream stream) {
        Map<String, Long> sizes = new HashMap<>();
        if (!stream.markSupported()) {
            return sizes;
        }
        byte[] buffer = new byte[64 * 1024];
        // The mark must stay valid across the whole archive, because everything is read before
        // reset.
        stream.mark(Integer.MAX_VALUE);
        try {
            // Not closed, since closing a ZipInputStream closes the shared stream underneath.
            ZipInputStream zip = new ZipInputStream(stream);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory()) {
                    continue;
                }
                long size = entry.getSize();
                // Entries written as a stream often state no size. Reading the entry to its end
                // counts the uncompressed bytes.
                if (size < 0) {
                    size = 0;
                    for (int read = zip.read(buffer); read != -1; read = zip.read(buffer)) {
                        size += read;
                    }
                }
                sizes.put(entry.getName(), size);
            }
            stream.reset();
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
        return sizes;
    }

    private static String fileName(ZipEntry zipEntry) {
        return Paths.get(zipEntry.getName()).getFileName().toString();
    }

    @Override
    public void close() throws IOException {
        if (zipInputStream != null) {
            zipInputStream.close();
        }
    }

    private final class ZipFileEntry implements Entry {
        private final String name;
        private final long sizeInBytes;

        private ZipFileEntry(String name, long sizeInBytes) {
            this.name = name;
            this.sizeInBytes = sizeInBytes;
        }

        /**
         * A CSV source over the current file of the archive; closing it leaves the archive open.
         */
        @Override
        public Source<Row> getSource(Collection<String> requiredColumns) {
            // Without this, closing the CSV source would close the ZipInputStream and end the
            // iteration.
            InputStream unclosable = new FilterInputStream(zipInputStream) {
                @Override
                public void close() {
                    // the archive stays open for the next entries
                }
            };
            // Null required columns mean no required columns.
            return CsvSource.fromStream(unclosable)
                    .withPartialColumns(requiredColumns == null ? Collections.<String>emptyList() : requiredColumns)
                    .build();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getSizeInBytes() {
            return sizeInBytes;
        }

        @Override
        public String toString() {
            return "ZipEntry[" + name + ", " + sizeInBytes + " bytes]";
        }
    }
}
