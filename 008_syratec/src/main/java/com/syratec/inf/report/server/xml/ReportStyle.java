/*
 * Resolves report colors and fonts from string properties by layering a per-instance customer set
 * over a default set loaded from the classpath resource named default. Each create factory builds
 * an instance and may load a brand resource. It then writes font name, style and size for seven
 * element groups in setFonts, and may overlay an external file chosen by system property in
 * customize, so later steps override earlier ones for the same key. Every getter goes through
 * getProperty, which prefers the customer value and falls back to the default. Font getters hand
 * the three resolved strings to getFont, which builds a Font or returns null.
 */
package com.syratec.inf.report.server.xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jboss.logging.Logger;

public class ReportStyle {
  /**
   * Filled only in the constructor from the default resource and never written afterwards;
   * getProperty reads it only as a fallback when customerProps lacks the key.
   */
  private Properties defaultProps = new Properties();
  /**
   * Highest-priority values, written by the brand resource, then setFonts, then the external file,
   * so a later write for the same key replaces an earlier one.
   */
  private Properties customerProps = new Properties();

  /**
   * Font name that setFonts applies when no brand is given or the brand does not match the one
   * compared in create.
   */
  private static final String DEFAULT_FONT_NAME = "Arial";
  /**
   * A comma-separated family list rather than a single name; it is passed unchanged as the font
   * name for the matching brand.
   */
  public static final String ATT_FONT_NAME = "'ATTAleckSans_Web', arial, sans-serif";

  /**
   * Size string that setFonts applies to each of its seven font groups; getFont parses it to the
   * integer 9.
   */
  private static final String DEFAULT_FONT_SIZE = "9";

  private final static Logger log = Logger.getLogger(ReportStyle.class);

  /**
   * getFont matches these style words without regard to case; setFonts writes only PLAIN, BOLD and
   * ITALIC, so BOLDITALIC can only come from a property file.
   */
  private static final String BOLD = "bold";
  private static final String ITALIC = "italic";
  private static final String BOLDITALIC = "bolditalic";
  private static final String PLAIN = "plain";

  /**
   * Keys looked up in the resource and custom files; each value must match the key spelled in
   * those files, or the getter falls back to the default or returns null.
   */
  private final String PIVOT_GRID_COLOR = "pivotGridColor";
  private final String ITEMS_LINE1_COLOR = "itemsLine1Color";
  private final String ITEMS_LINE2_COLOR = "itemsLine2Color";
  private final String ITEMS0_COLOR = "items0Color";
  private final String ITEMS1_COLOR = "items1Color";
  private final String ITEMS2_COLOR = "items2Color";
  private final String ITEMS_FONT_NAME = "itemsFontName";
  private final String ITEMS_FONT_STYLE = "itemsFontStyle";
  private final String ITEMS_FONT_SIZE = "itemsFontSize";
  private final String NUMBER_OF_ITEM_ROW_FONT_NAME = "numberOfItemRowFontName";
  private final String NUMBER_OF_ITEM_ROW_FONT_STYLE = "numberOfItemRowFontStyle";
  private final String NUMBER_OF_ITEM_ROW_FONT_SIZE = "numberOfItemRowFontSize";
  private final String PAGE_HEADER_FONT_NAME = "pageHeaderFontName";
  private final String PAGE_HEADER_FONT_STYLE = "pageHeaderFontStyle";
  private final String PAGE_HEADER_FONT_SIZE = "pageHeaderFontSize";
  private final String PAGE_FOOTER_FONT_NAME = "pageFooterFontName";
  private final String PAGE_FOOTER_FONT_STYLE = "pageFooterFontStyle";
  private final String PAGE_FOOTER_FONT_SIZE = "pageFooterFontSize";

