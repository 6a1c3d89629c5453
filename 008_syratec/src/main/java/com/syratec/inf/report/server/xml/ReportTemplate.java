/*
 * Builds a report-definition XML document for the Pentaho classic reporting engine from a report
 * definition and the field definitions of its data storage. The constructor picks a style and
 * calls the abstract createReportSkeleton, which subclasses fill using addColumns, adjustGroups,
 * the header and footer adjusters, distributeColumns and adjustPageFormat. createDoc then turns
 * the built Report model into a DOM document, and writeXML serializes it to text. Layout
 * coordinates are strings holding either absolute points or percentages, and add, sub and compare
 * only combine two of the same kind. Fields shared between steps are pivotDataName, which
 * getPivotName sets and createPivotHeader reads, and currentStorage, which addColumns sets before
 * the percentage cases of getNewItem and the total builders use it.
 */
package com.syratec.inf.report.server.xml;

import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.pentahofunction.CountDistinctFunction;
import com.syratec.inf.report.pentahofunction.DateTimeDisplayFunction;
import com.syratec.inf.report.pentahofunction.DayOfWeekDisplayFunction;
import com.syratec.inf.report.pentahofunction.DistinctSumAvgFunction;
import com.syratec.inf.report.pentahofunction.DistinctSumCountFunction;
import com.syratec.inf.report.pentahofunction.DistinctSumFunction;
import com.syratec.inf.report.pentahofunction.EntityAvgFunction;
import com.syratec.inf.report.pentahofunction.EntityCountDistinctFunction;
import com.syratec.inf.report.pentahofunction.EntityCountFunction;
import com.syratec.inf.report.pentahofunction.FormulaFunction;
import com.syratec.inf.report.pentahofunction.HourOfDayDisplayFunction;
import com.syratec.inf.report.pentahofunction.ItemAvgFunction;
import com.syratec.inf.report.pentahofunction.ItemCountFunction;
import com.syratec.inf.report.pentahofunction.ItemPercentageFunction;
import com.syratec.inf.report.pentahofunction.MonthDisplayFunction;
import com.syratec.inf.report.pentahofunction.RecordingDisplayFunction;
import com.syratec.inf.report.pentahofunction.RowBandingFunction;
import com.syratec.inf.report.pentahofunction.TimeDisplayFunction;
import com.syratec.inf.report.pentahofunction.TimeIntervalDisplayFunction;
import com.syratec.inf.report.pentahofunction.TranscriptDisplayFunction;
import com.syratec.inf.report.pentahofunction.WeightedAvgFunction;
import com.syratec.inf.report.server.GroupInfo;
import com.syratec.inf.report.server.PivotRepDataStorageImpl;
import com.syratec.inf.report.server.RepDataStorage;
import com.syratec.inf.report.server.RepFieldDefForCRMType;
import com.syratec.inf.report.server.RepFieldDefUtil;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportDataSourceBase;
import com.syratec.inf.report.server.ReportExecutionContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.inf.report.server.TableModelWrapper;
import com.syratec.inf.report.server.layout.DefaultSizeCalculator;
import com.syratec.inf.report.server.layout.SizeCalculator;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jboss.logging.Logger;
import org.pentaho.reporting.engine.classic.core.function.ItemMaxFunction;
import org.pentaho.reporting.engine.classic.core.function.ItemMinFunction;
import org.pentaho.reporting.engine.classic.core.function.TotalGroupSumFunction;
import org.pentaho.reporting.engine.classic.core.util.PageSize;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Subclasses provide createReportSkeleton, which runs at the end of this constructor, so any
 * subclass field set by its own initializers or constructor still holds its default value while
 * the skeleton is built.
 */
public abstract class ReportTemplate {

	/**
	 * Text shown for null values in message fields and total cells, and for a column-relation
	 * grand total whose divisor sums to zero.
	 */
	public static final String NULL_STRING_VALUE = "-";
	/**
	 * TRUE_STRING and FALSE_STRING are passed as the isExportedFlag property of the recording and
	 * transcript display functions.
	 */
	public static final String TRUE_STRING = "TRUE";
	public static final String FALSE_STRING = "FALSE";
	/**
	 * Left and right padding, in points, set on every data item and on each subtotal cell.
	 */
	public static final int padding = 4;

	/**
	 * Duration pattern with milliseconds, used when the field needs no rounding and is not a
	 * RepFieldDefForCRMType.
	 */
	public static final String DURATION_MS = "hh:mm:ss.SSS";

	/**
	 * Decimal pattern forced on averages of fields whose plain type is not DURATION, so averages
	 * show at most two decimals.
	 */
	public static final String AVG_DOUBLE_FORMAT = "0.##";

	private static final Logger log = Logger.getLogger(ReportTemplate.class);
        
        public static final String PIVOT_TOTAL_NAME = "TOTAL";
        
        /**
         * Suffix that getRecordCounterField puts in place of the last "_" part of a pivot field
         * name to reach its total column, e.g. "calls_north" becomes "calls_total".
         */
        public static final String TOTAL_FIELD_NAME_SUFFIX = "_total";

	/**
	 * Current page size; setPageFormat and rotatePage replace it, and calculateFreeSpace measures
	 * against its width.
	 */
	PageSize pageFormat = PageSize.LETTER;
	String pageFormatName = "LETTER";
	/**
	 * Margin in points on each side; calculateFreeSpace subtracts it twice.
	 */
	double marginSize = 24;
	/**
	 * Display name of the pivot field, taken from the first pivoted column in getPivotName; null
	 * means the report has no pivot, which makes adjustGroupHeader use the plain header layout.
	 */
	String pivotDataName;

	/**
	 * Built once by the constructor through createReportSkeleton; every layout method edits this
	 * model in place.
	 */
	final Report report;
	final ReportFormats reportFormat;
	final ReportDefinitionValue def;
	final ReportContext context;
	protected final boolean isExportRequired;
	protected final Map<ReportDefinitionValue, ReportExecutionContext> reportInfos;

	/**
	 * Height, in points, of the column-name labels in the group header.
	 */
	static final String columnNameHeight = "16";
	/**
	 * Each total function of a column takes one footer row this many points high, so rows sit at y
	 * 0, 12, 24 and so on.
	 */
	static final int totalRowFunctionHeight = 12;

	static final Integer yFooter = 0;
	/**
	 * Name of the outermost, field-less group that createGroups always adds; its header carries
	 * the column names and pivot labels.
	 */
	static final String noSubMatrixGroupName = "NoFields";
	
	/**
	 * Header rows, top to bottom: pivot name at y 0, column names at y 15 without a pivot, pivot
	 * values at y 30, column names at y 40 with a pivot. yHeaderBottom works out as 40 + (16 + 2)
	 * = 58.
	 */
	static final String xHeaderPivotDataName = "15";
	static final String yHeaderPivotDataName = "0";
	static final String yHeaderNoPivotColumnNames = "15";
	static final String yHeaderPivotValues = "30";
	static final String yHeaderPivotColumnNames = "40";
	static final String yHeaderBottom = add(yHeaderPivotColumnNames, add(columnNameHeight, "2"));

	/**
	 * Used as the y of data items and also as the x "0" of a leftmost element.
	 */
	static final String yItems = "0";
	static final String itemsVerticalAlignment = "middle";

	private static final String pivotGridStroke = "solid";
	private static final String pivotGridWeight = "0.5";

	/**
	 * Passed to labels and fields as their dynamic-height flag; the constructor sets it to true.
	 */
	boolean dynamicFieldsHeight = false;
	/**
	 * One Line instance shared by the report footer and every styled group header.
	 */
	Line whiteLine = null;

	protected ReportStyle reportStyle;

	// standard page formats tried in turn when the report does not fit the page
	PageSize[] pageFormats = {PageSize.B5, PageSize.EXECUTIVE, PageSize.DOUBLEPOSTCARD, PageSize.ISOB5_EXTRA,
			PageSize.PAPER8X10, PageSize.LETTER, PageSize.LETTER_PLUS, PageSize.LETTER_SMALL, PageSize.A4,
			PageSize.A4_PLUS, PageSize.A4_SMALL, PageSize.FOLIO, PageSize.QUARTO, PageSize.ENVKAKU3,
			PageSize.FANFOLDGERMAN, PageSize.FANFOLDGERMANLEGAL, PageSize.LEGAL, PageSize.ENVINVITE, PageSize.SUPERA,
			PageSize.PAPER9X11, PageSize.PAPER9X12, PageSize.C4, PageSize.A4_EXTRA, PageSize.ENVKAKU2,
			PageSize.LEGAL_EXTRA, PageSize.LETTER_EXTRA, PageSize.ENVISOB4, PageSize.ISOB4, PageSize.PAPER10X11,
			PageSize.PAPER10X13, PageSize.PAPER10X14, PageSize.B4, PageSize.PAPER11X17, PageSize.A3, PageSize.ARCHB,
			PageSize.PAPER12X11, PageSize.SUPERB, PageSize.A3_EXTRA, PageSize.ENVC3, PageSize.ENVPRC10, PageSize.ISOB3,
			PageSize.B3, PageSize.FANFOLDUS, PageSize.PAPER15X11, PageSize.A2, PageSize.ANSIC, PageSize.LEDGER,
			PageSize.ARCHC, PageSize.ENVC2, PageSize.ISOB2, PageSize.B2, PageSize.ANSID, PageSize.A1, PageSize.ARCHD,
			PageSize.ENVC1, PageSize.ISOB1, PageSize.B1, PageSize.A0, PageSize.ANSIE, PageSize.ARCHE, PageSize.ENVC0,
			PageSize.ISOB0, PageSize.B0};

	/**
	 * Name prefixes that mark header labels as pivot-value labels or as empty placeholders under
	 * non-pivot columns; createPivotHeader tells items apart by them.
	 */
	static final String PIVOT_LABEL_STR = "_Pivot_For_";
	static final String NO_PIVOT_LABEL_STR = "_No_Pivot_";

	/**
	 * Order matters here: the style must exist before whiteLine takes its color, and both must
	 * exist before createReportSkeleton, which reads them.
	 */
	public ReportTemplate(ReportFormats reportFormat, ReportDefinitionValue def
			, Collection<ReportCriteria> reportCriterias, ReportContext context
			, boolean isExportRequired, Map<ReportDefinitionValue, ReportExecutionContext> reportInfo) throws ReportException {
		this.reportFormat = reportFormat;
		this.def = def;
		this.context = context;
		this.isExportRequired = isExportRequired;
		this.reportInfos = reportInfo;

		// Without a context the default ReportStyle.create() style is used.
		if (context == null)
			reportStyle = ReportStyle.create();
		else
			reportStyle = context.getReportStyle();

		this.dynamicFieldsHeight = true;
		whiteLine = new Line("groupHeaderLine", "0%", "0%", "100%", "0%", "solid", "1", reportStyle.getItemsLine1Color());
		report = createReportSkeleton();
	}

        String getPageFormatName() {
		return pageFormatName;
	}
	/**
	 * Writes the DOM with indentation and UTF-8 encoding; both callers pass a StringWriter, so the
	 * returned toString() is the XML text itself.
	 */
	public String writeXML(Document doc, Writer out) throws TransformerException {
		if (log.isDebugEnabled()) log.debug("writeXML invoked");
		DOMSource domSource = new DOMSource(doc);
		TransformerFactory tf = TransformerFactory.newInstance();
                // Turns on the JAXP secure-processing feature for the transformer before it is
                // created.
                tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Transformer serializer = tf.newTransformer();
		
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		serializer.setOutputProperty(OutputKeys.METHOD, "xml");
		serializer.setOutputProperty(OutputKeys.MEDIA_TYPE,"text/xml");
		serializer.transform(domSource, new StreamResult(out));
		if (log.isDebugEnabled()) log.debug("writeXML completed");
		return out.toString();
	}

	/**
	 * Builds the document and wraps its XML in a SAX InputSource; any parser, transformer or
	 * runtime error is logged and null is returned.
	 */
	public InputSource toInputSource() {
		if (log.isDebugEnabled()) log.debug("toInputSource invoked");
		InputSource result = null;
		try {
			result = new InputSource(new StringReader(writeXML(createDoc(), new StringWriter())));
		} catch (ParserConfigurationException | TransformerException e) {
			log.error("Exception occured during convering DOM to SAX inputSource: " + e);
		} catch (RuntimeException e) {
			log.error("RuntimeException: " + e);
		}
		if (log.isDebugEnabled()) log.debug("toInputSource completed");
		return result;
	}

