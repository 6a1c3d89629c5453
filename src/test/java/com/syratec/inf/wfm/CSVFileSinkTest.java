/*
 * Writes one CSV file through CSVFileSink with '|' as separator and reads it back. The sink takes
 * its output directory from the supplier and writes the header line first. A field holding the
 * separator or a double quote is quoted, with inner quotes doubled.
 */
package com.syratec.inf.wfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVFileSinkTest {

    @Test
    void writesHeaderAndQuotesFieldsWithSeparatorOrQuotes(@TempDir Path dir) throws Exception {
        // The out directory does not exist in the new temporary directory, so the sink must create
        // it.
        CSVFileSink sink = new CSVFileSink(() -> dir.resolve("out"), '|');
        List<List<String>> records = Collections.singletonList(Arrays.asList("1", "a|b", "say \"hi\""));
        sink.write("f.csv", Arrays.asList("ID", "NAME", "TEXT"), records);

        List<String> lines = Files.readAllLines(dir.resolve("out").resolve("f.csv"), StandardCharsets.UTF_8);
        // "1" needs no quotes, "a|b" is quoted for the separator, and in say "hi" each quote is
        // doubled and the whole field quoted.
        assertEquals(Arrays.asList("ID|NAME|TEXT", "1|\"a|b\"|\"say \"\"hi\"\"\""), lines);
        // nothing is left under the temporary name
        assertFalse(Files.exists(dir.resolve("out").resolve("f.csv.tmp")));
    }
}