  /**
   * Group keys come in sets numbered 0 to 3, and each array getter puts the value for group N at
   * index N.
   */
  private final String GROUP0_HEADER_BACKGROUND_COLOR = "group0BackgroundColors";
  private final String GROUP0_HEADER_FONT_COLOR = "group0FontColors";
  private final String GROUP0_HEADER_FONT_NAME = "group0FontName";
  private final String GROUP0_HEADER_FONT_STYLE = "group0FontStyle";
  private final String GROUP0_HEADER_FONT_SIZE = "group0FontSize";
  private final String GROUP1_HEADER_BACKGROUND_COLOR = "group1BackgroundColors";
  private final String GROUP1_HEADER_FONT_COLOR = "group1FontColors";
  private final String GROUP1_HEADER_FONT_NAME = "group1FontName";
  private final String GROUP1_HEADER_FONT_STYLE = "group1FontStyle";
  private final String GROUP1_HEADER_FONT_SIZE = "group1FontSize";
  private final String GROUP2_HEADER_BACKGROUND_COLOR = "group2BackgroundColors";
  private final String GROUP2_HEADER_FONT_COLOR = "group2FontColors";
  private final String GROUP2_HEADER_FONT_NAME = "group2FontName";
  private final String GROUP2_HEADER_FONT_STYLE = "group2FontStyle";
  private final String GROUP2_HEADER_FONT_SIZE = "group2FontSize";
  private final String GROUP3_HEADER_BACKGROUND_COLOR = "group3BackgroundColors";
  private final String GROUP3_HEADER_FONT_COLOR = "group3FontColors";
  private final String GROUP3_HEADER_FONT_NAME = "group3FontName";
  private final String GROUP3_HEADER_FONT_STYLE = "group3FontStyle";
  private final String GROUP3_HEADER_FONT_SIZE = "group3FontSize";

  private final String COLUMN_HEADER_FONT_NAME = "columnHeaderFontName";
  private final String COLUMN_HEADER_FONT_STYLE = "columnHeaderFontStyle";
  private final String COLUMN_HEADER_FONT_SIZE = "columnHeaderFontSize";
  private final String COLUMN_HEADER_BACKGROUND_COLOR = "columnHeaderBackgroundColors";
  private final String COLUMN_HEADER_FONT_COLOR = "columnHeaderFontColors";

  private final String PIVOT_DATA_NAME_LABEL_FONT_NAME = "pivotDataNameLabelFontName";
  private final String PIVOT_DATA_NAME_LABEL_FONT_STYLE = "pivotDataNameLabelFontStyle";
  private final String PIVOT_DATA_NAME_LABEL_FONT_SIZE = "pivotDataNameLabelFontSize";
  private final String PIVOT_DATA_NAME_BACKGROUND_COLOR = "pivotDataNameLabelBackgroundColors";
  private final String PIVOT_DATA_NAME_FONT_COLOR = "pivotDataNameLabelFontColors";

  private final String PIVOT_NAME_FONT_NAME = "pivotNameFontName";
  private final String PIVOT_NAME_FONT_STYLE = "pivotNameFontStyle";
  private final String PIVOT_NAME_FONT_SIZE = "pivotNameFontSize";
  private final String PIVOT_NAME_BACKGROUND_COLOR = "pivotNameBackgroundColors";
  private final String PIVOT_NAME_FONT_COLOR = "pivotNameFontColors";

  private final String NOSUB_PIVOT_HEADER_BACKGROUND_COLOR = "pivotNosubBackgroundColors";
  private final String NOSUB_PIVOT_HEADER_FONT_COLOR = "pivotNosubFontColors";
  private final String NOSUB_PIVOT_HEADER_FONT_NAME = "pivotNosubFontName";
  private final String NOSUB_PIVOT_HEADER_FONT_STYLE = "pivotNosubFontStyle";
  private final String NOSUB_PIVOT_HEADER_FONT_SIZE = "pivotNosubFontSize";