	/**
	 * Same path as toInputSource but returns the XML string, or "" when building or serializing
	 * fails.
	 */
	public String getTemplateXml() {
		if (log.isDebugEnabled()) log.debug("toBytes invoked");
		try {
			return writeXML(createDoc(), new StringWriter());
		} catch (ParserConfigurationException | TransformerException e) {
			log.error("Exception occured during convering DOM to SAX inputSource: " + e);
		} catch (RuntimeException e) {
			log.error("RuntimeException: " + e);
		}
		return "";
	}

	/**
	 * The whole template comes from report.createElement, which produces the root element for the
	 * new document.
	 */
	public Document createDoc() throws ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(report.createElement(doc));
		return doc;
	}

	/**
	 * Width below height counts as portrait; a square page counts as landscape.
	 */
	public String getOrientation() {
		return (pageFormat.getWidth() < pageFormat.getHeight()) ? "portrait" : "landscape";
	}

	/**
	 * Swaps width and height, e.g. a 612 x 792 point Letter page becomes 792 x 612, after clearing
	 * the report's named format and orientation so that only the dimensions written by
	 * setPageFormat remain.
	 */
	public void rotatePage() {
		report.setPageFormat(null);
		report.setOrientation(null);
		pageFormat = new PageSize(pageFormat.getHeight(), pageFormat.getWidth());
		setPageFormat(pageFormat);
	}

	public abstract Report createReportSkeleton() throws ReportException;

	public double getMarginSize() {
		return marginSize;
	}

	public void setMarginSize(double marginSize) {
		this.marginSize = marginSize;
	}

	public PageSize getPageFormat() {
		return pageFormat;
	}

	/**
	 * Stores the new size and writes its width and height into the report as whole points, with
	 * the fractional part truncated.
	 */
	public void setPageFormat(PageSize pageFormat) {
		this.pageFormat = pageFormat;
		report.setPageFormat(null);
		report.setWidth(Double.valueOf(pageFormat.getWidth()).intValue());
		report.setHeight(Double.valueOf(pageFormat.getHeight()).intValue());
		if (log.isTraceEnabled()) log.trace("new page format has been set, w=" + pageFormat.getWidth() + ", h=" + pageFormat.getHeight());
	}

	public Report report() {
		return report;
	}

	/**
	 * Grows the page until getFreeSpace is no longer negative. Each pass first rotates the current
	 * page; if it still overflows, the next entry of pageFormats is set and checked upright, and
	 * the next pass checks it rotated. When the list runs out, a custom page is made: width =
	 * current width + overflow, and height keeps the rotated Letter height-to-width ratio, e.g.
	 * 100 points short on a 2384-wide page gives width 2484.
	 */
	void adjustPageFormat(ReportExecutionContext reportInfo) {
		double freeSpace = getFreeSpace(reportInfo);
		if (log.isTraceEnabled()) log.trace("Free space: " + freeSpace);
		int pageFormat = 0;
		while (freeSpace < 0) {
			log.trace("No free space on the page, trying to rotate it");
			rotatePage();
			freeSpace = getFreeSpace(reportInfo);
			if (log.isTraceEnabled()) log.trace("Free space after rotation: " + freeSpace);
			if (freeSpace < 0) {
				if (pageFormat == pageFormats.length) {
					log.trace("No ability to fit report into one of standard page formats");
					int width = (int) (-freeSpace) + Double.valueOf(getPageFormat().getWidth()).intValue();
					int height = (int) ((1.0 * PageSize.LETTER_ROTATED.getHeight()
							/ PageSize.LETTER_ROTATED.getWidth()) * width);
					setPageFormat(new PageSize(width, height));
					return;
				}
				setPageFormat(pageFormats[pageFormat++]);
				freeSpace = getFreeSpace(reportInfo);
			} else return;
		}
	}
	
	/**
	 * Levels 1 to 3 index the style's group font array directly, so that array needs at least four
	 * entries; level 0 and levels deeper than 3 all share entry 0.
	 */
	Font getFont(int level) {
		switch (level) {
		case 1:
		case 2:
		case 3:
			return reportStyle.getGroupFont()[level];
		default:
			return reportStyle.getGroupFont()[0];
		}
	}

	/**
	 * Removes the given placeholder label, then finds the first remaining item with the same x and
	 * width (the column-name label of that column). That label moves up to y 15 and is centered
	 * vertically, so it fills both header rows. If nothing matches, the placeholder is still
	 * removed.
	 */
	private void mergeCellsVertically(final Band band, BandItem bandItem) throws ArithmeticException {
		band.getBandItems().remove(bandItem);
		for (BandItem item : band.getBandItems()) {
			if (item.getX().equals(bandItem.getX()) && item.getWidth().equals(bandItem.getWidth())) {
				if (log.isTraceEnabled()) log.trace("Merge cells: " + item.getName() + " and "
						+ bandItem.getName());
				item.setY(yHeaderNoPivotColumnNames);
				item.setVerticalAlignment("middle");
				return;
			}
		}
	}

	/**
	 * Draws a vertical grid line at the left x of each item in the band and one more at 100% as
	 * the right border.
	 */
	protected void adjustItems(final Band itemsBand) {
		for (BandItem item : itemsBand.getBandItems()) {
			itemsBand.addBandItem(new Line("itemsVerticalLine", item.getX(), "0%",
					item.getX(), "100%", pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
		}
                itemsBand.addBandItem(new Line("itemsVerticalLine", "100%", "0%",
                        "100%", "100%", pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
	}

	/**
	 * Lays out the pivot header in one pass over the header items. Items at y 0 are styled as
	 * non-pivot headers. A pivot label with the same name as the previous one is removed and its
	 * width added to that label, with a short line at the inner column boundary, so adjacent
	 * columns of one pivot value share one label. A new pivot value keeps its label and gets a
	 * tall line. Placeholder labels of non-pivot columns are merged into their column names. Then
	 * the pivot name label, frame lines and background rectangles are added.
	 */
	void createPivotHeader(final GroupHeader header) {
		Label pivotHeader = null;
		int pivotNameHeight = 15; 
		Label pivotNameLabel = new Label(pivotDataName, "groupHeaderPivotDataName", null, yHeaderPivotDataName
				, null, String.valueOf(pivotNameHeight), "center", "middle", reportStyle.getPivotNameFont(), dynamicFieldsHeight);
		pivotNameLabel.setColor(reportStyle.getPivotNameFontColors());
		BandItem removed = null;
		int pivotDataNameLabelWidth = 0;
		for (int i = 0; i < header.getBandItems().size(); i++) {
			BandItem item = header.getBandItems().get(i);
			// Column-name labels only sit at y 0 after mergeCellsVertically has moved them, so
			// these are the already merged non-pivot columns.
			if (item.getY().equals(yHeaderPivotDataName)) {//not merged cell or total column, not a pivot column value
				item.setFont(reportStyle.getNoSubPivotHeaderLabelFont());
				item.setColor(reportStyle.getNoSubPivotHeaderFontColors());
			} else if (item.getName().startsWith(PIVOT_LABEL_STR)) {
				if (pivotHeader != null && item.getName().equals(pivotHeader.getName())) {// merged cells
					// Stepping i back keeps the loop from skipping the item that slides into the
					// removed slot.
					removed = header.getBandItems().remove(i--);
					pivotHeader.setWidth(add(removed.getWidth(), pivotHeader.getWidth()));
					header.addBandItem(new Line("pivotSmallVerticalLine", item.getX(), yHeaderPivotColumnNames
							, item.getX(), yHeaderBottom, pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
				} else {// not merged cell, pivot value label
					pivotHeader = (Label) item;
					pivotHeader.setFont(reportStyle.getPivotDataNameLabelFont());
					pivotHeader.setColor(reportStyle.getPivotDataNameFontColors());
					// Integer.valueOf needs an absolute width here; a percentage width would raise
					// NumberFormatException.
					pivotDataNameLabelWidth += Integer.valueOf(pivotHeader.getWidth());
					header.addBandItem(new Line("pivotBigVerticalLine", item.getX(), yHeaderPivotValues
							, item.getX(), yHeaderBottom,
							pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
				}
				// The pivot name starts at the x of the first pivot-value column.
				if (pivotNameLabel.getX() == null) {
					pivotNameLabel.setX(item.getX());
				}
			} else if (item.getName().startsWith(NO_PIVOT_LABEL_STR)) {//not pivot column value, it is column name
				mergeCellsVertically(header, item);
				header.addBandItem(new Line("headerVerticalLine", item.getX(), yHeaderPivotDataName
						, item.getX(), yHeaderBottom, pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
				// mergeCellsVertically removed the current item and the new line went to the end
				// of the list, so the index steps back to reach the item that moved into this
				// slot.
				i--;
			}
		}
		// Without merges the pivot name spans the summed label widths; otherwise it runs from its
		// x to the right edge of the last removed label, e.g. x 100 with the last removed label at
		// x 300 and width 100 gives width 300.
		if (removed == null) {
			pivotNameLabel.setWidth(pivotDataNameLabelWidth);
		} else {
			pivotNameLabel.setWidth(add(add(removed.getX(), removed.getWidth())
					, "-" + pivotNameLabel.getX()));
		}
		header.addBandItem(new Line("pivotHorizontalLine1", pivotNameLabel.getX(), yHeaderPivotValues
				, add(pivotNameLabel.getX(), pivotNameLabel.getWidth()), yHeaderPivotValues, pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
		header.addBandItem(new Line("pivotHorizontalLine2", pivotNameLabel.getX(), yHeaderPivotColumnNames
				, add(pivotNameLabel.getX(), pivotNameLabel.getWidth()), yHeaderPivotColumnNames,
				pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
		header.addBandItem(new Line("pivotLeftVerticalLine1", pivotNameLabel.getX(), yHeaderPivotDataName
				, pivotNameLabel.getX(), yHeaderBottom, pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
		header.addBandItem(new Line("pivotRightVerticalLine", "100%", yHeaderPivotDataName
				, "100%", yHeaderBottom, pivotGridStroke, pivotGridWeight, reportStyle.getPivotGridColor()));
		Rectangle rectPivotName = new Rectangle("pivotName", pivotNameLabel.getX(), pivotNameLabel.getY(), pivotNameLabel.getWidth(), String.valueOf(pivotNameHeight),
				reportStyle.getPivotNameBackgroundColors());
		Rectangle rectPivotData = new Rectangle("pivotData", pivotNameLabel.getX(), yHeaderPivotValues, pivotNameLabel.getWidth(), "10", reportStyle.getPivotDataNameBackgroundColors());
		// When the first group is the field-less outer group, the area left of the pivot columns
		// is shaded with the no-sub-pivot background.
		if (report.getGroups().getGroupList().get(0).getName().equals(noSubMatrixGroupName)) { // no sub matrix groups
			Rectangle rectNoSubPivot = new Rectangle("noSubPivot", "0%", "0%", pivotNameLabel.getX(), "100%",
					reportStyle.getNoSubPivotHeaderBackgroundColors());
			header.addBandItem(rectNoSubPivot);
		}
		header.addBandItem(rectPivotData);
		header.addBandItem(rectPivotName);
		header.addBandItem(pivotNameLabel);
		// If the pivot columns do not start at the left edge, the data rows get a background
		// rectangle as wide as the non-pivot columns.
		if (!pivotNameLabel.getX().equals(yItems)) {
			Rectangle rectNoSubMatrix = new Rectangle("noSubMatrixItems", null, null, pivotNameLabel.getX(), "100%",
					reportStyle.getItems0Color());

			report.getItems().addBandItem(rectNoSubMatrix);
		}
	}

	/**
	 * Chooses between the pivot layout and the plain layout. Without a pivot, column names move
	 * from y 40 up to y 15, the empty pivot-value placeholders at y 30 are removed, the header
	 * shrinks to 25 points and grid lines are added.
	 */
	void adjustGroupHeader(final GroupHeader header) throws ArithmeticException {
		log.trace("Entering adjustGroupHeader...");

		if (header == null) {
			return;
		}

		if (pivotDataName != null) {
			createPivotHeader(header);
		} else {
			log.trace("No pivot");
			for (int i = 0; i < header.getBandItems().size(); i++) {
				BandItem item = header.getBandItems().get(i);
				if (item.getY().equals(String.valueOf(yHeaderPivotColumnNames))) {
					item.setY(yHeaderNoPivotColumnNames);
				}
				// An item moved to y 15 just above no longer matches y 30, so real column names
				// are never removed by this check.
				if (item.getY().equals(yHeaderPivotValues)) {
					if (log.isTraceEnabled()) log.trace("Remove item: " + item.getName());
					// Stepping i back keeps the next item from being skipped after the removal.
					header.getBandItems().remove(i--);
				}
			}
			header.setHeight(25);
			adjustItems(header);
		}
	}

	/**
	 * Column-name label in the pivot column-name row (y 40), as wide as the field's preferred
	 * width.
	 */
	Label getColumnName(RepFieldDefImpl field) {
		Label lbl = new Label(field.getDisplay(), "groupHeaderColumnNameLabel", null, yHeaderPivotColumnNames
				, "" + field.getPrefferedWidth(), columnNameHeight, "left", "middle",
				reportStyle.getColumnHeaderFont(), dynamicFieldsHeight);
		lbl.setColor(reportStyle.getColumnHeaderFontColor());
		return lbl;
	}

	/**
	 * Creates the label for the pivot-value row (y 30). A non-pivot field gets empty text and the
	 * placeholder name; a pivoted field shows its pivot value and is named after it, so adjacent
	 * columns with the same value get equal names and createPivotHeader merges them.
	 */
	Label getPivotName(RepFieldDefImpl field) {
		Label label = new Label("", NO_PIVOT_LABEL_STR, null, yHeaderPivotValues, "" + field.getPrefferedWidth(),
				reportStyle.getPivotNameFontSize(), "center", "middle", reportStyle.getPivotNameFont(),
				null);
		label.setColor(reportStyle.getColumnHeaderFontColor());
		
		if (field.getPivotFieldDef() != null) {
			// Time-interval pivot values are numeric strings formatted with the report's interval,
			// except the localized NONE and TOTAL buckets, which are shown by the localizer.
			if (field.getPivotFieldDef().getType().equals(RepFieldType.TIME_INTERVAL) && !field.getPivotGroupValue()
					.equals(context.getLocalizer().getValue(ReportKeys.NONE)) && !field.getPivotGroupValue()
							.equals(context.getLocalizer().getValue(ReportKeys.TOTAL))) {
				label.setElementText(ReportUtil.formatTimeInterval(
						Long.valueOf(field.getPivotGroupValue().toString()), def.getTimeInterval()));
			} else {
				label.setElementText(context.getLocalizer().getPivotGroupValue(field,
						context.getLocalizer().getValue(ReportKeys.NONE)));
			}
			label.setName(PIVOT_LABEL_STR + field.getPivotGroupValue());
			
                        // Only the first pivoted column sets the pivot name; later ones leave it
                        // unchanged.
                        if (null == pivotDataName) {
                                pivotDataName = field.getPivotFieldDef().getDisplay();
                        }
		}

		return label;
	}

	/**
	 * Places a new item on its y row. Without a width the item is added and every item in the
	 * band, whatever its row, is re-laid out at an equal percentage width based on the count on
	 * the new item's row: with 4 items each gets 25% at x 0%, 25%, 50%, 75%. With a width the item
	 * is placed right after the rightmost item on its row, or at x 0 when the row is empty. Null
	 * items are ignored.
	 */
	protected void addBandItem(BandItem newItem, final Band band) throws ArithmeticException {
		if (newItem == null) {
			return;
		}
		if (newItem.getWidth() == null) {
			band.addBandItem(newItem);
			double newColumnWidth = 100.0 / getNumberOfItems(band, newItem.getY());
			double x = 0.0;
			for (BandItem item : band.getBandItems()) {
				item.setX(x + "%");
				item.setWidth(newColumnWidth + "%");
				x += newColumnWidth;
			}
		} else {
			BandItem mostRight = getMostRightItem(band, newItem.getY());

			if (mostRight == null) {
				newItem.setX(yItems);
			} else {
				newItem.setX(add(mostRight.getX(), mostRight.getWidth()));
			}
			band.addBandItem(newItem);
		}
		if (log.isTraceEnabled()) log.trace("added new item,x=" + newItem.getX() + ", y=" + newItem.getY() + " to band=" + band
				.getName());
	}

	/**
	 * Adds two coordinates of the same kind. Exactly one '%' sign between them makes the product
	 * of the indexOf results negative and raises ArithmeticException. Each side is truncated to an
	 * int before adding, e.g. "33.3%" + "33.3%" gives "66%" and "100" + "-40" gives "60". The
	 * result is a percentage only when left is one.
	 */
	static String add(final String left, final String right) throws ArithmeticException {
		if (left.indexOf('%') * right.indexOf('%') < 0) {
			throw new ArithmeticException("Unable to add absolute and relative coordinates, left=: " + left
					+ ", right=" + right);
		}
		// The '%' becomes a space, which Double.parseDouble accepts because it trims surrounding
		// whitespace.
		String retvalue = String.valueOf((int) Double.parseDouble(left.replace('%', ' '))
				+ (int) Double.parseDouble(right.replace('%', ' ')));

		if (left.indexOf('%') == -1) {
			return retvalue;
		} else {
			return retvalue + '%';
		}
	}

	/**
	 * Negates by prefixing "-", so right must not itself start with a minus sign.
	 */
	static String sub(String left, String right) throws ArithmeticException {
		return add(left, "-" + right);
	}

	/**
	 * Returns the item with the largest x on row y, keeping the earlier item on ties, or null when
	 * the row is empty.
	 */
	BandItem getMostRightItem(final Band band, final String y) throws ArithmeticException {
		BandItem mostRightItem = null;
		List<BandItem> yItems = getBandItems(band, y);
		for (BandItem item : yItems) {
			if (mostRightItem == null) {
				mostRightItem = item;
			} else if (compare(item.getX(), mostRightItem.getX()) > 0) {
				mostRightItem = item;
			}
		}
		return mostRightItem;
	}

	/**
	 * Positive when left lies to the right of right; mixing an absolute and a relative coordinate
	 * raises ArithmeticException.
	 */
	double compare(String left, String right) throws ArithmeticException {
		if (left.indexOf('%') * right.indexOf('%') < 0) {
			throw new ArithmeticException("Unable to compare absolute and relative " + "coordinates, left=: " + left
					+ ", right=" + right);
		}
		return Double.valueOf(left.replace('%', ' ')) - Double.valueOf(right.replace('%', ' '));
	}

	int getNumberOfItems(final Band band, final String y) {
		return getBandItems(band, y).size();
	}

	/**
	 * Rows are matched by exact string equality, so "0" and "0%" are different rows, and items
	 * with a null y never match.
	 */
	List<BandItem> getBandItems(final Band band, final String y) {
		List<BandItem> result = new ArrayList<>();
		for (BandItem item : band.getBandItems()) {
			if (y.equals(item.getY())) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * If any item on the row has a percentage width, all widths are summed as percentages and the
	 * result is 100% minus the total. Otherwise it is page width minus widths minus both margins,
	 * e.g. 612 - (200 + 150) - 48 = 214 on Letter. A negative result means the row does not fit.
	 */
	String calculateFreeSpace(Band band, String y) {
		double totalWidth = 0;
		boolean relativeCoordinatesUsed = false;
		List<BandItem> yItems = getBandItems(band, y);
		for (BandItem item : yItems) {
			String width = item.getWidth();
			if (width.indexOf('%') != -1) {
				width = width.replace('%', ' ');
				relativeCoordinatesUsed = true;
			}
			totalWidth += Double.valueOf(width);
		}
		String freeSpace;
		if (relativeCoordinatesUsed) {
			freeSpace = String.valueOf(100.0 - totalWidth) + '%';
		} else {
			freeSpace = String.valueOf(getPageFormat().getWidth() - totalWidth - getMarginSize() * 2.0);
		}
		return freeSpace;
	}

	/**
	 * For each group with fields, measures a worst-case caption (display name or date format, the
	 * field's longest value, the items word and " 99999999 ") in that level's font and keeps the
	 * smallest resulting free space. Returns Double.MAX_VALUE when no group has fields; groups
	 * whose field cannot be found are skipped. level also counts field-less groups, so fonts line
	 * up with the levels used in createGroups.
	 */
	protected Double getFreeSpaceForGroup(ReportExecutionContext reportInfo) {
		int level = 0;
		Double freeSpace = Double.MAX_VALUE;
		if (report.getGroups() != null) {
			for (Group group : report.getGroups().getGroupList()) {
				String groupField = null;
				level++;
				if (group.getFields().isEmpty()) {
					continue;
				}
				groupField = group.getFields().get(group.getFields().size() - 1).getFieldName();
				try {
					RepFieldDefImpl field = reportInfo.getStorage().findFieldByName(groupField);
					String maxGroupLabel = ReportUtil.coalesce(Function.newInstance(getDisplayFunction(field,
							group, report.getFunctions(), field.getName(), TotalRowFunction.NO_FUNCTION)).getName()
							, (groupField + getMessageFieldFormat(field))) + field.getFieldMaxString() + reportInfo
									.getReportItemsName() + " 99999999 ";
					SizeCalculator calc = new DefaultSizeCalculator(getFont(level), false);
					MessageField groupNameString = new MessageField("TableTitleValue", "0%", "0", String.valueOf(
							TableModelWrapper.getStringWidth(calc, maxGroupLabel))
							, "100%", "left", null, getFont(level), null, "");
					Band tempBand = new Items();
					tempBand.addBandItem(groupNameString);
					freeSpace = Math.min(freeSpace, Double.valueOf(calculateFreeSpace(tempBand, yItems).replace('%'
							, ' ')));
				} catch (SQLException e) {
					if (log.isDebugEnabled()) log.debug("Grouping field not found: " + groupField);
				}
			}
		}
		return freeSpace;
	}

	/**
	 * The tighter of the group-caption check and the data row; adjustPageFormat grows the page
	 * while this is negative.
	 */
	protected Double getFreeSpace(ReportExecutionContext reportInfo) {
		return Math.min(getFreeSpaceForGroup(reportInfo), Double.valueOf(calculateFreeSpace(report.getItems(), yItems)
				.replace('%', ' ')));
	}

	/**
	 * Shares a row's free space among its items: each gets the integer share and the rightmost
	 * gets the remainder. E.g. 214 points over 3 items adds 71 to each and 1 more to the last; 10%
	 * over 3 items adds 3% each and 1% more to the last. x positions are rebuilt left to right
	 * from the first item's x. A row that overflows or is empty is left unchanged.
	 */
	protected void distributeBandItems(final Band band, final String y) throws ArithmeticException {
		if (band == null) {
			return;
		}
		String freeSpace = calculateFreeSpace(band, y);
		int freeSpaceValue = (int) Double.parseDouble(freeSpace.replace('%', ' '));
		if (log.isTraceEnabled()) log.trace("Distribute band=" + band.getName() + ", on level=" + y + ", free space=" + freeSpace);
		if (freeSpaceValue < 0) {
			return; // there is no free space
		}
		int numberOfItems = getNumberOfItems(band, y);
		if (numberOfItems == 0) {
			if (log.isTraceEnabled()) log.trace("No items on level=" + y);
			return; // no items
		}

		String increaseValue = String.valueOf(freeSpaceValue / numberOfItems)
				+ (freeSpace.indexOf('%') == -1 ? "" : "%");
		if (log.isTraceEnabled()) log.trace("increasing cell on " + increaseValue);
		List<BandItem> yItems = getBandItems(band, y);
		String x = getFirstX(yItems);
		for (BandItem item : yItems) {
			item.setX(x);
			item.setWidth(add(item.getWidth(), increaseValue));
			x = add(x, item.getWidth());
		}

		BandItem lastItem = getMostRightItem(band, y);
		int lastItemIncrementValue = freeSpaceValue - (freeSpaceValue / numberOfItems) * numberOfItems;
		String lastItemIncrement = String.valueOf(lastItemIncrementValue)
				+ (freeSpace.indexOf('%') == -1 ? "" : "%");
		if (log.isTraceEnabled()) log.trace("increasing last item on " + lastItemIncrement);
		lastItem.setWidth(add(lastItem.getWidth(), lastItemIncrement));
	}

	/**
	 * Returns the start x for re-layout: a missing x becomes "0", and "%" is added when widths are
	 * relative so that add() does not see mixed kinds.
	 */
	private String getFirstX(List<BandItem> bandItems) {
		if (bandItems == null || bandItems.size() == 0) {
			return null;
		}
		String x = bandItems.get(0).getX();
		if (x == null) {
			x = yItems;
		}
		if ((bandItems.get(0).getWidth().indexOf('%') != -1) && (x.indexOf('%') == -1)) {
			x = x + '%';
		}
		return x;
	}

	/**
	 * PDF rows get 3 extra points above the items font size; other formats use the font size.
	 */
	String getItemsStringHeight() {
		if (reportFormat == ReportFormats.PDF)
			return String.valueOf(reportStyle.getItemsFont().getSize() + 3);
		else
			return String.valueOf(reportStyle.getItemsFont().getSize());
	}

	/**
	 * Maps the field type to a band element. Plain numeric, date and string types bind straight to
	 * the column alias. Types needing conversion for display (hour, duration, interval, time,
	 * weekday, month, percentages, recording, transcript) bind to a named Pentaho function, which
	 * is added to the report's functions and reads the alias. The names come from the
	 * get...FunctionName helpers, so each field alias gives one function per kind.
	 */
	protected BandItem getNewItem(RepFieldDefImpl field, Report report) throws ReportException {
		BandItem newItem = null;

		if (log.isTraceEnabled()) log.trace("field type=" + field.getType());
		switch (field.getType()) {
		case DOUBLE:
			newItem = new NumberField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight, field
							.getAlias(), context.getLocalizer().getFormat(field), null, null);
			break;
		case HOUR_OF_DAY:
			newItem = new StringField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getTimeFunctionName(field));
			Function funcHour = new Function("com.syratec.inf.report.pentahofunction.HourOfDayDisplayFunction"
					, getTimeFunctionName(field));
			funcHour.addProperty(new Property("timeStamp", field.getAlias()));
			report.getFunctions().addFunction(funcHour);
			break;
		case DURATION:
			newItem = new StringField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getTimeFunctionName(field));
			Function funcTime = new Function(TimeDisplayFunction.class.getName(), getTimeFunctionName(field));
			funcTime.addProperty(new Property("timeStamp", field.getAlias()));
			// Durations are formatted with milliseconds only when no rounding is needed and the
			// field is not a RepFieldDefForCRMType; otherwise the localizer's format applies.
			String format = !field.needToRoundDuration() && !(field instanceof RepFieldDefForCRMType) ? DURATION_MS
					: context.getLocalizer().getFormat(field);
			funcTime.addProperty(new Property("format", format));
			funcTime.addProperty(new Property("needsRounding", String.valueOf(field.needToRoundDuration())));
			report.getFunctions().addFunction(funcTime);
			break;
		case CRM_ID:
		case RECORD_COUNTER:
		case FLAG:
			newItem = new NumberField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null
					, dynamicFieldsHeight, field.getAlias(), context.getLocalizer().getFormat(field), "0", null);
			break;
		case TIME_INTERVAL:
			newItem = new StringField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getTimeIntervalFunctionName(field));
			Function funcTimes = new Function(TimeIntervalDisplayFunction.class.getName()
					, getTimeIntervalFunctionName(field));
			funcTimes.addProperty(new Property("timeStamps", field.getAlias()));
			funcTimes.addProperty(new Property("timeInterval", String.valueOf(def.getTimeIntervalOrderBy(
					"time_interval"))));
			report.getFunctions().addFunction(funcTimes);
			break;
		case PERCENT_OF_GROUP:
			// Reads currentStorage, so addColumns must have set it first. FLAG fields divide by
			// their record counter and other fields by themselves, within the group one level
			// above the deepest group.
			RepFieldDefImpl divisor = getDivisorFieldForPercentsCalculation(field, currentStorage);
			newItem = new NumberField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getPercentageFunctionName(field), context.getLocalizer().getFormat(field), null, null);
			Function funcPercent = new Function(ItemPercentageFunction.class.getName()
					, getPercentageFunctionName(field));
			funcPercent.addProperty(new Property("field", field.getAlias()));
			funcPercent.addProperty(new Property("divisor", divisor.getAlias()));
			funcPercent.addProperty(new Property("group", getUpperGroup(report, getDeepestGroup(report)).getName()));
			report.getFunctions().addFunction(funcPercent);
			break;
		case PERCENT_OF_REPORT:
			divisor = getDivisorFieldForPercentsCalculation(field, currentStorage);
			String formula = null;
			// The report-wide sum is fixed into the formula when the template is built, as
			// "=[alias]/" followed by the sum; a zero sum gives the constant formula "=0".
			if (divisor.getSum() == 0) {
				formula = "=0";
			} else {
				formula = "=[" + field.getAlias() + "]/" + divisor.getSum();
			}
			Function funcPercentCol = new Function(FormulaFunction.class.getName()
					, getColumnPercentageFunctionName(field));
			funcPercentCol.addProperty(new Property("formula", formula));
			report.getFunctions().addFunction(funcPercentCol);
			newItem = new NumberField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getColumnPercentageFunctionName(field), context.getLocalizer().getFormat(field), null, null);
			break;
		case PERCENT:
			newItem = new NumberField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight, field
							.getAlias(), context.getLocalizer().getFormat(field), null, null);
			break;
		case INTEGER:
			newItem = new NumberField(null, null, yItems, String.valueOf(field.getPrefferedWidth())
				, getItemsStringHeight(), field.getType().getAlignment(), itemsVerticalAlignment, null,
				dynamicFieldsHeight, field.getAlias(), context.getLocalizer().getFormat(field), "0", null);
			break;
		case DATE:
		case DATETIME:
		case DATETIME_MS:
		case DATE_HOUR:
		case WEEK:
			newItem = new DateField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, context.getLocalizer().getFormat(field), context.getLocalizer().getExcelDateFormat(field)
					, field.getAlias());
			break;
		case TIME:
			newItem = new StringField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getTimeFunctionName(field));
			Function funcDateTime = new Function(DateTimeDisplayFunction.class.getName(), getTimeFunctionName(field));
			funcDateTime.addProperty(new Property("timeStamp", field.getAlias()));
			funcDateTime.addProperty(new Property("format", context.getLocalizer().getFormat(field)));
			funcDateTime.addProperty(new Property("locale", context.getLocalizer().getLocale().toLanguageTag()));
			report.getFunctions().addFunction(funcDateTime);
			break;
		case DAY_OF_WEEK:
			newItem = new StringField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getDayOfWeekFunctionName(field));
			Function funcDayOfWeek = new Function(DayOfWeekDisplayFunction.class.getName()
					, getDayOfWeekFunctionName(field));
			funcDayOfWeek.addProperty(new Property("dayOfWeek", field.getAlias()));
			funcDayOfWeek.addProperty(new Property("locale", context.getLocalizer().getLocale().toLanguageTag()));
			report.getFunctions().addFunction(funcDayOfWeek);
			break;
		case MONTH_OF_YEAR:
			newItem = new StringField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight
					, getMonthFunctionName(field));
			Function funcMonth = new Function(MonthDisplayFunction.class.getName(), getMonthFunctionName(field));
			funcMonth.addProperty(new Property("month", field.getAlias()));
			funcMonth.addProperty(new Property("format", context.getLocalizer().getFormat(field)));
			funcMonth.addProperty(new Property("locale", context.getLocalizer().getLocale().toLanguageTag()));
			report.getFunctions().addFunction(funcMonth);
			break;
		case RECORDING:
			String stringFieldName = "recordField";
			newItem = new StringField(stringFieldName, null, yItems, "" + field.getPrefferedWidth()
					, getItemsStringHeight(), field.getType().getAlignment(), itemsVerticalAlignment, null
					, dynamicFieldsHeight, getRecordingFunctionName(field));
			// When not exporting, recordings become hyperlinks in the hyperlink color; the
			// function also learns whether the output is an export.
			if (!isExportRequired) {
				newItem.setHref("true");
				newItem.setColor(reportStyle.getHyperlinkFontColor());
			}
			Function funcRecording = new Function(RecordingDisplayFunction.class.getName()
					, getRecordingFunctionName(field));
			funcRecording.addProperty(new Property("recordingValue", field.getAlias()));
			funcRecording.addProperty(new Property("isExportedFlag", (isExportRequired ? TRUE_STRING
					: FALSE_STRING)));
			report.getFunctions().addFunction(funcRecording);
			break;



		case TRANSCRIPT:
			String transcriptFieldName = "transcriptField";
			newItem = new StringField(transcriptFieldName, null, yItems, String.valueOf(field.getPrefferedWidth())
					, getItemsStringHeight(), field.getType().getAlignment(), itemsVerticalAlignment, null
					, dynamicFieldsHeight, getTranscriptFunctionName(field));
			if (!isExportRequired) {
				newItem.setHref("true");
				newItem.setColor(reportStyle.getHyperlinkFontColor());
			}
			Function transcriptFunc = new Function(TranscriptDisplayFunction.class.getName()
					, getTranscriptFunctionName(field));
			transcriptFunc.addProperty(new Property("transcriptValue", field.getAlias()));
			transcriptFunc.addProperty(new Property("isExportedFlag", (isExportRequired ? TRUE_STRING
					: FALSE_STRING)));
			report.getFunctions().addFunction(transcriptFunc);
			break;
		case LONG:
			// Excel output gets a message field with a "#" number pattern, and "-" for nulls,
			// instead of a NumberField.
			if ((reportFormat == ReportFormats.EXCEL) || (reportFormat == ReportFormats.EXCEL_XLSX)) {
				newItem = new MessageField(null, null, yItems, String.valueOf(field.getPrefferedWidth())
						, String.valueOf(getItemsStringHeight()), field.getType().getAlignment(), itemsVerticalAlignment
						, null, dynamicFieldsHeight, "$(" + field.getAlias() + ",number,\"#\") ");
				newItem.setNullString(NULL_STRING_VALUE);
			} else {
				newItem = new NumberField(null, null, yItems, String.valueOf(field.getPrefferedWidth())
						, getItemsStringHeight(), field.getType().getAlignment(), itemsVerticalAlignment, null
						, dynamicFieldsHeight, field.getAlias(), context.getLocalizer().getFormat(field), "0", null);
			}
			break;
		default:
			newItem = new StringField(null, null, yItems, "" + field.getPrefferedWidth(), getItemsStringHeight()
					, field.getType().getAlignment(), itemsVerticalAlignment, null, dynamicFieldsHeight, field
						.getAlias());
		}
		// Every data item gets the same left and right padding, whichever branch created it.
		newItem.setPaddingLeft(padding);
		newItem.setPaddingRight(padding);
		return newItem;
	}

	/**
	 * Returns the group with the most fields, starting from the first group; field-less groups
	 * never win once a group with fields is found. E.g. NoFields[], A[A], B[A,B] yields B. The
	 * list must not be empty, as firstElement would throw.
	 */
	protected static Group getDeepestGroup(Report report) {
		Group result = report.getGroups().getGroupList().firstElement();
		for (Group group : report.getGroups().getGroupList()) {
			if (result.getFields().isEmpty()) {
				result = group;
			} else {
				if (group.getFields().isEmpty()) {
				} else if (group.getFields().size() > result.getFields().size()) {
					result = group;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first group with exactly one field fewer than detailGroup, e.g. the NoFields
	 * group for a one-field group; when none exists, detailGroup itself is returned.
	 */
	protected static Group getUpperGroup(Report report, Group detailGroup) {
		for (Group group : report.getGroups().getGroupList()) {
			if (group.getFields().size() == (detailGroup.getFields().size() - 1)) {
				return group;
			}
		}
		if (log.isDebugEnabled()) log.debug("No upper group found for group=" + detailGroup.getName());
		return detailGroup;
	}

	/**
	 * Maps a total-row function and field type to the Pentaho function class that computes it.
	 * Null means nothing to compute, and callers then draw a blank cell. PERCENT_COUNT counts
	 * entities for object and number types, and for flag-like types uses a formula in summary
	 * reports and an item average otherwise.
	 */
	String getFunctionImplPath(TotalRowFunction trFunction, RepFieldType type) {
		switch (trFunction) {
		case SUM:
			return TotalGroupSumFunction.class.getName();
		case AVG:
			return WeightedAvgFunction.class.getName();
		case MAX:
			return ItemMaxFunction.class.getName();
		case MIN:
			return ItemMinFunction.class.getName();
		case PERCENT_GROUP:
		case PERCENT_COLUMNS_RELATION:
		case PERCENT_REPORT:
			return FormulaFunction.class.getName();
		case PERCENT_COUNT:
			if (RepFieldDefImpl.isObjectType(type) || RepFieldDefImpl.isNumberType(type)) {
				return EntityAvgFunction.class.getName();
			} else if (ReportUtil.in(type, RepFieldType.FLAG, RepFieldType.DURATION
					, RepFieldType.RECORD_COUNTER, RepFieldType.PERCENT)) {
				if (def.isSummary()) {
					return FormulaFunction.class.getName();
				} else {
					return ItemAvgFunction.class.getName();
				}
			}
			return null;
		case COUNT:
			if (RepFieldDefImpl.isObjectType(type)) {
				return EntityCountFunction.class.getName();
			} else if (ReportUtil.in(type, RepFieldType.RECORD_COUNTER, RepFieldType.FLAG)) {
				return TotalGroupSumFunction.class.getName();
			} else {
				return ItemCountFunction.class.getName();
			}
		case DISTINCT_COUNT:
			if (RepFieldDefImpl.isObjectType(type)) {
				return EntityCountDistinctFunction.class.getName();
			} else {
				return CountDistinctFunction.class.getName();
			}
		case DISTINCT_SUM:
			return DistinctSumFunction.class.getName();
		case DISTINCT_SUM_AVG:
			return DistinctSumAvgFunction.class.getName();
		case DISTINCT_SUM_COUNT:
			return DistinctSumCountFunction.class.getName();
		default:
			return null;
		}
	}

	/**
	 * Builds a subtotal cell whose text is the localized short label followed by "$(functionName"
	 * plus the format and ")", e.g. a label then `$(func_total_..., number, "0.##")`. An empty key
	 * leaves the label empty.
	 */
	private BandItem createBandItemForTotalFunction(final RepFieldDefImpl field, final Function funcForDisplay
			, final int y, final TotalRowFunction trFunction) {
		String shortDisplayKey = ReportLocalizer.getKeyFromString(trFunction.getShortDisplay());
		String shortDisplay = shortDisplayKey;
		if (!shortDisplayKey.isEmpty()) {
			shortDisplay = context.getLocalizer().getValue(ReportKeys.getAggregatesKey(shortDisplayKey));
		}
		BandItem result = new MessageField(getTRFunctionItemName(field), null, String.valueOf(y)
				, "" + field.getPrefferedWidth(), String.valueOf(totalRowFunctionHeight), field.getType()
				.getAlignment(), null, null, null, shortDisplay + "$(" + funcForDisplay.getName() + getTotalRowFunctionFormat(field
						, trFunction) + ")").setPadding(2);
		result.setPaddingLeft(padding);
		result.setPaddingRight(padding);
		result.setNullString(NULL_STRING_VALUE);
		return result;
	}

	/**
	 * Grand totals are computed in advance, so the cell is a static Label holding the final text.
	 */
	private BandItem createBandItemForGrandTotalFunction(final RepFieldDefImpl field, final String display
			, final int y) {
		BandItem result = new Label(display, getTRFunctionItemName(field), null
				, String.valueOf(y), "" + field.getPrefferedWidth(), String.valueOf(totalRowFunctionHeight)
				, field.getType().getAlignment(), null, null, null).setPadding(2);
		result.setNullString(NULL_STRING_VALUE);
		return result;
	}

	/**
	 * Counts get no pattern; percentage functions and PERCENT fields get "#,##0.00%". DOUBLE
	 * fields, and INTEGER fields under AVG, get "0.##" unless their plain type is DURATION, which
	 * keeps the field's own format.
	 */
	private static String getTotalRowFunctionFormat(final RepFieldDefImpl field, final TotalRowFunction trFunction) {
		if (trFunction == TotalRowFunction.COUNT || trFunction == TotalRowFunction.DISTINCT_COUNT) {
			return "";
		} else if (ReportUtil.in(trFunction, TotalRowFunction.PERCENT_COUNT, TotalRowFunction.PERCENT_GROUP
				, TotalRowFunction.PERCENT_REPORT, TotalRowFunction.PERCENT_COLUMNS_RELATION) || field.getType()
					== RepFieldType.PERCENT) {
			return getDecimalFormat("#,##0.00%");
		} else if (field.getType() == RepFieldType.DOUBLE || (field.getType() == RepFieldType.INTEGER && trFunction
				== TotalRowFunction.AVG)) {
			String format = field.getFormat();
			if (field.getPlainType() != RepFieldType.DURATION) {
				format = AVG_DOUBLE_FORMAT;
			}
			return getDecimalFormat(format);
		}
		return "";
	}

	private static String getDecimalFormat(String format) {
		return ",number,\"" + format + '\"';
	}

	/**
	 * Builds one footer cell per configured total function of a column in this group, stacked 12
	 * points apart from y 0. Each becomes a Pentaho function named from field, group and function;
	 * percentage kinds also register the SUM helpers their formulas refer to. upperGroup is the
	 * previous footer group, or null for the outermost, which makes the helper names use
	 * "whole_report". With totals off or empty, one blank cell keeps the column aligned.
	 */
	protected List<BandItem> getTotalFunctionsForColumn(RepFieldDefImpl field, Group group, Group upperGroup
			, Functions reportFunctions) throws ReportException {
		List<BandItem> result  = new ArrayList<>(5);
		int y = yFooter;
		if (!field.getColumnTotalFunctions().isEmpty() && field.getCalculateTotals() && !field.hasEmptyTotals()) {
			for (TotalRowFunction trFunction : field.getColumnTotalFunctions()) {
				BandItem totalRowBandItem = null;
				String totalFunctionImplPath = getFunctionImplPath(trFunction, field.getType());
				if (totalFunctionImplPath != null) {
					Function funcTotal = new Function(totalFunctionImplPath, getTotalFunctionName(field, group
							, trFunction));

					// Share of the group sum in the enclosing group's divisor sum; a zero divisor
					// gives 0.
					if (trFunction == TotalRowFunction.PERCENT_GROUP) {
						RepFieldDefImpl divisor = getDivisorFieldForPercentsCalculation(field, currentStorage);
						funcTotal.addProperty(new Property("formula", "=IF([" + getTotalFunctionName(divisor
								, upperGroup, TotalRowFunction.SUM) + "]<>0;[" + getTotalFunctionName(field, group
										, TotalRowFunction.SUM) + "]/[" + getTotalFunctionName(divisor, upperGroup
												, TotalRowFunction.SUM) + "];0)"));
						reportFunctions.addFunction(getTotalFunction(TotalRowFunction.SUM, field, group));
						reportFunctions.addFunction(getTotalFunction(TotalRowFunction.SUM, divisor, upperGroup));
					} else if (trFunction == TotalRowFunction.PERCENT_REPORT) {
						RepFieldDefImpl divisor = getDivisorFieldForPercentsCalculation(field, currentStorage);
						// The whole-report divisor sum is fixed into the formula; when it is zero
						// the formula is constant 0 and no SUM helper is registered.
						if (divisor.getSum() != 0) {
							funcTotal.addProperty(new Property("formula", "=[" + getTotalFunctionName(field, group
									, TotalRowFunction.SUM) + "]/" + divisor.getSum()));
							reportFunctions.addFunction(getTotalFunction(TotalRowFunction.SUM, field, group));
						} else {
							funcTotal.addProperty(new Property("formula", "=0"));
						}
					} else if (trFunction == TotalRowFunction.PERCENT_COLUMNS_RELATION) {
						RepFieldDefImpl divisor = field.getPercentColumnRelationFieldDef();
						addColumnSumDivisionFunction(field, divisor, group, reportFunctions, funcTotal);
					} else if (trFunction == TotalRowFunction.PERCENT_COUNT && def.isSummary()) {
						// For summary reports the dividend is the same-named field aggregated by
						// COUNT, or by DISTINCT_SUM_COUNT when that is absent; the divisor is the
						// matching record counter.
						RepFieldDefImpl dividend = ReportDataSourceBase.findField(java.util.Arrays.asList(reportInfos
								.get(def).getStorage().getFieldDefs()), field.getName(), TotalRowFunction.COUNT);
						if (dividend == null) {
							dividend = ReportDataSourceBase.findField(java.util.Arrays.asList(reportInfos.get(def)
									.getStorage().getFieldDefs()), field.getName()
									, TotalRowFunction.DISTINCT_SUM_COUNT);
						}
						RepFieldDefImpl divisor = getRecordCounterField(field, reportInfos.get(def).getStorage());
						addColumnSumDivisionFunction(dividend, divisor, group, reportFunctions, funcTotal);
					} else if (trFunction == TotalRowFunction.AVG) {
						// Weighted average: the function gets the value column and the
						// record-counter column to weight by.
						funcTotal.addProperty(new Property("field", field.getAlias()));
						funcTotal.addProperty(new Property("counterField", getRecordCounterField(field, reportInfos
								.get(def).getStorage()).getAlias()));
						if (group != null) {
							funcTotal.addProperty(new Property("group", group.getName()));
						}
					} else if (ReportUtil.in(trFunction, TotalRowFunction.DISTINCT_SUM, TotalRowFunction
							.DISTINCT_SUM_AVG, TotalRowFunction.DISTINCT_SUM_COUNT)) {
						funcTotal.addProperty(new Property("field", field.getAlias()));
						funcTotal.addProperty(new Property("id", field.getDistinctSumField()));
						if (group != null) {
							funcTotal.addProperty(new Property("group", group.getName()));
						}
					} else {
						funcTotal.addProperty(new Property("field", field.getAlias()));
						if (group != null) {
							funcTotal.addProperty(new Property("group", group.getName()));
						}
					}
					reportFunctions.addFunction(funcTotal);
					// Durations, time intervals and similar types get an extra display function
					// over the total; coalesce uses it when present and the raw total otherwise.
					Function funcForDisplay = getDisplayFunction(field, group, reportFunctions, funcTotal.getName()
							, trFunction);
					totalRowBandItem = createBandItemForTotalFunction(field, ReportUtil.coalesce(funcForDisplay
							, funcTotal), y, trFunction);
				} else {
					totalRowBandItem = getEmptyTotalRowFunction(field, y);
				}
				result .add(totalRowBandItem);
				y += totalRowFunctionHeight;
			}
		} else {
			result.add(getEmptyTotalRowFunction(field, y));
		}
		return result;
	}

	/**
	 * Registers SUM functions for dividend and divisor in the group and sets a formula dividing
	 * them, yielding NA() when the divisor sum is zero.
	 */
	private void addColumnSumDivisionFunction(RepFieldDefImpl dividend, RepFieldDefImpl divisor, Group group
			, Functions reportFunctions, Function funcTotal) {
		reportFunctions.addFunction(getTotalFunction(TotalRowFunction.SUM, dividend, group));
		reportFunctions.addFunction(getTotalFunction(TotalRowFunction.SUM, divisor, group));
		funcTotal.addProperty(new Property("formula", "=IF([" + getTotalFunctionName(divisor, group
				, TotalRowFunction.SUM) + "]<>0;[" + getTotalFunctionName(dividend, group, TotalRowFunction.SUM)
				+ "]/[" + getTotalFunctionName(divisor, group, TotalRowFunction.SUM) + "];NA())"));
	}

	/**
	 * Grand totals use field statistics the storage already holds, so each cell is finished text
	 * rather than a function. Percent of group or report is field sum over divisor sum, e.g. 30 /
	 * 120 gives "25.00%", formatted by DecimalFormat with default-locale symbols. Rows stack 12
	 * points apart. A null message leaves a null entry, which addBandItem ignores.
	 */
	protected List<BandItem> getGrandTotalFunctionsForColumn(RepFieldDefImpl field, Functions reportFunctions)
			throws ReportException {
		List<BandItem> result = new ArrayList<>(5);
		int y = yFooter;
		if (!field.getColumnTotalFunctions().isEmpty() && field.getCalculateTotals() && !field.hasEmptyTotals()) {
			for (TotalRowFunction trFunction : field.getColumnTotalFunctions()) {
				BandItem totalRowBandItem = null;
				String totalFunctionImplPath = getFunctionImplPath(trFunction, field.getType());
				if (totalFunctionImplPath != null) {
					String message = null;
					if (TotalRowFunction.PERCENT_GROUP.equals(trFunction) || TotalRowFunction.PERCENT_REPORT.equals(
							trFunction)) {
						RepFieldDefImpl divisor = getDivisorFieldForPercentsCalculation(field, currentStorage);
						if (divisor.getSum() != 0) {
							message = new DecimalFormat("#,##0.00").format(field.getSum() / divisor.getSum() * 100)
									+ '%';
						} else {
							message = " 0.00%";
						}
					} else if (TotalRowFunction.PERCENT_COUNT.equals(trFunction)) {
						// Summary reports divide the COUNT (or DISTINCT_SUM_COUNT) field's sum by
						// the record counter's sum for flags or its item count otherwise; detail
						// flag fields use sum over item count; other fields use item count over
						// entity count. E.g. 45 over 60 gives "75.00%", and a zero denominator
						// gives "0.00%".
						Double numerator = 0.0;
						int denominator = 0;
						if (def.isSummary()) {
							RepFieldDefImpl dividend = null;
							for (TotalRowFunction aggr : java.util.Arrays.asList(TotalRowFunction.COUNT
									, TotalRowFunction.DISTINCT_SUM_COUNT)) {
								dividend = ReportDataSourceBase.findField(java.util.Arrays.asList(reportInfos
										.get(def).getStorage().getFieldDefs()), field.getName(), aggr);
								if (dividend != null) {
									numerator = dividend.getSum();
									break;
								}
							}
							RepFieldDefImpl counter = getRecordCounterField(field, reportInfos.get(def)
									.getStorage());
							if (field.getPlainType() == RepFieldType.FLAG) {
								denominator = (int) counter.getSum();
							} else {
								denominator = counter.getItemCount();
							}
						} else if (field.getPlainType() == RepFieldType.FLAG) {
							numerator = field.getSum();
							denominator = field.getItemCount();
						} else {
							numerator = Double.valueOf(field.getItemCount());
							denominator = field.getEntityCount();
						}
						Double value = denominator == 0 ? 0d : numerator / denominator * 100d;
						message = (new DecimalFormat("#,##0.00")).format(value) + '%';
					} else if (TotalRowFunction.PERCENT_COLUMNS_RELATION.equals(trFunction)) {
						RepFieldDefImpl divisor = field.getPercentColumnRelationFieldDef();
						if (divisor.getSum() != 0) {
							message = new DecimalFormat("#,##0.00").format(field.getSum() / divisor.getSum() * 100)
									+ '%';
						} else {
							message = NULL_STRING_VALUE;
						}
					} else if (ReportUtil.in(trFunction, TotalRowFunction.SUM, TotalRowFunction.DISTINCT_SUM)) {
						message = RepFieldDefUtil.getSummarySum(field, context.getLocalizer());
					} else if (TotalRowFunction.MIN.equals(trFunction)) {
						message = RepFieldDefUtil.getSummaryMin(field, context.getLocalizer());
					} else if (TotalRowFunction.MAX.equals(trFunction)) {
						message = RepFieldDefUtil.getSummaryMax(field, context.getLocalizer());
					} else if (ReportUtil.in(trFunction, TotalRowFunction.COUNT, TotalRowFunction.DISTINCT_SUM_COUNT)) {
						if (field.getType() == RepFieldType.FLAG) {
							message = String.valueOf(RepFieldDefUtil.getSummarySum(field, context.getLocalizer()));
						} else {
							message = String.valueOf(field.getItemCount());
						}
					} else if (TotalRowFunction.DISTINCT_COUNT.equals(trFunction)) {
						message = String.valueOf(field.getSummaryDistinctCount());
					} else if (ReportUtil.in(trFunction, TotalRowFunction.AVG, TotalRowFunction.DISTINCT_SUM_AVG)) {
						String forceFormat = null;
						if (field.getPlainType() != RepFieldType.DURATION) {
							forceFormat = AVG_DOUBLE_FORMAT;
						}
						message = RepFieldDefUtil.getSummaryAvg(field, context.getLocalizer(), forceFormat);
					}
					if (message != null) {
						String shortDisplayKey = ReportLocalizer.getKeyFromString(trFunction.getShortDisplay());
						String shortDisplay = shortDisplayKey;
						if (!shortDisplayKey.isEmpty()) {
							shortDisplay = context.getLocalizer().getValue(ReportKeys.getAggregatesKey(shortDisplayKey));
						}
						totalRowBandItem = createBandItemForGrandTotalFunction(field, shortDisplay + message, y);
					}
				} else {
					totalRowBandItem = getEmptyTotalRowFunction(field, y);
				}
				result.add(totalRowBandItem);
				y += totalRowFunctionHeight;
			}
		} else {
			result.add(getEmptyTotalRowFunction(field, y));
		}
		return result;
	}

	/**
	 * FLAG fields divide by their record counter; every other field divides by itself.
	 */
	public static RepFieldDefImpl getDivisorFieldForPercentsCalculation(RepFieldDefImpl field, RepDataStorage storage)
			throws ReportException {
		return field.typeIs(RepFieldType.FLAG) ? getRecordCounterField(field, storage) : field;
	}

	/**
	 * The group property is left out for a null group, so the total covers the whole report.
	 */
	Function getTotalFunction(TotalRowFunction trFunction, RepFieldDefImpl field, Group group) {
		Function funcTotal = new Function(getFunctionImplPath(trFunction, field.getType()), getTotalFunctionName(
				field, group, trFunction));
		funcTotal.addProperty(new Property("field", field.getAlias()));
		if (group != null) {
			funcTotal.addProperty(new Property("group", group.getName()));
		}
		return funcTotal;
	}

	/**
	 * Blank cell holding a single space, sized like the column, at footer row y.
	 */
	private BandItem getEmptyTotalRowFunction(RepFieldDefImpl field, int y) {
		return new Label(EMPTY_TOTAL_ROW_FUNCTION, getTRFunctionItemName(field), null
				, String.valueOf(y), "" + field.getPrefferedWidth(), String.valueOf(totalRowFunctionHeight)
				, field.getType().getAlignment(), itemsVerticalAlignment, null, null);
	}

	/**
	 * All total cells of one column share this name; adjustGroupFooter and adjustReportFooter line
	 * rows up by it.
	 */
	private String getTRFunctionItemName(RepFieldDefImpl field) {
		return "trFunc_" + field.getName();
	}

	/**
	 * Counts and percentages are plain numbers, so they must not pass through the time, month or
	 * weekday display functions.
	 */
	private static boolean isNotCountAggregation(final TotalRowFunction trFunction) {
		return trFunction != TotalRowFunction.COUNT && trFunction != TotalRowFunction.DISTINCT_COUNT
				&& trFunction != TotalRowFunction.DISTINCT_SUM_COUNT && trFunction != TotalRowFunction.PERCENT_GROUP
				&& trFunction != TotalRowFunction.PERCENT_REPORT && trFunction != TotalRowFunction
					.PERCENT_COLUMNS_RELATION;
	}

	/**
	 * Returns a display function for duration, time-interval, hour, month and weekday totals,
	 * registered in reportFunctions and reading columnName or the field alias; other types and
	 * count aggregations get null. Its name is the total-function name plus "_time" or
	 * "_subtotal".
	 */
	protected Function getDisplayFunction(RepFieldDefImpl field, Group group, Functions reportFunctions
			, String columnName, TotalRowFunction trFunction) {
		Function displayFunction = null;
		if (field.getType().equals(RepFieldType.DURATION) && isNotCountAggregation(trFunction)) {
			displayFunction = new Function(TimeDisplayFunction.class.getName(), getTotalFunctionName(field, group
					, trFunction) + "_time");
			displayFunction.addProperty(new Property("timeStamp", columnName));
			displayFunction.addProperty(new Property("format", context.getLocalizer().getFormat(field)));
			displayFunction.addProperty(new Property("needsRounding", String.valueOf(field.needToRoundDuration())));
			reportFunctions.addFunction(displayFunction);
		} else if (field.getType().equals(RepFieldType.TIME_INTERVAL) && trFunction != TotalRowFunction.COUNT
				&& trFunction != TotalRowFunction.DISTINCT_COUNT) {
			displayFunction = new Function(TimeIntervalDisplayFunction.class.getName(), getTotalFunctionName(field
					, group, trFunction) + "_time");
			displayFunction.addProperty(new Property("timeStamps", columnName));
			displayFunction.addProperty(new Property("timeInterval", String.valueOf(def.getTimeIntervalOrderBy(
					"time_interval"))));
			reportFunctions.addFunction(displayFunction);
		} else if (field.getType().equals(RepFieldType.HOUR_OF_DAY) && isNotCountAggregation(trFunction)) {
			displayFunction = new Function(HourOfDayDisplayFunction.class.getName(), getTotalFunctionName(field
					, group, trFunction) + "_time");
			displayFunction.addProperty(new Property("timeStamp", columnName));
			reportFunctions.addFunction(displayFunction);
		} else if (field.getType().equals(RepFieldType.MONTH_OF_YEAR) && isNotCountAggregation(trFunction)) {
			displayFunction = new Function(MonthDisplayFunction.class.getName(), getTotalFunctionName(field, group
					, trFunction) + "_subtotal");
			displayFunction.addProperty(new Property("month", field.getAlias()));
			displayFunction.addProperty(new Property("format", context.getLocalizer().getFormat(field)));
			displayFunction.addProperty(new Property("locale", context.getLocalizer().getLocale().toLanguageTag()));
			reportFunctions.addFunction(displayFunction);
		} else if (field.getType().equals(RepFieldType.DAY_OF_WEEK) && isNotCountAggregation(trFunction)) {
			displayFunction = new Function(DayOfWeekDisplayFunction.class.getName(), getTotalFunctionName(field
					, group, trFunction) + "_subtotal");
			displayFunction.addProperty(new Property("dayOfWeek", field.getAlias()));
			displayFunction.addProperty(new Property("locale", context.getLocalizer().getLocale().toLanguageTag()));
			reportFunctions.addFunction(displayFunction);
		}
		return displayFunction;
	}

	protected String getPercentageFunctionName(RepFieldDefImpl field) {
		return "func_percent_for_" + field.getAlias();
	}

	protected String getColumnPercentageFunctionName(RepFieldDefImpl field) {
		return "func_percent_col_for_" + field.getAlias();
	}

	protected String getTimeFunctionName(RepFieldDefImpl field) {
		return "func_time_for_" + field.getAlias();
	}

	protected String getTimeIntervalFunctionName(RepFieldDefImpl field) {
		return "func_time_interval_for_" + field.getAlias();
	}

	protected String getRecordingFunctionName(RepFieldDefImpl field) {
		return "func_rec_for_" + field.getAlias();
	}

	protected String getTranscriptFunctionName(RepFieldDefImpl field) {
		return "func_transcript_for_" + field.getAlias();
	}

	protected String getDayOfWeekFunctionName(RepFieldDefImpl field) {
		return "func_dayofweek_for_" + field.getAlias();
	}

	protected String getMonthFunctionName(RepFieldDefImpl field) {
		return "func_month_for_" + field.getAlias();
	}

	protected String getHyperlinkFunctionName(RepFieldDefImpl field) {
		return "func_href_for_" + field.getAlias();
	}

	protected String getCreateHyperlinkFunctionName(RepFieldDefImpl field) {
		return "func_create_href_for_" + field.getAlias();
	}

	/**
	 * E.g. "func_total_" + prefix + "_calls_for_Region_group", or "..._for_whole_report_group"
	 * with no group; the formulas above refer to totals by these names.
	 */
	protected String getTotalFunctionName(RepFieldDefImpl field, Group group, TotalRowFunction function) {
		return "func_total_" + function.getPrefix() + '_' + field.getAlias() + "_for_" + (group == null ? "whole_report"
				: group.getName()) + "_group";
	}

	/**
	 * Only exports get a page footer: a rule, the current date formatted as d-MMM-yyyy in the
	 * definition's time zone (else the JVM default), and for PDF a page X of Y field that reads
	 * the pageXofY function from createReportFunctions, with the date taking half the width.
	 */
	protected PageFooter createPageFooter() {
		PageFooter pageFooter = null;
		if (isExportRequired) {
			pageFooter = new PageFooter("pageFooterName", 24, reportStyle.getPageFooterFont()
					, null, new Vector<>());
			pageFooter.addBandItem(new Line("pageFooterLineName", "0%", "2", "100%", "2"
					, pivotGridStroke, pivotGridWeight, null));
			TimeZone tz = TimeZone.getDefault();
			String timezone = def.getTimeZoneName();
			if (timezone != null && timezone.length() > 0) {
			        tz = java.util.TimeZone.getTimeZone(timezone);
			}
        		SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy", context.getLocalizer().getLocale());
           		sdf.setTimeZone(tz);
        		String currentDate = sdf.format(Calendar.getInstance().getTime());
        		pageFooter.addBandItem(new Label(currentDate, "pageFooterDateLabelName", "0%", "4", reportFormat
        				== ReportFormats.PDF ? "50%" : "100%", "18", "left", null, null, null));				
					if (reportFormat == ReportFormats.PDF) {
				pageFooter.addBandItem(new StringField("pageFooterPageXofY", "50%", "4", "50%", "18", "right", null, null
						, null, "pageXofY"));
			}
		}
		return pageFooter;
	}

	/**
	 * Only exports get a page header: the report definition's name centered above a rule at y 30.
	 */
	protected PageHeader createPageHeader() {
		PageHeader pageHeader = null;
		if (isExportRequired) {
			pageHeader = new PageHeader("reportHeaderName", 32, reportStyle.getPageHeaderFont(), null, new Vector<
					>());
			pageHeader.addBandItem(
					new Line("pageHeaderLineName", "0%", "30", "100%", "30", pivotGridStroke, pivotGridWeight, null));
			pageHeader.addBandItem(new Label(def.getDef().getName(), "pageHeaderLabelName", yItems, "12", "100%"
					, "18", "center", "top", null, null));
		}
		return pageHeader;
	}

	/**
	 * The report footer always exists and starts with the shared whiteLine.
	 */
	protected ReportFooter createReportFooter() {
		ReportFooter reportFooter = new ReportFooter("reportFooterName", 20, reportStyle.getReportFooterFont()
				, reportStyle.getReportFooterBackgroundColor(), reportStyle.getReportFooterFontColor(), new Vector<
		>());
		reportFooter.addBandItem(whiteLine);

		return reportFooter;
	}

	/**
	 * Data rows get a bottom and a top rule in the two item line colors.
	 */
	public Items createItems() {
		Items items = new Items();
		items.setFont(reportStyle.getItemsFont());
		items.addBandItem(new Line("itemsLine1", "0%", "100%", "100%", "100%", pivotGridStroke, pivotGridWeight
				, reportStyle.getItemsLine1Color()));
		items.addBandItem(new Line("itemsLine2", "0%", "0", "100%", "0", pivotGridStroke, pivotGridWeight
				, reportStyle.getItemsLine2Color()));
		return items;
	}

	/**
	 * For exports the report header holds a criteria subreport grouped on the "crheader" column,
	 * showing number, name and value per row, plus a chart subreport when ReportUtil says a chart
	 * is wanted. Without export the header is empty with height 0.
	 */
	public ReportHeader createReportHeader() {
		Font reportHeaderCriteriaValueFont = reportStyle.getReportHeaderCriteriaValueFont();
		ReportHeader reportHeader = new ReportHeader("reportHeaderName", 0, reportHeaderCriteriaValueFont, null
				, new Vector<>());
		if (isExportRequired) {
			SubReport rhSubReport = new SubReport("criteria");
			Groups rhSubReportGroups = new Groups();
			Group rhSubReportGroup = createGroup(new GroupInfo("criterias", true));
			StringField rhSubReportGroupName = new StringField("criteriaName", "0", "0", "100%", "15", "left", "middle",
					reportStyle
					.getReportHeaderHeadingFont(), false, "crheader");
			rhSubReportGroup.getGroupHeader().addBandItem(rhSubReportGroupName);			
			rhSubReportGroup.getGroupHeader().setHeight(reportStyle.getReportHeaderHeadingFont().getSize());
			rhSubReportGroup.getGroupFooter().addBandItem(new StringField(null, yItems, "0", "100%", String.valueOf(
					reportHeaderCriteriaValueFont.getSize())
					, "left", "middle", reportHeaderCriteriaValueFont, null, "crfooter"));			
			rhSubReportGroup.getGroupFooter().setFont(null);
			rhSubReportGroup.getGroupFooter().setName(null);
			rhSubReportGroup.getGroupFooter().setVerticalAlignment(null);
			rhSubReportGroup.getGroupFooter().setHeight(2 * reportHeaderCriteriaValueFont.getSize());

			rhSubReportGroup.setFields(java.util.Arrays.asList(new Field("crheader")));
			rhSubReportGroups.addGroup(rhSubReportGroup);
			rhSubReport.setGroups(rhSubReportGroups);

			Items rhSubReportItems = new Items();
			rhSubReportItems.addBandItem(new StringField(null, yItems, "0", "20", String.valueOf(
					reportHeaderCriteriaValueFont.getSize()), "right", "middle", reportHeaderCriteriaValueFont, Boolean
					.TRUE, "crnumber")
					.setPadding(2));
			rhSubReportItems.addBandItem(new StringField(null, "20", "0", "100", String.valueOf(reportStyle
					.getReportHeaderCriteriaNameFont().getSize()),
					"right", "middle", reportStyle.getReportHeaderCriteriaNameFont(), Boolean.TRUE, "crname").
					setPadding(2));
			rhSubReportItems.addBandItem(new StringField(null, "120", "0", "75%", String.valueOf(
					reportHeaderCriteriaValueFont.getSize()),
					"left", "middle", reportHeaderCriteriaValueFont, Boolean.TRUE, "crvalue").setPadding(2));
			rhSubReport.setItems(rhSubReportItems);
			reportHeader.addSubReport(rhSubReport);
			if (ReportUtil.isChartExportRequired(isExportRequired, reportFormat, def)) {
				reportHeader.addSubReport(createChartSubReport(reportFormat));
			}
		}
		return reportHeader;
	}

	/**
	 * HTML output gets the chart as a preformatted string field; every other format gets an image
	 * field.
	 */
	private static SubReport createChartSubReport(final ReportFormats format) {
		SubReport chartSubReport = new SubReport("chart");
		Items chartSubReportItems = new Items();
		BandItem chartField;
		if (format == ReportFormats.HTML) {
			chartField = new StringField("f9_preformatted_html/svg_chart", yItems, "0", "100%", "10"
					, null, null, null, false, "chart");
		} else {
			chartField = new ImageField("chart", yItems, "0", "100%", "0", true, "chart", null
					, true, true, true);
		}
		chartSubReportItems.addBandItem(chartField);
		chartSubReport.setItems(chartSubReportItems);
		return chartSubReport;
	}

	public Functions createGroupFunctions() {
		Functions functions = createReportFunctions();
		addBackgroundFunctions(functions);
		return functions;
	}

	Functions createReportFunctions() {
		Functions functions = new Functions();
		// The pageXofY function is only registered for PDF, matching the footer field that reads
		// it.
		if (reportFormat == ReportFormats.PDF) {
			functions.addFunction(createPageFunction());
		}
		return functions;
	}

	Function createPageFunction() {
		Function pageXofY = new Function("org.jfree.report.function.PageOfPagesFunction", "pageXofY");
		pageXofY.addProperty(new Property("format", "Page {0} of {1}"));
		return pageXofY;
	}

	/**
	 * Row banding that alternates the two item colors and is not reset at page or group starts, so
	 * the stripes run across the whole report.
	 */
	void addBackgroundFunctions(Functions functions) {
		Function backGround = new Function(RowBandingFunction.class.getName(), "evenBackgroundTrigger");
		backGround.addProperty(new Property("initialState", "true"));
		backGround.addProperty(new Property("resetOnPageStart", "false"));
		backGround.addProperty(new Property("resetOnGroupStart", "false"));
		backGround.addProperty(new Property("visibleBackground", reportStyle.getItems1Color()));
		backGround.addProperty(new Property("invisibleBackground", reportStyle.getItems2Color()));
		functions.addFunction(backGround);
	}

	/**
	 * Per-group row count: a SUM over hidden_record_counter when the storage has it, otherwise
	 * over the record counter.
	 */
	Function createNumberOfItemsFunction(final Group group) throws ReportException {
		RepFieldDefImpl hiddenRc = ReportDataSourceBase.findField(java.util.Arrays.asList(reportInfos.get(def)
				.getStorage().getFieldDefs()), "hidden_record_counter");
		return getTotalFunction(TotalRowFunction.SUM, hiddenRc != null ? hiddenRc : getRecordCounterField(), group);
	}

	RepFieldDefImpl getRecordCounterField() throws ReportException {
		return getRecordCounterField(null, reportInfos.get(def).getStorage());
	}

	/**
	 * Finds the counter to divide by. With a field, AVG looks for the same-named COUNT field,
	 * PERCENT_COUNT for COUNT or FLAG_COUNT (on the "_total" column for pivot storage), and
	 * DISTINCT_SUM_AVG for DISTINCT_SUM_COUNT. Failing that, it searches the RECORD_COUNTER
	 * fields: none raises ReportException, and a pivoted field needs one with the same pivot
	 * value. An empty storage gets a stub counter.
	 */
	public static RepFieldDefImpl getRecordCounterField(RepFieldDefImpl field, final RepDataStorage storage)
			throws ReportException {
		RepFieldDefImpl[] resultFields = storage.getFieldDefs();
		if (field != null) { // searching for subfield record_counter
			RepFieldDefImpl result = null;
			if (field.getAggregate() == TotalRowFunction.AVG) {
				result = ReportDataSourceBase.findField(java.util.Arrays.asList(resultFields), field.getName()
						, TotalRowFunction.COUNT);
			} else if (field.getAggregate() == TotalRowFunction.PERCENT_COUNT) {
				String fieldName = field.getName();
				if (storage instanceof PivotRepDataStorageImpl) { // for pivot
					// get total field
					fieldName = fieldName.substring(0, fieldName.lastIndexOf("_")) + TOTAL_FIELD_NAME_SUFFIX;
				}
				TotalRowFunction countFunction = (field.getPlainType() == RepFieldType.FLAG) ? TotalRowFunction
						.FLAG_COUNT : TotalRowFunction.COUNT;
				result = ReportDataSourceBase.findField(java.util.Arrays.asList(resultFields), fieldName, countFunction);
			} else if (field.getAggregate() == TotalRowFunction.DISTINCT_SUM_AVG) {
				result = ReportDataSourceBase.findField(java.util.Arrays.asList(resultFields), field.getName()
						, TotalRowFunction.DISTINCT_SUM_COUNT);
			}
			if (result != null) {
				return result;
			}
		}
		try {
			if (storage.getRowCount() != 0) {
				List<RepFieldDefImpl> rcFields = ReportDataSourceBase.findFieldByType(resultFields
						, RepFieldType.RECORD_COUNTER);
				if (rcFields.size() == 0) {
					throw new ReportException("There should be at least 1 RECORD_COUNTER field in a query."
						, storage.getContext().getLocalizer().getValue(ReportKeys
								.ERROR_ABSENT_RECORD_COUNTER_FIELD));
				}
				if (field != null && field.getPivotFieldDef() != null) { // searching for pivotDataGroup
					for (RepFieldDefImpl rcField : rcFields) {
						if (rcField.getPivotGroupValue() != null && rcField.getPivotGroupValue().equals(field
								.getPivotGroupValue())) {
							return rcField;
						}
					}
					log.error("Field has pivot field reference, but there is no record_counter for it");
					throw new ReportException("Counter cannot be used in Matrix Report"
						, storage.getContext().getLocalizer().getValue(ReportKeys
								.ERROR_COUNER_CANNOT_BE_USER_IN_MATRIX));
				} else {
					// The COUNT variant named like the first record counter is returned only when
					// a field was given; otherwise the last record counter is used.
					RepFieldDefImpl result = ReportDataSourceBase.findField(rcFields, rcFields.get(0).getName()
							, TotalRowFunction.COUNT);
					if (field != null && result != null) {
						return result;
					}
				}
				return rcFields.get(rcFields.size() - 1);
			} else {
				log.debug("report is empty, returning stub for record counter");
				return new RepFieldDefImpl(null, "record_counter_stub", "1"
						, RepFieldType.RECORD_COUNTER, "RECORD COUNTER"
							, "Record counter").setTotalRowFunction(TotalRowFunction.SUM);
			}
		} catch (SQLException e) {
			throw new ReportException("Exception getting report rows count", storage.getContext().getLocalizer()
					.getValue(ReportKeys.ERROR_EXCEPTION_GETTING_REPORT_ROWS_COUNT), e);
		}
	}

	/**
	 * Always starts with the field-less NoFields group (header 50 points, footer 0), then one
	 * group per entry whose field list is cumulative: entries A and B give NoFields[], A[A],
	 * B[A,B]. Styles are indexed by level, so each style array needs more entries than there are
	 * groups.
	 */
	public Groups createGroups(Collection<GroupInfo> groupFields) {
		Groups groups = new Groups();
		if (groupFields == null) {
			groupFields = new ArrayList<>();
		}
		int level = 0;
		Vector<Field> groupFieldsToBeAdded = new Vector<>();
		Group g = createBaseGroup(new GroupInfo(noSubMatrixGroupName, false));
		if (g.getGroupFooter() != null) {
			g.getGroupFooter().setHeight(0);
		}
		if (g.getGroupHeader() != null) {
			g.getGroupHeader().setHeight(50);
			g.getGroupHeader().setBackgroundColor(reportStyle.getColumnHeaderBackgroundColor());
		}
		g.setFields(new Vector<>(0)); // no subgroup
		groups.addGroup(g);

		for (GroupInfo groupField : groupFields) {
			groupFieldsToBeAdded.add(new Field(groupField.name));
			level++;

			Group group = createGroup(groupField, reportStyle.getGroupHeaderBackgroundColors()[level], reportStyle
					.getGroupHeaderFontColors()[level], reportStyle.getGroupHeaderFonts()[level], reportStyle
							.getGroupFooterBackgroundColors()[level],
					reportStyle.getGroupFooterFontColors()[level], reportStyle.getGroupFooterFonts()[level]);
			group.setFields(new Vector<>(groupFieldsToBeAdded));

			groups.addGroup(group);
		}
		return groups;
	}

	/**
	 * Without subtotals the footer is dropped, and so is the header unless this is NoFields, which
	 * must keep its header for the column names.
	 */
	private Group createGroup(GroupInfo grp) {
		Group result = new Group(grp.name, reportStyle.getColumnHeaderFont(), reportStyle.getColumnHeaderFont());
		if (!grp.showSubtotals) {
			result.setGroupFooter(null);
			if (!grp.name.equals(noSubMatrixGroupName)) {
				result.setGroupHeader(null);
			}
		}
		return result;
	}

	public Group createBaseGroup(GroupInfo grp) {
		return createGroup(grp, reportStyle.getGroupHeaderBackgroundColors()[0]
				, reportStyle.getGroupHeaderFontColors()[0], reportStyle.getGroupHeaderFonts()[0]
				, reportStyle.getGroupFooterBackgroundColors()[0], reportStyle.getGroupFooterFontColors()[0]
				, reportStyle.getGroupFooterFonts()[0]);
	}

	/**
	 * The header is dropped when any of the footer colors or font is null or no header exists;
	 * otherwise it gets the shared line and the header styling. The footer follows the same null
	 * checks.
	 */
	public Group createGroup(GroupInfo grp, String hbgColor, String hfgColor, Font hFont, String fbgColor, String
			ffgColor
			, Font fFont) {
		Group resultGroup = createGroup(grp);
		
		if ((fbgColor == null) || (ffgColor == null) || (fFont == null) || (resultGroup.getGroupHeader() == null)) {
			resultGroup.setGroupHeader(null);
		} else {
			resultGroup.getGroupHeader().addBandItem(whiteLine);
			resultGroup.getGroupHeader().setColor(hfgColor);
			resultGroup.getGroupHeader().setBackgroundColor(hbgColor);
			resultGroup.getGroupHeader().setFont(hFont);
		}

		if ((fbgColor == null) || (ffgColor == null) || (fFont == null) || (resultGroup.getGroupFooter() == null)) {
			resultGroup.setGroupFooter(null);
		} else {
			resultGroup.getGroupFooter().setColor(ffgColor);
			resultGroup.getGroupFooter().setBackgroundColor(fbgColor);
			resultGroup.getGroupFooter().setFont(fFont);
		}

		return resultGroup;
	}

	/**
	 * For each group with fields, finds its own field (the last in the cumulative list) by alias
	 * and, when headers are wanted, adds a caption like "Region: $(value) ($(count) items)" using
	 * the row-count function. The deepest group's caption is one font size high and the others
	 * fill the header. Groups whose field cannot be found are skipped.
	 */
	protected void adjustGroups(Report report, ReportExecutionContext reportInfo) throws ReportException {
		int level = 0;
		for (Group group : report.getGroups().getGroupList()) {
			String groupField = null;
			log.debug("adjustGroup::" + group.getName());
			level++;
			if (group.getFields().isEmpty()) {
				continue;
			}
			groupField = group.getFields().get(group.getFields().size() - 1).getFieldName();
			try {
				RepFieldDefImpl field = reportInfo.getStorage().findFieldByAlias(groupField);
				if (reportInfo.isGroupHeaderRequired() && group.getGroupHeader() != null) {
					Function numberOfItems = createNumberOfItemsFunction(group);
					report.getFunctions().addFunction(numberOfItems);
					Function displayFunction = Function.newInstance(getDisplayFunction(field, group, report
							.getFunctions(), field.getName(), TotalRowFunction.NO_FUNCTION));
					String groupValue = ReportUtil.coalesce(displayFunction.getName(), groupField
							+ getMessageFieldFormat(field));
					MessageField groupNameString = new MessageField("TableTitleValue", "0", "0", "100%"
							, (level == report.getGroups().getGroupList().size()) ? getFont(level)
									.getFontSize() :
							"100%", "left", "middle", getFont(level), null, (field.getDisplay() + ": $(" + groupValue
									+ ") ($(" + numberOfItems.getName() + ",number,\"#,##0\") "
									+ reportInfo.getReportItemsName() + ')'));
					groupNameString.setPadding(6);
					groupNameString.setNullString(NULL_STRING_VALUE);
					group.getGroupHeader().addBandItem(groupNameString);
				}
			} catch (SQLException e) {
				if (log.isDebugEnabled()) log.debug("Grouping field not found: " + groupField);
			}
		}
	}

	/**
	 * Date-like types get a ",date,<pattern>" suffix so message fields format the value; other
	 * types get none.
	 */
	private String getMessageFieldFormat(final RepFieldDefImpl field) {
		switch (field.getType()) {
		case TIME:
		case WEEK:
		case DATE:
		case DATE_HOUR:
		case DATETIME:
		case DATETIME_MS:
			return ",date," + context.getLocalizer().getFormat(field);
		default:
			return "";
		}
	}
	
	/**
	 * Excel output needs 1.4 times the font size, in integer math, e.g. 10 gives 14; other formats
	 * use the font size.
	 */
	protected int getExcelCellHeight(Font font) {
		if ((reportFormat == ReportFormats.EXCEL) || (reportFormat == ReportFormats.EXCEL_XLSX))
			return font.getSize() * 14/10;
		else
			return font.getSize();
	}

	/**
	 * Adds one column everywhere: name and pivot labels in the outer group header, total cells in
	 * every group with fields and a footer, and finally the data cell. Each footer grows to fit
	 * its total rows plus the item-count row. prevGroup advances only on footer groups, so each
	 * gets the previous footer group as its enclosing group.
	 */
	protected void addColumn(RepFieldDefImpl field, Report report) throws ArithmeticException, ReportException {

		Band groupHeader = report.getGroups().getGroupList().firstElement().getGroupHeader();
		if (groupHeader != null) {
			addBandItem(getColumnName(field), groupHeader);
			addBandItem(getPivotName(field), groupHeader);
		}
		Group prevGroup = null;
		for (Group group : report.getGroups().getGroupList()) {
			int groupFooterHeight = 0;
			if (!group.getFields().isEmpty()) {
				if (group.getGroupFooter() != null) {
					List<BandItem> totalFunctions = getTotalFunctionsForColumn(field, group, prevGroup
							, report.getFunctions());
					prevGroup = group;
					for (BandItem totalFunction : totalFunctions) {
						addBandItem(totalFunction, group.getGroupFooter());
						groupFooterHeight += totalRowFunctionHeight;
					}					
					if (groupFooterHeight+getExcelCellHeight(this.reportStyle.getNumberOfItemRowFont()) > group.getGroupFooter().getHeight()) {						
						group.getGroupFooter().setHeight(groupFooterHeight+getExcelCellHeight(this.reportStyle.getNumberOfItemRowFont()));
					}
				}
			}
		}
		addBandItem(getNewItem(field, report), report.getItems());
	}

	/**
	 * Storage of the report being built; addColumns sets it and the percentage code reads it.
	 */
	RepDataStorage currentStorage = null;
	
	/**
	 * Adds a column for each visible storage field that is not already a group field, in storage
	 * order. An ArithmeticException from coordinate arithmetic becomes a ReportException with the
	 * localized build-failure message.
	 */
	protected void addColumns(Report report, ReportExecutionContext reportInfo) throws ReportException {
		if (reportInfo == null || reportInfo.getStorage() == null || reportInfo.getStorage().getFieldDefs() == null) {
			return;
		}
		currentStorage = reportInfo.getStorage();
		for (RepFieldDefImpl field : currentStorage.getFieldDefs()) {
			if (log.isDebugEnabled()) log.debug("  adding column " + field.getAlias());
			if (reportInfo.getGroupFields().contains(new GroupInfo(field.getAlias(), true))) {
				continue; // skip column, already present as group
			}
			if (!field.isVisible()) {
				continue; // skip invisible column
			}
			try {
				addColumn(field, report);
			} catch (ArithmeticException e) {
				throw new ReportException("Failed to build template for report: ", reportInfo.getDataSource()
						.getContext().getLocalizer().getValue(ReportKeys.ERROR_FAILED_TO_BUILD_REPORT_TEMPLATE));
			}
		}
	}

	private static String EMPTY_TOTAL_ROW_FUNCTION = " ";

	/**
	 * Gives every lower footer row the same cells in the same order as the top row, matched by
	 * name. The row count is footer height / 12, e.g. 38 gives rows at 0, 12 and 24. Missing cells
	 * become centered blank labels of the top cell's width; cells whose name is absent from the
	 * top row are dropped.
	 */
	protected void adjustGroupFooter() {
		if (report().getGroups() == null || report().getGroups().getGroupList() == null) {
			if (log.isDebugEnabled()) log.debug("Group footer won't be adjusted.");
			return;
		}
		for (Group group : report().getGroups().getGroupList()) {
			if (!group.getFields().isEmpty()) {
				if (group.getGroupFooter() != null) {
					int numOfTotalRows = group.getGroupFooter().getHeight() / totalRowFunctionHeight;
					List<BandItem> topTotalRow = getBandItems(group.getGroupFooter(), yFooter.toString());
					for (int curRow = 1; curRow < numOfTotalRows; curRow++) {
						Integer y = yFooter + curRow * totalRowFunctionHeight;
						List<BandItem> curRowItems = getBandItems(group.getGroupFooter(), y.toString());
						BandItem[] newRow = new BandItem[topTotalRow.size()];
						int column = 0;
						for (BandItem topTotalRowItem : topTotalRow) {
							BandItem item = getBandItemByName(topTotalRowItem.getName(), curRowItems);
							if (item == null) {
								newRow[column] = new Label(EMPTY_TOTAL_ROW_FUNCTION, topTotalRowItem.getName(),
										null, y.toString(), "" + topTotalRowItem.getWidth(), String.valueOf(
												totalRowFunctionHeight)
												, "center", itemsVerticalAlignment, null, null);
							} else {
								newRow[column] = item;
							}
							column++;
						}
						group.getGroupFooter().getBandItems().removeAll(curRowItems);
						group.getGroupFooter().getBandItems().addAll(java.util.Arrays.asList(newRow));
					}
				}
			}
		}
	}

	/**
	 * Same row alignment as adjustGroupFooter, for the first report-footer band.
	 */
	protected void adjustReportFooter() {
		int numOfTotalRows = report.getReportFooter().get(0).getHeight() / totalRowFunctionHeight;
		List<BandItem> topTotalRow = getBandItems(report.getReportFooter().get(0), yFooter.toString());
		for (int curRow = 1; curRow < numOfTotalRows; curRow++) {
			Integer y = yFooter + curRow * totalRowFunctionHeight;
			List<BandItem> curRowItems = getBandItems(report.getReportFooter().get(0), y.toString());
			BandItem[] newRow = new BandItem[topTotalRow.size()];
			int column = 0;
			for (BandItem topTotalRowItem : topTotalRow) {
				BandItem item = getBandItemByName(topTotalRowItem.getName(), curRowItems);
				if (item == null) {
					newRow[column] = new Label(EMPTY_TOTAL_ROW_FUNCTION, topTotalRowItem.getName(), null, y
							.toString(), "" + topTotalRowItem.getWidth(), String.valueOf(totalRowFunctionHeight)
							, "center", itemsVerticalAlignment, null, null);
				} else {
					newRow[column] = item;
				}
				column++;
			}
			report.getReportFooter().get(0).getBandItems().removeAll(curRowItems);
			report.getReportFooter().get(0).getBandItems().addAll(java.util.Arrays.asList(newRow));
		}
	}

	/**
	 * First item whose name equals name by ReportUtil.eq, or null.
	 */
	BandItem getBandItemByName(String name, Collection<BandItem> items) {
		for (BandItem curRowItem : items) {
			if (ReportUtil.eq(curRowItem.getName(), name)) {
				return curRowItem;
			}
		}
		return null;
	}

	/**
	 * Applies the pivot or plain header layout to the outer group's header; failures are logged
	 * instead of thrown.
	 */
	protected void cleanUpHeader(Report report) {
		try {
			Group lastGroup = report.getGroups().getGroupList().firstElement();
			adjustGroupHeader(lastGroup.getGroupHeader());
		} catch (Exception e) {
			log.error("Failed to distribute band items: " + ReportUtil.getFullStackTrace(e));
		}
	}

	/**
	 * Widens items to fill free space: header rows first, then each footer row from y 0 in
	 * 12-point steps below the footer height, then the data row. Grid lines are drawn last, at the
	 * final x positions. Errors are logged and the layout is left as it stands.
	 */
	protected void distributeColumns(Report report) {
		try {
			Group lastGroup = report.getGroups().getGroupList().firstElement();
			distributeBandItems(lastGroup.getGroupHeader(), yHeaderPivotColumnNames);
			distributeBandItems(lastGroup.getGroupHeader(), yHeaderPivotValues);
			distributeBandItems(lastGroup.getGroupHeader(), yHeaderNoPivotColumnNames);
			for (Group group : report.getGroups().getGroupList()) {
				if (!group.getFields().isEmpty() && group.getGroupFooter() != null) {
				for (Integer y = yFooter; y < group.getGroupFooter().getHeight(); y += totalRowFunctionHeight) {
					distributeBandItems(group.getGroupFooter(), y.toString());
				}
			}
			}
			distributeBandItems(report.getItems(), yItems);
			adjustItems(report.getItems());
		} catch (ArithmeticException e) {
			log.error("Failed to distribute band items: " + ReportUtil.getFullStackTrace(e));
		} catch (Exception e) {
			log.error("Failed to distribute band items: " + ReportUtil.getFullStackTrace(e));
		}
	}
}
