package com.syratec.inf.wfm;

import com.syratec.inf.wfm.interfaces.OutputPathProvider;
import com.syratec.inf.wfm.interfaces.StatsSink;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * Writes each export as one delimited text file into the directory of the path provider. The file
 * is written under a temporary name and then renamed, so the WFM never picks up a half written
 * file.
 */
public class CSVFileSink implements StatsSink {

	private static final Logger LOG = Logger.getLogger(CSVFileSink.class);
	/**
	 * CRLF ends every line on any platform. Line breaks inside quoted fields are written
	 * unchanged.
	 */
	private static final String LINE_SEPARATOR = "\r\n";

	private final OutputPathProvider pathProvider;
	private final char separator;

	public CSVFileSink(OutputPathProvider pathProvider, char separator) {
		this.pathProvider = pathProvider;
		this.separator = separator;
	}

	/**
	 * Nothing is written when the directory is not configured or there are no records.
	 */
	@Override
	public void write(String fileName, Collection<String> header, Collection<? extends List<String>> records)
			throws IOException {
		Path dir = pathProvider.getPath();
		if (dir == null) {
			// With no directory the records are dropped, not queued, and only a warning is left.
			LOG.warnf("No output directory for %s, %d records dropped", fileName, records.size());
			return;
		}
		// Without records no file is written, not even the header, and an existing target file
		// stays unchanged.
		if (records.isEmpty()) {
			return;
		}
		Files.createDirectories(dir);
		Path target = dir.resolve(fileName);
		// The temporary file lies in the same directory, so the rename stays on one file system.
		// If writing fails, it stays behind and the target is untouched.
		Path tmp = dir.resolve(fileName + ".tmp");
		try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
			if (header != null && !header.isEmpty()) {
				writeLine(w, header);
			}
			for (List<String> record : records) {
				writeLine(w, record);
			}
		}
		try {
			Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException e) {
			// Where the file system cannot move atomically, the target is replaced in a plain
			// move.
			Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
		}
		LOG.debugf("Written %d records to %s", records.size(), target);
	}

	private void writeLine(Writer w, Collection<String> fields) throws IOException {
		Iterator<String> i = fields.iterator();
		while (i.hasNext()) {
			w.write(escape(i.next()));
			if (i.hasNext()) {
				w.write(separator);
			}
		}
		w.write(LINE_SEPARATOR);
	}

	/**
	 * A field containing the separator, a quote or a line break is quoted, with quotes doubled.
	 */
	String escape(String field) {
		if (field == null) {
			return "";
		}
		boolean quote = field.indexOf(separator) >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0
				|| field.indexOf('\r') >= 0;
		// With ';' as separator, a;"b is written as "a;""b". A null field is written like an empty
		// one.
		return quote ? '"' + field.replace("\"", "\"\"") + '"' : field;
	}
}