  private final String GROUP0_FOOTER_BACKGROUND_COLOR = "group0FooterBackgroundColors";
  private final String GROUP0_FOOTER_FONT_COLOR = "group0FooterFontColors";
  private final String GROUP0_FOOTER_FONT_NAME = "group0FooterFontName";
  private final String GROUP0_FOOTER_FONT_STYLE = "group0FooterFontStyle";
  private final String GROUP0_FOOTER_FONT_SIZE = "group0FooterFontSize";
  private final String GROUP1_FOOTER_BACKGROUND_COLOR = "group1FooterBackgroundColors";
  private final String GROUP1_FOOTER_FONT_COLOR = "group1FooterFontColors";
  private final String GROUP1_FOOTER_FONT_NAME = "group1FooterFontName";
  private final String GROUP1_FOOTER_FONT_STYLE = "group1FooterFontStyle";
  private final String GROUP1_FOOTER_FONT_SIZE = "group1FooterFontSize";
  private final String GROUP2_FOOTER_BACKGROUND_COLOR = "group2FooterBackgroundColors";
  private final String GROUP2_FOOTER_FONT_COLOR = "group2FooterFontColors";
  private final String GROUP2_FOOTER_FONT_NAME = "group2FooterFontName";
  private final String GROUP2_FOOTER_FONT_STYLE = "group2FooterFontStyle";
  private final String GROUP2_FOOTER_FONT_SIZE = "group2FooterFontSize";
  private final String GROUP3_FOOTER_BACKGROUND_COLOR = "group3FooterBackgroundColors";
  private final String GROUP3_FOOTER_FONT_COLOR = "group3FooterFontColors";
  private final String GROUP3_FOOTER_FONT_NAME = "group3FooterFontName";
  private final String GROUP3_FOOTER_FONT_STYLE = "group3FooterFontStyle";
  private final String GROUP3_FOOTER_FONT_SIZE = "group3FooterFontSize";

  private final String REPORT_FOOTER_LINE_COLOR = "reportFooterLineColor";
  private final String REPORT_FOOTER_BACKGROUND_COLOR = "reportFooterBackgroundColor";
  private final String REPORT_FOOTER_FONT_COLOR = "reportFooterFontColor";
  private final String REPORT_FOOTER_FONT_NAME = "reportFooterFontName";
  private final String REPORT_FOOTER_FONT_STYLE = "reportFooterFontStyle";
  private final String REPORT_FOOTER_FONT_SIZE = "reportFooterFontSize";

  private final String REPORT_HEADER_HEADING_FONT_NAME = "reportHeaderHeadingFontName";
  private final String REPORT_HEADER_HEADING_FONT_STYLE = "reportHeaderHeadingFontStyle";
  private final String REPORT_HEADER_HEADING_FONT_SIZE = "reportHeaderHeadingFontSize";

  private final String REPORT_HEADER_CRITERIA_NAME_FONT_NAME = "reportHeaderCriteriaNameFontName";
  private final String REPORT_HEADER_CRITERIA_NAME_FONT_STYLE = "reportHeaderCriteriaNameFontStyle";
  private final String REPORT_HEADER_CRITERIA_NAME_FONT_SIZE = "reportHeaderCriteriaNameFontSize";

  private final String REPORT_HEADER_CRITERIA_VALUE_FONT_NAME = "reportHeaderCriteriaValueFontName";
  private final String REPORT_HEADER_CRITERIA_VALUE_FONT_STYLE = "reportHeaderCriteriaValueFontStyle";
  private final String REPORT_HEADER_CRITERIA_VALUE_FONT_SIZE = "reportHeaderCriteriaValueFontSize";

  private final String HYPERLINK_COLOR = "hyperlinkFontColor";

  /**
   * Private, so instances come only from the create factories; each new instance reads the default
   * resource again rather than sharing one copy.
   */
  private ReportStyle() {
    loadResourceFile("default", defaultProps);
  }

  /**
   * No brand resource and no external file are read, so every key that setFonts does not write
   * resolves from defaultProps alone.
   */
  public static synchronized ReportStyle create() {
    ReportStyle style = new ReportStyle();
    style.setFonts(DEFAULT_FONT_NAME);
    return style;
  }

