package com.syratec.inf.report.server;

import com.syratec.inf.report.ReportService;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.server.charts.ChartField;
import com.syratec.inf.report.server.charts.data.ChartDesc;
import com.syratec.inf.report.server.charts.data.ChartsContainer;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.jboss.logging.Logger;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.phantomjs.PhantomJSDriver;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Utility class to perform export of charts to image files or HTML.
 */
public class AmChartExporter {

    final static Logger log = Logger.getLogger(AmChartExporter.class);

    // placeholders in HTML template file
    private final static String CHART_DEFINITION_PLACEHOLDER = "${amchart}";
    private final static String CHART_1_JSON_PLACEHOLDER = "${chart_1_json}";
    private final static String CHART_2_JSON_PLACEHOLDER = "${chart_2_json}";
    private final static String FIELD_INFO_PLACEHOLDER = "${field_info}";
    private final static String PATH_TO_JS_PLACEHOLDER = "${path_to_js}";

    private ReportDefinitionValue def;

    private ReportExecutor executor;

    /**
     * Constructor
     * @param executor report executor
     * @param def report definition
     */
    public AmChartExporter(ReportExecutor executor, ReportDefinitionValue def) {
        this.executor = executor;
        this.def = def;
    }

    /**
     * Exports current chart to HTML string if "format" is HTML, otherwise to a BufferedImage instance
     * @param format of export result
     * @return image as BufferedImage or HTML as String
     */
    public Object getChartObject(ReportFormats format) {

        // The driver and the temp file are tracked outside the try so that the finally block can
        // release whichever of them was created, even when a later step fails.
        PhantomJSDriver phantonJsDriver = null;
        File htmlFile = null;
        try {
            // create temp HTML file with chart description and data
            htmlFile = getHtmlFile();
            // initialize and open browser
            phantonJsDriver = initPhantomjsDriver();
            // compose URL
            String url = "file://" + htmlFile.getAbsolutePath();
            log.debug("chart page URL: " + url);
            // load page with amCharts and data
            phantonJsDriver.get(url);

            // HTML export returns only the inner markup of the first chart row; every other format
            // goes through a PNG screenshot of the whole page.
            if (format == ReportFormats.HTML) {
                return phantonJsDriver.findElementById("chartTableRow1").getAttribute("innerHTML");
            } else {
                String screenshot = phantonJsDriver.getScreenshotAs(OutputType.BASE64);
                // remove header "data:image/png;base64,"
                String imageDataBytes = screenshot.substring(screenshot.indexOf(",") + 1);
                // The screenshot arrives as Base64 text. Anything up to and including the first
                // comma is dropped, and if there is no comma, indexOf gives -1 and the whole
                // string is decoded.
                InputStream stream = new ByteArrayInputStream(Base64.getDecoder().decode(imageDataBytes.getBytes()));
                // convert to BufferedImage
                return ImageIO.read(stream);
            }
        } catch (Exception e) {
            // Any failure, including page load or image decoding, is logged and turned into a null
            // result, so callers have to handle null rather than an exception.
            log.error("Failed to create chart image for export", e);
            return null;
        } finally {
            // quit() stops the PhantomJS process; skipping it would leave a browser process
            // running after every export.
            if (phantonJsDriver != null) phantonJsDriver.quit();
            if (htmlFile != null) {
                htmlFile.delete();
            }
        }
    }

