package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file helpers the desktops use: zipping recordings for saving, reading sounds and alarm files,
 * and turning user names into folder names.
 */
class FileUtilsTest {

    @TempDir
    Path dir;

    /** Recordings are zipped, each under its own file name, with their content. */
    @Test
    void recordingsAreZippedUnderTheirNames() throws Exception {
        File first = FileUtils.createFile(dir.resolve("call-1.wav").toFile(), bytes(3000, 1));
        File second = FileUtils.createFile(dir.resolve("call-2.wav").toFile(), bytes(10, 7));

        File zip = FileUtils.zip(Arrays.asList(first.getPath(), second.getPath()),
                dir.resolve("recordings.zip").toString());

        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), FileUtils.loadFile(new NoCloseStream(in)));
            }
        }
        assertEquals(Arrays.asList("call-1.wav", "call-2.wav"), Arrays.asList(entries.keySet().toArray()));
        assertArrayEquals(bytes(3000, 1), entries.get("call-1.wav"));
        assertArrayEquals(bytes(10, 7), entries.get("call-2.wav"));
    }

    /**
     * A file or stream longer than the buffer is read whole (and the stream closed); a file that
     * cannot be read gives null.
     */
    @Test
    void filesAndStreamsAreReadWhole() throws Exception {
        byte[] content = bytes(FileUtils.BUFFER_SIZE * 2 + 904, 3);
        File file = FileUtils.createFile(dir.resolve("alarm.wav").toString(), content);
        final AtomicBoolean closed = new AtomicBoolean();
        ByteArrayInputStream stream = new ByteArrayInputStream(content) {
            @Override
            public void close() throws IOException {
                closed.set(true);
            }
        };

        assertArrayEquals(content, FileUtils.loadFile(file));
        assertArrayEquals(content, FileUtils.loadFile(stream));
        assertTrue(closed.get());
        assertNull(FileUtils.loadFile(dir.resolve("missing.wav").toString()));
    }

    /** Characters a file system refuses, and control characters, become '_'; the rest stay. */
    @Test
    void safeFilenameReplacesReservedAndControlCharacters() {
        assertEquals("acme_jane.doe_ Supervisor__x_y_z__", FileUtils.safeFilename("acme\\jane.doe: Supervisor*?x<y>z|\u0001"));
        assertEquals("Ren\u00e9e_Agent_", FileUtils.safeFilename("Ren\u00e9e/Agent\u0085"));
    }

    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    /** Reads one zip entry without closing the zip. */
    private static final class NoCloseStream extends java.io.FilterInputStream {
        NoCloseStream(ZipInputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