  /**
   * setFonts runs after the brand resource, so the brand file cannot change the font keys setFonts
   * writes; customize runs last, so an external file can override those keys and any other.
   */
  public static synchronized ReportStyle create(String brand, long domainId) {
    ReportStyle style = new ReportStyle();

    // A missing brand resource is skipped and leaves customerProps empty until setFonts runs; a
    // null brand becomes a lookup for null.properties through string concatenation.
    loadResourceFile(brand, style.customerProps);
    // Only an exact, case-sensitive match selects ATT_FONT_NAME; any other value, including null,
    // gets the default font name.
    String fontName = "att".equals(brand) ? ATT_FONT_NAME : ReportStyle.DEFAULT_FONT_NAME;
    style.setFonts(fontName);
    style.customize(domainId);

    return style;
  }

  /**
   * This factory calls create() while already holding the class lock, which works because
   * intrinsic locks are reentrant; no brand resource is read, so brand keys come only from the
   * external file or the defaults.
   */
  public static synchronized ReportStyle create(long domainId) {
    ReportStyle style = ReportStyle.create();
    style.setFonts(ReportStyle.DEFAULT_FONT_NAME);
    style.customize(domainId);
    return style;
  }

  /**
   * Merges an external properties file into customerProps and prefers a domain-specific system
   * property over the general one; for domainId 42 it checks report.styles.file.d42 first and then
   * report.styles.file.
   */
  private void customize(long domainId) {
    // Now let's set some styles specified in file, if such system property exists
    String filePath = System.getProperty("report.styles.file.d" + domainId);
    if (filePath == null)
      filePath = System.getProperty("report.styles.file");

    // With neither property set nothing is loaded; a load failure is only logged, so the instance
    // still answers with brand and default values.
    if (filePath != null) {
      try (InputStream is = new FileInputStream(filePath)) {
        // Keys in the file replace customer keys with the same name, including the font keys that
        // setFonts wrote.
        customerProps.load(is);
      }
      catch (FileNotFoundException e) {
        log.error("Specified customer report styles file not found: " + filePath, e);
      }
      catch (IOException e) {
        log.error("Could not load report styles from custom file " + filePath, e);
      }
    }
  }

  /**
   * Loads a classpath resource from /resources/report/style/ into props; for example, the name
   * default becomes /resources/report/style/default.properties.
   */
  private static void loadResourceFile(String name, Properties props) {
    try (InputStream file = ReportStyle.class.getResourceAsStream("/resources/report/style/" + name + ".properties")) {
      // getResourceAsStream returns null for an absent resource, and that case is treated as
      // nothing to load rather than as an error.
      if (file != null) {
        props.load(file);
      }
    }
    catch (IOException e) {
      log.error("Could not load report styles", e);
    }
  }

  /**
   * Covers items, column header, pivot data name label, pivot name and the three report header
   * parts; the page header, page footer, row count, group, no-sub pivot and report footer fonts
   * come only from the property files.
   */
  private void setFonts(String name) {
    // set up all font names with the given name, e.g. "Arial", plus default styles and sizes
    customerProps.setProperty(ITEMS_FONT_NAME, name);
    customerProps.setProperty(ITEMS_FONT_STYLE, PLAIN);
    customerProps.setProperty(ITEMS_FONT_SIZE, DEFAULT_FONT_SIZE);

    customerProps.setProperty(COLUMN_HEADER_FONT_NAME, name);
    customerProps.setProperty(COLUMN_HEADER_FONT_STYLE, BOLD);
    customerProps.setProperty(COLUMN_HEADER_FONT_SIZE, DEFAULT_FONT_SIZE);

    customerProps.setProperty(PIVOT_DATA_NAME_LABEL_FONT_NAME, name);
    customerProps.setProperty(PIVOT_DATA_NAME_LABEL_FONT_STYLE, BOLD);
    customerProps.setProperty(PIVOT_DATA_NAME_LABEL_FONT_SIZE, DEFAULT_FONT_SIZE);

    customerProps.setProperty(PIVOT_NAME_FONT_NAME, name);
    customerProps.setProperty(PIVOT_NAME_FONT_STYLE, BOLD);
    customerProps.setProperty(PIVOT_NAME_FONT_SIZE, DEFAULT_FONT_SIZE);

    customerProps.setProperty(REPORT_HEADER_HEADING_FONT_NAME, name);
    customerProps.setProperty(REPORT_HEADER_HEADING_FONT_STYLE, BOLD);
    customerProps.setProperty(REPORT_HEADER_HEADING_FONT_SIZE, DEFAULT_FONT_SIZE);

    customerProps.setProperty(REPORT_HEADER_CRITERIA_NAME_FONT_NAME, name);
    customerProps.setProperty(REPORT_HEADER_CRITERIA_NAME_FONT_STYLE, ITALIC);
    customerProps.setProperty(REPORT_HEADER_CRITERIA_NAME_FONT_SIZE, DEFAULT_FONT_SIZE);

    customerProps.setProperty(REPORT_HEADER_CRITERIA_VALUE_FONT_NAME, name);
    customerProps.setProperty(REPORT_HEADER_CRITERIA_VALUE_FONT_STYLE, PLAIN);
    customerProps.setProperty(REPORT_HEADER_CRITERIA_VALUE_FONT_SIZE, DEFAULT_FONT_SIZE);
  }

