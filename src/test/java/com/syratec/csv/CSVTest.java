package com.syratec.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.csv.interfaces.FieldValueGetter;
import com.syratec.csv.interfaces.FieldValueSetter;
import com.syratec.db.CSVParser;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CSVTest {

	private static BufferedReader reader(String s) {
		return new BufferedReader(new StringReader(s));
	}

	@Test
	void parsesQuotesDelimitersAndLineModes() throws Exception {
		CSVParser p = new CSVParser();
		p.setDelim(";");
		assertEquals(Arrays.asList("a", "b;c", "say \"hi\"", ""), p.parseLine("a;\"b;c\";\"say \"\"hi\"\"\";"));

		CSVParser multi = new CSVParser(CSVParser.LineMode.MULTILINE);
		BufferedReader in = reader("1,\"two\nlines\"\n3,4\n");
		assertEquals(Arrays.asList("1", "two\nlines"), multi.readRecord(in, true));
		assertEquals(Arrays.asList("3", "4"), multi.readRecord(in, true));
		assertEquals(null, multi.readRecord(in, true));
		assertEquals(3, multi.getLinesRead());

		// single-line mode: the open quote ends with the line (lenient) or fails (strict)
		assertEquals(Arrays.asList("1", "two"), new CSVParser().readRecord(reader("1,\"two\nx"), false));
		CSVParsingException e = assertThrows(CSVParsingException.class, () -> new CSVParser().readRecord(reader("1,\"two"), true));
		assertEquals(1, e.getLine());
		assertThrows(CSVParsingException.class, () -> new CSVParser().readRecord(reader("\"a\"b"), true));
		assertEquals(Arrays.asList("ab"), new CSVParser().readRecord(reader("\"a\"b"), false));
		assertThrows(IllegalArgumentException.class, () -> p.setDelim(""));
	}

	@Test
	void writesQuotedOnlyWhenNeeded() {
		StringWriter w = new StringWriter();
		new CSVParser().writeCSVRow(Arrays.asList("a", null, "b,c", "q\"", " x", 5), new PrintWriter(w, true));
		assertEquals("a,,\"b,c\",\"q\"\"\",\" x\",5\r\n", w.toString());
	}

	static class Setter implements FieldValueSetter<Map<String, String>> {
		final String caption;
		Setter(String caption) { this.caption = caption; }
		public String getCSVCaption() { return caption; }
		public void setFieldValue(Map<String, String> item, String value) { item.put(caption, value); }
	}

	@SuppressWarnings("unchecked")
	@Test
	void importsByHeaderOrColumnsAndSkipsLines() throws Exception {
		List<Map<String, String>> items = new ArrayList<>();
		FieldValueSetter<Map<String, String>>[] setters = new FieldValueSetter[] {new Setter("name"), new Setter("phone")};

		CSVImporter.doImport(new SimpleCSVImportHandler<>(reader("phone,name\n555,Ann\n\n777,Bob\n"), setters,
				HashMap::new, items::add), new CSVParser(), false);
		assertEquals(2, items.size());
		assertEquals("Ann", items.get(0).get("name"));
		assertEquals("777", items.get(1).get("phone"));

		items.clear();
		CSVImporter.doImport(new SimpleCSVImportHandler<>(reader("header\nAnn,x,555\nBob\n"), setters,
				HashMap::new, items::add), new CSVParser(), Arrays.asList("name", null, "phone"), 1, false);
		assertEquals(2, items.size());
		assertEquals(null, items.get(1).get("phone")); // short record, lenient

		CSVParsingException e = assertThrows(CSVParsingException.class, () -> CSVImporter.doImport(
				new SimpleCSVImportHandler<>(reader("Ann,x,555\nBob\n"), setters, HashMap::new, items::add),
				new CSVParser(), Arrays.asList("name", null, "phone"), true));
		assertEquals(2, e.getLine());
		assertThrows(CSVParsingException.class, () -> CSVImporter.doImport(
				new SimpleCSVImportHandler<>(reader("name\nAnn\n"), setters, HashMap::new, items::add), new CSVParser(), false));

		Thread.currentThread().interrupt();
		try {
			assertThrows(CSVInterruptedImportException.class, () -> CSVImporter.doImport(
					new SimpleCSVImportHandler<>(reader("Ann,x,555\n"), setters, HashMap::new, items::add),
					new CSVParser(), Arrays.asList("name", null, "phone"), false));
		} finally {
			Thread.interrupted();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	void exportsRowsAndReportsTheFailingLine() throws Exception {
		FieldValueGetter<String[]> first = new FieldValueGetter<String[]>() {
			public String getFieldValue(String[] item) throws CSVGetValueException {
				if (item.length == 0)
					throw new CSVGetValueException("empty");
				return item[0];
			}
			public String getCSVCaption() { return "first"; }
		};
		StringWriter w = new StringWriter();
		CSVExporter.doExport(new SimpleCSVExportHandler<>(Arrays.asList(new String[] {"a"}, new String[] {"b,c"}).iterator(),
				new FieldValueGetter[] {first}, new PrintWriter(w)), new CSVParser(), true);
		assertEquals("first\r\na\r\n\"b,c\"\r\n", w.toString());

		CSVParsingException e = assertThrows(CSVParsingException.class, () -> CSVExporter.doExport(
				new SimpleCSVExportHandler<>(Arrays.asList(new String[] {"a"}, new String[0]).iterator(),
						new FieldValueGetter[] {first}, new PrintWriter(new StringWriter())), new CSVParser(), false));
		assertEquals(2, e.getLine());
	}
}
