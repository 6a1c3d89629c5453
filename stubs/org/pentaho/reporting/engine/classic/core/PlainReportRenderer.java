/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * This class is the stand-in's own plain renderer (the engine's layouting is not reproduced):
 * it reads the project's report template XML, runs the report's query, feeds every row through
 * the report's functions and gives the item-band fields of each row: as an HTML table here, as
 * lines of text or rows for the PDF, Excel and RTF outputs (PdfReportUtil, ExcelReportUtil,
 * RTFReportUtil).
 */
package org.pentaho.reporting.engine.classic.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;
import org.pentaho.reporting.engine.classic.core.function.Expression;
import org.pentaho.reporting.engine.classic.core.states.ReportState;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PlainReportRenderer {

    private static final Pattern MESSAGE_FIELD = Pattern.compile("\\$\\(([^,)]+)");

    private PlainReportRenderer() {
    }

    /** The rendered table: the field names and, per row, the field values. */
    public static final class Rows {
        private final List<String> columns;
        private final List<Object[]> values;

        Rows(List<String> columns, List<Object[]> values) {
            this.columns = columns;
            this.values = values;
        }

        public List<String> getColumns() {
            return columns;
        }

        public List<Object[]> getValues() {
            return values;
        }
    }

    // ---------------------------------------------------------------- template

    /**
     * Reads a report template: the root's name and query, the groups, the fields of the
     * "items" band and the functions with their properties.
     */
    public static MasterReport readTemplate(byte[] xml) {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the report template", e);
        }
        org.w3c.dom.Element root = doc.getDocumentElement();
        MasterReport report = new MasterReport();
        if (root.hasAttribute("name")) {
            report.setName(root.getAttribute("name"));
        }
        if (root.hasAttribute("query")) {
            report.setQuery(root.getAttribute("query"));
        }
        for (org.w3c.dom.Element child : children(root)) {
            switch (child.getTagName()) {
                case "groups":
                    for (org.w3c.dom.Element g : children(child)) {
                        if ("group".equals(g.getTagName())) {
                            report.addGroup(new Group(g.getAttribute("name")));
                        }
                    }
                    break;
                case "items":
                    for (org.w3c.dom.Element item : children(child)) {
                        // a message field (Excel's whole numbers) shows the field of its "$(name,...)"
                        Matcher message = MESSAGE_FIELD.matcher(item.getTextContent());
                        String field = item.hasAttribute("fieldname") ? item.getAttribute("fieldname")
                                : "message-field".equals(item.getTagName()) && message.find() ? message.group(1).trim()
                                : null;
                        // Labels and other band elements without a field name are dropped here,
                        // where the engine lays them out with the fields.
                        if (field != null) {
                            Element element = new Element();
                            element.setAttribute(Element.CORE_NAMESPACE, "field", field);
                            report.getItemBand().addElement(element);
                        }
                    }
                    break;
                case "functions":
                    for (org.w3c.dom.Element f : children(child)) {
                        Expression expression = createFunction(f);
                        if (expression != null) {
                            report.addExpression(expression);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return report;
    }

    private static List<org.w3c.dom.Element> children(org.w3c.dom.Element parent) {
        List<org.w3c.dom.Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof org.w3c.dom.Element) {
                result.add((org.w3c.dom.Element) n);
            }
        }
        return result;
    }

    /** A function whose class is not on the class path (engine built-ins) is left out. */
    private static Expression createFunction(org.w3c.dom.Element f) {
        if (!"function".equals(f.getTagName())) {
            return null;
        }
        Object instance;
        try {
            Class<?> c = Class.forName(f.getAttribute("class"), true, PlainReportRenderer.class.getClassLoader());
            instance = c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
        if (!(instance instanceof AbstractFunction)) {
            return null;
        }
        AbstractFunction function = (AbstractFunction) instance;
        function.setName(f.getAttribute("name"));
        for (org.w3c.dom.Element props : children(f)) {
            if ("properties".equals(props.getTagName())) {
                for (org.w3c.dom.Element p : children(props)) {
                    if ("property".equals(p.getTagName())) {
                        setProperty(function, p.getAttribute("name"), p.getTextContent());
                    }
                }
            }
        }
        return function;
    }

    private static void setProperty(Object bean, String name, String value) {
        if (name == null || name.isEmpty()) {
            return;
        }
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                Object arg = convert(value, m.getParameterTypes()[0]);
                if (arg != null || !m.getParameterTypes()[0].isPrimitive()) {
                    try {
                        m.invoke(bean, arg);
                        return;
                    } catch (ReflectiveOperationException | IllegalArgumentException e) {
                        // try another overload
                    }
                }
            }
        }
    }

    /**
     * Only String, Object, boolean, int, long and double parameters and their wrappers are
     * converted; a setter of any other type gets null and is skipped if primitive, where the
     * engine's property converters handle more types.
     */
    private static Object convert(String value, Class<?> type) {
        try {
            if (type == String.class || type == Object.class) {
                return value;
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(value);
            } else if (type == int.class || type == Integer.class) {
                return Integer.valueOf(value.trim());
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(value.trim());
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(value.trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    // ---------------------------------------------------------------- rows

    /**
     * Runs the report's query and gives the item-band fields of every row; a field that is no
     * column of the query is the value of the function of that name. Without item-band fields
     * every column of the query is given.
     */
    public static Rows rows(MasterReport report) throws ReportProcessingException {
        DataFactory dataFactory = report.getDataFactory();
        if (dataFactory == null) {
            throw new ReportProcessingException("The report has no data factory");
        }
        final TableModel data = dataFactory.queryData(report.getQuery(), report.getParameterValues());
        if (data == null) {
            throw new EmptyReportException("The query '" + report.getQuery() + "' gave no data");
        }
        final Map<String, Integer> columnIndex = new HashMap<>();
        for (int c = 0; c < data.getColumnCount(); c++) {
            columnIndex.put(data.getColumnName(c), c);
        }
        final Map<String, AbstractFunction> functions = new HashMap<>();
        for (Expression e : report.getExpressions()) {
            Expression copy = e.getInstance();
            if (copy instanceof AbstractFunction && copy.getName() != null) {
                functions.put(copy.getName(), (AbstractFunction) copy);
            }
        }
        List<String> columns = new ArrayList<>();
        for (Element e : report.getItemBand().getElements()) {
            Object field = e.getAttribute(Element.CORE_NAMESPACE, "field");
            if (field != null) {
                columns.add(field.toString());
            }
        }
        if (columns.isEmpty()) {
            for (int c = 0; c < data.getColumnCount(); c++) {
                columns.add(data.getColumnName(c));
            }
        }

        final int[] current = {-1};
        final DataRow parameters = report.getParameterValues();
        DataRow row = new DataRow() {
            @Override
            public Object get(String name) {
                Integer c = columnIndex.get(name);
                if (c != null) {
                    return current[0] < 0 ? null : data.getValueAt(current[0], c);
                }
                AbstractFunction f = functions.get(name);
                if (f != null) {
                    return f.getValue();
                }
                return parameters.get(name);
            }
        };
        ReportState state = new ReportState();
        ReportEvent event = new ReportEvent(report, state, row);
        // Functions get their events in HashMap order, not in the order of the report's
        // expressions as the engine does. Of two functions with one name only the later is kept. A
        // function that reads another's value may therefore see it before or after that one's
        // update for the same row.
        for (AbstractFunction f : functions.values()) {
            f.setDataRow(row);
            f.reportInitialized(event);
        }
        List<Object[]> values = new ArrayList<>(data.getRowCount());
        // Only reportInitialized and itemsAdvanced are fired and groupStarted never is, so the
        // group restarts of the counting and extreme functions never happen here, unlike the
        // engine, which fires group events as groups start.
        for (int r = 0; r < data.getRowCount(); r++) {
            current[0] = r;
            for (AbstractFunction f : functions.values()) {
                f.itemsAdvanced(event);
            }
            Object[] line = new Object[columns.size()];
            for (int c = 0; c < line.length; c++) {
                line[c] = row.get(columns.get(c));
            }
            values.add(line);
        }
        return new Rows(Collections.unmodifiableList(columns), values);
    }

    // ---------------------------------------------------------------- output

    /**
     * The rows as lines of text (PDF and RTF output): the report's name, a header line, then one
     * line a row, the fields separated by tabs.
     */
    public static List<String> textLines(MasterReport report) throws ReportProcessingException {
        Rows rows = rows(report);
        List<String> lines = new ArrayList<>(rows.getValues().size() + 2);
        if (report.getName() != null) {
            lines.add(report.getName());
        }
        lines.add(String.join("\t", rows.getColumns()));
        for (Object[] line : rows.getValues()) {
            StringBuilder b = new StringBuilder();
            for (int c = 0; c < line.length; c++) {
                if (c > 0) {
                    b.append('\t');
                }
                b.append(line[c] == null ? "" : line[c].toString());
            }
            lines.add(b.toString());
        }
        return lines;
    }

    /** The rows as an HTML table; scripts, an inline chart and a style text are optional. */
    public static void writeHtml(MasterReport report, OutputStream out, List<String> scripts, String chart,
                                 String style) throws ReportProcessingException, IOException {
        Rows rows = rows(report);
        String title = report.getReportConfiguration().getConfigProperty(
                "org.pentaho.reporting.engine.classic.core.modules.output.table.html.Title");
        if (title == null) {
            title = report.getName();
        }
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">");
        if (title != null) {
            w.write("<title>" + escape(title) + "</title>");
        }
        if (style != null) {
            w.write("<style>" + style + "</style>");
        }
        if (scripts != null) {
            for (String s : scripts) {
                w.write("<script type=\"text/javascript\" src=\"" + escape(s) + "\"></script>");
            }
        }
        w.write("</head>\n<body>\n");
        if (chart != null) {
            w.write(chart);
            w.write('\n');
        }
        w.write("<table>\n<tr>");
        for (String c : rows.getColumns()) {
            w.write("<th>" + escape(c) + "</th>");
        }
        w.write("</tr>\n");
        for (Object[] line : rows.getValues()) {
            w.write("<tr>");
            for (Object v : line) {
                w.write("<td>" + (v == null ? "" : escape(v.toString())) + "</td>");
            }
            w.write("</tr>\n");
        }
        w.write("</table>\n</body></html>\n");
        w.flush();
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