  /**
   * Returns null when any of the three strings is absent or the size is below 1, so callers must
   * handle a null Font; a non-numeric size makes Integer.valueOf throw NumberFormatException.
   */
  private static Font getFont(String name, String style, String size) {
    if (name == null || style == null || size == null || Integer.valueOf(size) < 1)
      return null;

    // style codes: 0 = plain, 1 = bold, 2 = italic, 3 = bold italic
    int fontStyle = 0;
    int fontSize = Integer.valueOf(size);
    // An unrecognized style word leaves fontStyle at 0, which means plain. For example, name
    // Arial, style Bold and size 12 give new Font("Arial", 1, 12).
    if (style.equalsIgnoreCase(PLAIN))
      fontStyle = 0;
    else if (style.equalsIgnoreCase(BOLD))
      fontStyle = 1;
    else if (style.equalsIgnoreCase(ITALIC))
      fontStyle = 2;
    else if (style.equalsIgnoreCase(BOLDITALIC))
      fontStyle = 3;

    return new Font(name, fontStyle, fontSize);
  }

  /**
   * A customer value wins, then a default value, and a key found in neither returns null; the
   * default lookup runs on every call, even when the customer value is present.
   */
  protected String getProperty(String key) {
    return customerProps.getProperty(key, defaultProps.getProperty(key));
  }

  public String getPivotGridColor() {
    return getProperty(PIVOT_GRID_COLOR);
  }

  public String getItemsLine1Color() {
    return getProperty(ITEMS_LINE1_COLOR);
  }

  public String getItemsLine2Color() {
    return getProperty(ITEMS_LINE2_COLOR);
  }

  public String getItems0Color() {
    return getProperty(ITEMS0_COLOR);
  }

  public String getItems1Color() {
    return getProperty(ITEMS1_COLOR);
  }

  public String getItems2Color() {
    return getProperty(ITEMS2_COLOR);
  }

  public Font getItemsFont() {
    return getFont(getProperty(ITEMS_FONT_NAME), getProperty(ITEMS_FONT_STYLE), getProperty(ITEMS_FONT_SIZE));
  }

  /**
   * Returns the same four group header fonts as getGroupHeaderFonts.
   */
  public Font[] getGroupFont() {
    return getGroupHeaderFonts();
  }

  public Font getNumberOfItemRowFont() {
    return getFont(getProperty(NUMBER_OF_ITEM_ROW_FONT_NAME),
        getProperty(NUMBER_OF_ITEM_ROW_FONT_STYLE),
        getProperty(NUMBER_OF_ITEM_ROW_FONT_SIZE));
  }

  public Font getPageHeaderFont() {
    return getFont(getProperty(PAGE_HEADER_FONT_NAME),
        getProperty(PAGE_HEADER_FONT_STYLE),
        getProperty(PAGE_HEADER_FONT_SIZE));
  }