    /**
     * Reads HTML template for chart page, fill it in, store result as temp HTML file and return it
     * @return file with filled template
     * @throws IOException
     * @throws RemoteException
     */
    private File getHtmlFile() throws IOException, RemoteException, UnsupportedEncodingException, FileNotFoundException {

        // read template
        String htmlTemplate = readResource("/resources/report/export_chart.html.template");

        // Placeholder order matters here: the field info goes in first, then the chart definition,
        // then the data, then the script path. Any placeholder text that appears inside an
        // inserted value would be replaced by a later step.
        htmlTemplate = addChartFieldInfo(htmlTemplate);
        // fill template with chart definition
        htmlTemplate = htmlTemplate.replace(CHART_DEFINITION_PLACEHOLDER,
                def.getAmChartsProps() );
        // fill template with chart data
        htmlTemplate = addChartsData(htmlTemplate);
        // path to chart resources
        htmlTemplate = htmlTemplate.replace(PATH_TO_JS_PLACEHOLDER, ReportService.CHART_RESOURCE_DIR);

        // write result to the temporary file and return it
        File htmlFile = File.createTempFile("chart", ".html");
        // The file is written as UTF-8 explicitly, so the output does not depend on the platform
        // default charset.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlFile), "utf-8"))) {
            writer.write(htmlTemplate);
        }
        return htmlFile;
    }

    /**
     * Initializes and returns PhantomJS driver.
     * @return PhantomJS driver
     */
    private static PhantomJSDriver initPhantomjsDriver() {
        DesiredCapabilities caps = new DesiredCapabilities();
        caps.setJavascriptEnabled(true);
        caps.setCapability("takesScreenshot", true);
        // The PhantomJS binary is expected in the chart resource directory, the same directory the
        // page loads its scripts from.
        caps.setCapability("phantomjs.binary.path", Paths.get(ReportService.CHART_RESOURCE_DIR, "phantomjs").toString());
        return new PhantomJSDriver(caps);
    }

    /**
     * Fill in HTML template with chart data related to current report definition.
     * @param htmlTemplate HTML template (as String)
     * @return HTML with chart data
     */
    private String addChartsData(String htmlTemplate) {

        String updatedTemplate = htmlTemplate;
        ChartsContainer charts = null;
        try {
            charts = ReportUtil.getChartContainer(def);
        } catch (JsonSyntaxException e) {
            // When the chart JSON is malformed, the data placeholders are left unreplaced and the
            // page is built without data.
            log.error("Could not read chart data for the report with id=" + def.getDef().getId(), e);
            return htmlTemplate;
        }
        String chart1Data = addChartData(charts.getChartdiv1());
        String chart2Data = addChartData(charts.getChartdiv2());

        if (chart1Data != null) updatedTemplate = updatedTemplate.replace(CHART_1_JSON_PLACEHOLDER, "chartdiv1: " + chart1Data);
        else updatedTemplate = updatedTemplate.replace(CHART_1_JSON_PLACEHOLDER, "");

        // The comma is added only when chart 1 produced data, so the two entries form a valid
        // object literal. For example, with both charts present the result is "chartdiv1:
        // {...},chartdiv2: {...}".
        if (chart2Data != null) updatedTemplate = updatedTemplate.replace(CHART_2_JSON_PLACEHOLDER, (chart1Data != null ? "," : "") + "chartdiv2: " + chart2Data);
        else updatedTemplate = updatedTemplate.replace(CHART_2_JSON_PLACEHOLDER, "");

        return updatedTemplate;
    }

    /**
     * Retrieves chart result as a JSON string.
     * @param chartDescription definition of chart
     * @return JSON string with chart data
     */
    private String addChartData(ChartDesc chartDescription)  {
        // A missing chart description, or a failure while executing the chart query, yields null.
        // The caller then clears that chart's placeholder.
        if (chartDescription == null) return null;

        String categoryFieldName = chartDescription.getCategoryField();
        String comparisonFieldName = chartDescription.getProperties().getComparisonAttribute();
        String [] valuesFieldNames = chartDescription.getValueFields();
        String clusterBy = chartDescription.getProperties().getGroupBy();
        try {
           return executor.getChartData(categoryFieldName, comparisonFieldName, valuesFieldNames, clusterBy);
        } catch (Exception e) {
            log.error("", e);
        }
        return null;
    }

    /**
     * Fills in chart field definitions (mapping between RDL fields and AmChart fields) into the HTML template.
     * @param htmlTemplate HTML template (as String)
     * @return HTML with chart field definitions
     */
    private String addChartFieldInfo(String htmlTemplate) throws RemoteException {
        List <ChartField> allFields = new LinkedList<>();
        allFields.addAll(executor.getCategoryFields());
        allFields.addAll(executor.getSeriesFields());

        // Each field becomes one object-literal entry keyed by field name, for example "agent" :
        // {disp: "Agent", type: "STRING"}. Values are inserted without escaping, so a double quote
        // inside them would break the generated script.
        String template = " \"%s\" : {disp: \"%s\", type: \"%s\"}";
        List<String> convertedFields = new LinkedList<>();
        for (ChartField chartField: allFields) {
            convertedFields.add(String.format(template, chartField.getFieldname(), chartField.getDisplay(), chartField.getType()));
        }
        // Category fields come before series fields. Entries are joined with a comma and an
        // indent, so no trailing comma is produced.
        return htmlTemplate.replace(FIELD_INFO_PLACEHOLDER, String.join(",\n        ", convertedFields));
    }

    /**
     * Read resource as String
     * @param path path to resource
     * @return resource content as String
     * @throws IOException if read was not successful
     */
    private static String readResource(String path) throws IOException {
        try (InputStream is = AmChartExporter.class
                .getResourceAsStream(path);
             Scanner s = new Scanner(is)) {
            // The "\A" delimiter (start of input) makes next() return the entire resource in a
            // single token. An empty resource makes next() throw.
            s.useDelimiter("\\A");
            return s.next();
        }
    }
}