  public Font getPageFooterFont() {
    return getFont(getProperty(PAGE_FOOTER_FONT_NAME),
        getProperty(PAGE_FOOTER_FONT_STYLE),
        getProperty(PAGE_FOOTER_FONT_SIZE));
  }

  /**
   * An entry is null when its level has no key in either property set.
   */
  public String[] getGroupHeaderBackgroundColors() {
    return new String[] {getProperty(GROUP0_HEADER_BACKGROUND_COLOR),
        getProperty(GROUP1_HEADER_BACKGROUND_COLOR),
        getProperty(GROUP2_HEADER_BACKGROUND_COLOR),
        getProperty(GROUP3_HEADER_BACKGROUND_COLOR)
    };
  }

  public String[] getGroupHeaderFontColors() {
    return new String[] {getProperty(GROUP0_HEADER_FONT_COLOR),
        getProperty(GROUP1_HEADER_FONT_COLOR),
        getProperty(GROUP2_HEADER_FONT_COLOR),
        getProperty(GROUP3_HEADER_FONT_COLOR)
    };
  }

  /**
   * Each level's font is resolved on its own, so one entry can be null while the others are set.
   */
  public Font[] getGroupHeaderFonts() {
    return new Font[] {
        getFont(getProperty(GROUP0_HEADER_FONT_NAME), getProperty(GROUP0_HEADER_FONT_STYLE), getProperty(GROUP0_HEADER_FONT_SIZE)),
        getFont(getProperty(GROUP1_HEADER_FONT_NAME), getProperty(GROUP1_HEADER_FONT_STYLE), getProperty(GROUP1_HEADER_FONT_SIZE)),
        getFont(getProperty(GROUP2_HEADER_FONT_NAME), getProperty(GROUP2_HEADER_FONT_STYLE), getProperty(GROUP2_HEADER_FONT_SIZE)),
        getFont(getProperty(GROUP3_HEADER_FONT_NAME), getProperty(GROUP3_HEADER_FONT_STYLE), getProperty(GROUP3_HEADER_FONT_SIZE))
    };
  }

  public String getColumnHeaderBackgroundColor() {
    return getProperty(COLUMN_HEADER_BACKGROUND_COLOR);
  }

  public String getColumnHeaderFontColor() {
    return getProperty(COLUMN_HEADER_FONT_COLOR);
  }

  public Font getColumnHeaderFont() {
    return getFont(getProperty(COLUMN_HEADER_FONT_NAME),
        getProperty(COLUMN_HEADER_FONT_STYLE), getProperty(COLUMN_HEADER_FONT_SIZE));
  }

  public String getNoSubPivotHeaderBackgroundColors() {
    return getProperty(NOSUB_PIVOT_HEADER_BACKGROUND_COLOR);
  }

  public String getNoSubPivotHeaderFontColors() {
    return getProperty(NOSUB_PIVOT_HEADER_FONT_COLOR);
  }

  public Font getNoSubPivotHeaderLabelFont() {
    return getFont(getProperty(NOSUB_PIVOT_HEADER_FONT_NAME),
        getProperty(NOSUB_PIVOT_HEADER_FONT_STYLE), getProperty(NOSUB_PIVOT_HEADER_FONT_SIZE));
  }

  public String getPivotDataNameBackgroundColors() {
    return getProperty(PIVOT_DATA_NAME_BACKGROUND_COLOR);
  }

  public String getPivotDataNameFontColors() {
    return getProperty(PIVOT_DATA_NAME_FONT_COLOR);
  }

  public Font getPivotDataNameLabelFont() {
    return getFont(getProperty(PIVOT_DATA_NAME_LABEL_FONT_NAME),
        getProperty(PIVOT_DATA_NAME_LABEL_FONT_STYLE), getProperty(PIVOT_DATA_NAME_LABEL_FONT_SIZE));
  }

  public String getPivotNameBackgroundColors() {
    return getProperty(PIVOT_NAME_BACKGROUND_COLOR);
  }

  public String getPivotNameFontColors() {
    return getProperty(PIVOT_NAME_FONT_COLOR);
  }

  public Font getPivotNameFont() {
    return getFont(getProperty(PIVOT_NAME_FONT_NAME),
        getProperty(PIVOT_NAME_FONT_STYLE), getProperty(PIVOT_NAME_FONT_SIZE));
  }

  /**
   * Returns the raw size string, not parsed and not checked against the below-1 rule that getFont
   * applies.
   */
  public String getPivotNameFontSize() {
    return getProperty(PIVOT_NAME_FONT_SIZE);
  }

  public String[] getGroupFooterBackgroundColors() {
    return new String[] {getProperty(GROUP0_FOOTER_BACKGROUND_COLOR),
        getProperty(GROUP1_FOOTER_BACKGROUND_COLOR),
        getProperty(GROUP2_FOOTER_BACKGROUND_COLOR),
        getProperty(GROUP3_FOOTER_BACKGROUND_COLOR)
    };
  }

  public String[] getGroupFooterFontColors() {
    return new String[] {getProperty(GROUP0_FOOTER_FONT_COLOR),
        getProperty(GROUP1_FOOTER_FONT_COLOR),
        getProperty(GROUP2_FOOTER_FONT_COLOR),
        getProperty(GROUP3_FOOTER_FONT_COLOR)
    };
  }

  /**
   * Indexed by group level like the header fonts; each entry follows getFont's null rules.
   */
  public Font[] getGroupFooterFonts() {
    return new Font[] {
        getFont(getProperty(GROUP0_FOOTER_FONT_NAME), getProperty(GROUP0_FOOTER_FONT_STYLE), getProperty(GROUP0_FOOTER_FONT_SIZE)),
        getFont(getProperty(GROUP1_FOOTER_FONT_NAME), getProperty(GROUP1_FOOTER_FONT_STYLE), getProperty(GROUP1_FOOTER_FONT_SIZE)),
        getFont(getProperty(GROUP2_FOOTER_FONT_NAME), getProperty(GROUP2_FOOTER_FONT_STYLE), getProperty(GROUP2_FOOTER_FONT_SIZE)),
        getFont(getProperty(GROUP3_FOOTER_FONT_NAME), getProperty(GROUP3_FOOTER_FONT_STYLE), getProperty(GROUP3_FOOTER_FONT_SIZE))
    };
  }

  public String getReportFooterLineColor() {
    return getProperty(REPORT_FOOTER_LINE_COLOR);
  }

  public String getReportFooterBackgroundColor() {
    return getProperty(REPORT_FOOTER_BACKGROUND_COLOR);
  }

  public String getReportFooterFontColor() {
    return getProperty(REPORT_FOOTER_FONT_COLOR);
  }

  public Font getReportFooterFont() {
    return getFont(getProperty(REPORT_FOOTER_FONT_NAME),
        getProperty(REPORT_FOOTER_FONT_STYLE), getProperty(REPORT_FOOTER_FONT_SIZE));
  }

  public Font getReportHeaderHeadingFont() {
    return getFont(getProperty(REPORT_HEADER_HEADING_FONT_NAME),
        getProperty(REPORT_HEADER_HEADING_FONT_STYLE), getProperty(REPORT_HEADER_HEADING_FONT_SIZE));
  }

  public Font getReportHeaderCriteriaNameFont() {
    return getFont(getProperty(REPORT_HEADER_CRITERIA_NAME_FONT_NAME),
        getProperty(REPORT_HEADER_CRITERIA_NAME_FONT_STYLE), getProperty(REPORT_HEADER_CRITERIA_NAME_FONT_SIZE));
  }

  public Font getReportHeaderCriteriaValueFont() {
    return getFont(getProperty(REPORT_HEADER_CRITERIA_VALUE_FONT_NAME),
        getProperty(REPORT_HEADER_CRITERIA_VALUE_FONT_STYLE), getProperty(REPORT_HEADER_CRITERIA_VALUE_FONT_SIZE));
  }

  /**
   * Returns the stored color string with no format check.
   */
  public String getHyperlinkFontColor() {
    return getProperty(HYPERLINK_COLOR);
  }
}
