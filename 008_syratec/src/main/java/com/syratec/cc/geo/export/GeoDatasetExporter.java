/*
 * Builds Excel (HSSF) workbooks, returned as input streams, from five geo lookup tables: a full
 * export of one dataset, a side-by-side diff of two datasets, or an export of the correction
 * tables. Each builder needs a DbExporter set through withDataExporter before export(). export()
 * stores a header builder in a field and then passes the step builder through five tab methods in
 * a fixed order. Each tab method queries its table and adds one tab with a data source, that
 * header and a row builder. Row builders restyle cells already present in a data row to mark
 * empty, missing, unequal or new values, or time zones the Java validator rejects.
 */
package com.syratec.cc.geo.export;

import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.db.DbColumn;
import com.syratec.cc.geo.npanxxdotcom.JavaTimeZoneValidator;
import com.syratec.cc.geo.source.Source;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.jboss.logging.Logger;

public class GeoDatasetExporter {

    /**
     * Entry point for a diff in which datasetId becomes the left dataset. The right dataset comes
     * from toDataset, and withDataExporter must be called before export().
     */
    public static DiffExportBuilder diffDataset(final long datasetId, final String datasetName) {
        return new DiffExportBuilder(datasetId, datasetName);
    }

    /**
     * Entry point for exporting one dataset; withDataExporter must be called before export().
     */
    public static ExportDatasetBuilder exportDataset(final long datasetId, final String datasetName) {
        return new ExportDatasetBuilder(datasetId, datasetName);
    }

    /**
     * Entry point for exporting the correction tables, which take no dataset id.
     */
    public static ExportCorrectionsBuilder exportCorrections() {
        return new ExportCorrectionsBuilder();
    }

    /**
     * Fluent builder for a two-dataset comparison. The left dataset is fixed by the constructor
     * and the right one by toDataset. If toDataset is never called, datasetId2 keeps its default
     * of 0 and datasetName2 stays null, and both are used as they are.
     */
    public static final class DiffExportBuilder {
        private final Logger logger = Logger.getLogger(DiffExportBuilder.class);

        private final String datasetName1;
        private final long datasetId1;

        private long datasetId2;
        private String datasetName2;

        private DbExporter dbExporter;
        /**
         * Starts as the shared null object. export() replaces it before any tab method reads it.
         */
        private ExcelTemplate.HeaderBuilder headerBuilder = ExcelTemplate.HeaderBuilder.NullObject.INSTANCE;

        private DiffExportBuilder(long datasetId1, String datasetName1) {
            this.datasetId1 = datasetId1;
            this.datasetName1 = datasetName1;
        }

        public DiffExportBuilder withDataExporter(final DbExporter dbExporter) {
            this.dbExporter = dbExporter;
            return this;
        }

        public DiffExportBuilder toDataset(final long datasetId2, final String datasetName2) {
            this.datasetId2 = datasetId2;
            this.datasetName2 = datasetName2;
            return this;
        }

        /**
         * Throws NullPointerException if no DbExporter was set. Each tab method runs its query as
         * soon as it is called, so an SQLException can end the chain partway with no workbook
         * built.
         */
        public InputStream export() throws IOException, SQLException {
            Preconditions.checkNotNull(dbExporter);
            logger.debug("createDiff(): datasetName1=" + datasetName1 + " (" + datasetId1 + ")" +
                    "; datasetName2=" + datasetName2 + " (" + datasetId2 + ")");

            // The title embeds the current time in milliseconds, so two exports of the same pair
            // get different titles.
            final String title = MessageConstants.Export.Title.diffWasExportedAt(System.currentTimeMillis());
            // Must come before the tab methods, because each one hands the current field value to
            // withHeaderBuilder. Reassigning the field afterwards would not change tabs already
            // added.
            headerBuilder = getHeader(title, datasetName1, datasetName2);
            // ExcelTemplate.builder() gives a NameTabStep. The NextSteps each tab method returns
            // is passed on as a NameTabStep, so NextSteps must be a subtype of it, and the five
            // tabs appear in this call order.
            ExcelTemplate.Builder.NextSteps tabBuilder = phoneTzTab(ExcelTemplate.builder());
            tabBuilder = phoneRegionTab(tabBuilder);
            tabBuilder = postcodeTz(tabBuilder);
            tabBuilder = postcodeRegion(tabBuilder);
            tabBuilder = regionTz(tabBuilder);

            // build() assembles every tab added above; the workbook is handed back only as a
            // stream.
            return tabBuilder.build().getStream();
        }

        /**
         * The diff header reuses the common header (title row plus column-alias row) and then adds
         * a third row. That row puts the two dataset names above columns 1 and 2, because both
         * value columns share the same alias.
         */
        private static ExcelTemplate.HeaderBuilder getHeader(final String title,
                                                             final String datasetName1, final String datasetName2) {
            return new ExcelTemplate.HeaderBuilder() {
                @Override
                public void buildHeader(ExcelTemplate.Context context, HSSFWorkbook wb, HSSFSheet sheet) {
                    final ExcelTemplate.HeaderBuilder commonHeaderBuilder = GeoDatasetExporter.getCommonHeaderBuilder(title);
                    commonHeaderBuilder.buildHeader(context, wb, sheet);
                    // TITLE style is reused for the dataset-name row so it matches the title row.
                    buildDatasetTitle(sheet, context.getStyleProvider().
                            getStyle(ExcelTemplate.StyleProvider.KnownStyle.TITLE, wb));
                }

                private void buildDatasetTitle(HSSFSheet sheet, HSSFCellStyle style) {
                    // getPhysicalNumberOfRows is the next free index while rows are added
                    // consecutively from 0. After the two common header rows this is row 2.
                    final HSSFRow dataSetRow = sheet.createRow(sheet.getPhysicalNumberOfRows());
                    // Cell 0 sits above the key column. It stays blank but is styled so the row
                    // looks continuous.
                    final HSSFCell emptyCell = dataSetRow.createCell(0);
                    emptyCell.setCellStyle(style);

                    final HSSFCell ds1Cell = dataSetRow.createCell(1);
                    ds1Cell.setCellStyle(style);

                    final HSSFCell ds2Cell = dataSetRow.createCell(2);
                    ds2Cell.setCellStyle(style);

                    ds1Cell.setCellValue(new HSSFRichTextString(datasetName1));
                    ds2Cell.setCellValue(new HSSFRichTextString(datasetName2));
                }
            };
        }

        /**
         * Row builder for diff tabs. Every value column is compared with column 1, the left
         * dataset, and column 0 (the key) is never touched. Example: left "America/Chicago", right
         * "America/Denver" leaves column 1 unstyled and marks column 2 UNEQUAL_VALUE. Left null,
         * right "X" marks column 1 MISSING_VALUE and column 2 NEW_VALUE. Left "", right "X" counts
         * as unequal, not new, because "" is not null.
         */
        private static ExcelTemplate.RowBuilder getRowBuilder(final String emptyValueLabel) {
            return new ExcelTemplate.RowBuilder() {
                @Override
                protected void setStyles(ExcelTemplate.Context context, Row data, HSSFRow row, HSSFWorkbook wb) {
                    // Fixed at index 1, which matches the column order every diff tab declares:
                    // key, first dataset, second dataset.
                    final String leftValueColumn = context.getColumnName(1); // 2nd column; index 1.
                    final String leftValue = data.getField(leftValueColumn); // if null, it's recognized as new value
                    final ExcelTemplate.StyleProvider styleProvider = context.getStyleProvider();

                    // Starts at 1, so column 1 is compared with itself: a non-empty left value
                    // always ends up with no style change.
                    for (int i = 1; i < context.getColumns().size(); i++) {
                        final String columnName = context.getColumnName(i);
                        final String currValue = data.getField(columnName);

                        // Assumes cell i already exists in the row. The cast to short limits the
                        // index to the old POI short-index API.
                        final HSSFCell currCell = row.getCell((short) i);

                        // Absent means the cell keeps whatever style it already has, which is the
                        // case for values equal to the left one.
                        Optional<HSSFCellStyle> styleOpt = Optional.absent();

                        if (currValue != null) {
                            // An empty string takes priority over the comparison. The cell text is
                            // replaced by the tab-specific label, and the raw value is never
                            // compared.
                            if (currValue.isEmpty()) {
                                styleOpt = Optional.of(styleProvider.getStyle(
                                        ExcelTemplate.StyleProvider.KnownStyle.EMPTY_VALUE, wb));
                                currCell.setCellValue(new HSSFRichTextString(emptyValueLabel));
                            } else if (!currValue.equals(leftValue)) {
                                if (leftValue != null) { // column not new
                                    styleOpt = Optional.of(styleProvider.getStyle(
                                            ExcelTemplate.StyleProvider.KnownStyle.UNEQUAL_VALUE, wb));
                                } else { // column new
                                    styleOpt = Optional.of(styleProvider.getStyle(
                                            ExcelTemplate.StyleProvider.KnownStyle.NEW_VALUE, wb));
                                }
                            }
                        } else { // value == null
                            // A null field means the key has no row in that dataset. The text is
                            // left untouched and only the style marks it.
                            styleOpt = Optional.of(styleProvider.getStyle(
                                    ExcelTemplate.StyleProvider.KnownStyle.MISSING_VALUE, wb));
                        }

                        // The cell style is changed only when one of the branches above picked
                        // one.
                        if (styleOpt.isPresent()) {
                            currCell.setCellStyle(styleOpt.get());
                        }
                    }
                }
            };
        }

        /**
         * Diffs the phone-prefix-to-time-zone table between the two datasets. The row builder
         * reads fields named by the value columns, so rows from this source must carry one field
         * per dataset, named by its id as a decimal string. That is why Long.toString(datasetId)
         * is used as the column name. Each withAlias sets the header text shown for the column
         * added just before it.
         */
        private ExcelTemplate.Builder.NextSteps phoneTzTab(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzDatasetDiff("phone_npanxx_e164_tz", DbColumn.PREFIX.column(),
                    DbColumn.TZ_ID.column(), datasetId1, datasetId2);

            return tabBuilder.addNewTab("Phone_TZ")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getRowBuilder("None (Not in DB)"))
                    .withValueColumn(DbColumn.PREFIX.column())
                    .withAlias("Phone")
                    .withValueColumn(Long.toString(datasetId1))
                    .withAlias("Time Zone")
                    .withValueColumn(Long.toString(datasetId2))
                    .withAlias("Time Zone"); // datasets to display
        }

        /**
         * Same layout as the phone time-zone tab, but uses the plain value diff query on the
         * region table and labels empty cells "None" instead of "None (Not in DB)".
         */
        private ExcelTemplate.Builder.NextSteps phoneRegionTab(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportValueDatasetDiff("phone_npanxx_e164_region", DbColumn.PREFIX.column(),
                    DbColumn.REGION.column(), datasetId1, datasetId2);

            return tabBuilder.addNewTab("Phone_Region")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getRowBuilder("None"))
                    .withValueColumn(DbColumn.PREFIX.column())
                    .withAlias("Phone")
                    .withValueColumn(Long.toString(datasetId1))
                    .withAlias("Region")
                    .withValueColumn(Long.toString(datasetId2))
                    .withAlias("Region"); // datasets to display
        }

        /**
         * Postcode-to-time-zone diff, using the time-zone diff query and the "None (Not in DB)"
         * label.
         */
        private ExcelTemplate.Builder.NextSteps postcodeTz(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzDatasetDiff("postcode_tz", DbColumn.POSTCODE.column(),
                    DbColumn.TZ_ID.column(), datasetId1, datasetId2);

            return tabBuilder.addNewTab("Postcode_Tz")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getRowBuilder("None (Not in DB)"))
                    .withValueColumn(DbColumn.POSTCODE.column())
                    .withAlias("Postcode")
                    .withValueColumn(Long.toString(datasetId1))
                    .withAlias("Time Zone")
                    .withValueColumn(Long.toString(datasetId2))
                    .withAlias("Time Zone"); // datasets to display
        }

        /**
         * Postcode-to-region diff, using the plain value diff query and the "None" label.
         */
        private ExcelTemplate.Builder.NextSteps postcodeRegion(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportValueDatasetDiff("postcode_region", DbColumn.POSTCODE.column(),
                    DbColumn.REGION.column(), datasetId1, datasetId2);

            return tabBuilder.addNewTab("Postcode_Region")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getRowBuilder("None"))
                    .withValueColumn(DbColumn.POSTCODE.column())
                    .withAlias("Postcode")
                    .withValueColumn(Long.toString(datasetId1))
                    .withAlias("Region")
                    .withValueColumn(Long.toString(datasetId2))
                    .withAlias("Region"); // datasets to display
        }

        /**
         * Region-to-time-zone diff; here the key column is the region column itself.
         */
        private ExcelTemplate.Builder.NextSteps regionTz(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzDatasetDiff("region_tz", DbColumn.REGION.column(),
                    DbColumn.TZ_ID.column(), datasetId1, datasetId2);

            return tabBuilder.addNewTab("Region_Tz")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getRowBuilder("None (Not in DB)"))
                    .withValueColumn(DbColumn.REGION.column())
                    .withAlias("Region")
                    .withValueColumn(Long.toString(datasetId1))
                    .withAlias("Time Zone")
                    .withValueColumn(Long.toString(datasetId2))
                    .withAlias("Time Zone"); // datasets to display
        }
    }

    /**
     * Fluent builder for a single-dataset export. The tabs are the same five as the diff, but each
     * has only a key column and one value column named after the database column.
     */
    public static class ExportDatasetBuilder {
        /**
         * Index of the first column the row builders restyle; column 0 holds the key and is never
         * changed.
         */
        public static final int VALUE_COL_INDEX = 1;
        private final Logger logger = Logger.getLogger(ExportDatasetBuilder.class);
        private final long datasetId;
        private final String datasetName;
        private DbExporter dbExporter;
        /**
         * Replaced in export() with the common header before the tab methods read it.
         */
        private ExcelTemplate.HeaderBuilder headerBuilder = ExcelTemplate.HeaderBuilder.NullObject.INSTANCE;

        private ExportDatasetBuilder(long datasetId, String datasetName) {
            this.datasetId = datasetId;
            this.datasetName = datasetName;
        }

        public ExportDatasetBuilder withDataExporter(final DbExporter dbExporter) {
            this.dbExporter = dbExporter;
            return this;
        }

        /**
         * The debug line is written before the null check, so it appears even when the export then
         * fails for lack of a DbExporter.
         */
        public InputStream export() throws IOException, SQLException {
            logger.debug("export(): datasetId=" + datasetId + "; datasetName=" + datasetName);
            Preconditions.checkNotNull(dbExporter);

            // The title carries both the export time and the dataset name. There is no extra
            // dataset-name row as in the diff.
            final String title = MessageConstants.Export.Title.datasetWasExportedAt(System.currentTimeMillis(), datasetName);
            headerBuilder = GeoDatasetExporter.getCommonHeaderBuilder(title);
            // Same fixed tab order as the diff, so both workbook types list their tabs
            // identically.
            ExcelTemplate.Builder.NextSteps tabBuilder = phoneTzTab(ExcelTemplate.builder());
            tabBuilder = phoneRegionTab(tabBuilder);
            tabBuilder = postcodeTz(tabBuilder);
            tabBuilder = postcodeRegion(tabBuilder);
            tabBuilder = regionTz(tabBuilder);

            return tabBuilder.build().getStream();
        }

        /**
         * Unlike the diff, the value column is the TZ_ID column name itself, so rows are read by
         * that field name. The time-zone row builder flags values the Java validator rejects.
         */
        private ExcelTemplate.Builder.NextSteps phoneTzTab(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzDataset("phone_npanxx_e164_tz", DbColumn.PREFIX.column(),
                    DbColumn.TZ_ID.column(), datasetId);

            return tabBuilder.addNewTab("Phone_TZ")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingTimeZoneRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.PREFIX.column())
                    .withAlias("Phone")
                    .withValueColumn(DbColumn.TZ_ID.column())
                    .withAlias("Time Zone"); // dataset to display
        }

        /**
         * Region values are only checked for empty or missing, never validated.
         */
        private ExcelTemplate.Builder.NextSteps phoneRegionTab(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportValueDataset("phone_npanxx_e164_region", DbColumn.PREFIX.column(),
                    DbColumn.REGION.column(), datasetId);

            return tabBuilder.addNewTab("Phone_Region")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingValueRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.PREFIX.column())
                    .withAlias("Phone")
                    .withValueColumn(DbColumn.REGION.column())
                    .withAlias("Region"); // dataset to display
        }

        /**
         * Postcode-to-time-zone tab with the same time-zone validation as the phone tab.
         */
        private ExcelTemplate.Builder.NextSteps postcodeTz(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzDataset("postcode_tz", DbColumn.POSTCODE.column(),
                    DbColumn.TZ_ID.column(), datasetId);

            return tabBuilder.addNewTab("Postcode_Tz")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingTimeZoneRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.POSTCODE.column())
                    .withAlias("Postcode")
                    .withValueColumn(DbColumn.TZ_ID.column())
                    .withAlias("Time Zone"); // dataset to display
        }

        /**
         * Postcode-to-region tab, checked only for empty or missing values.
         */
        private ExcelTemplate.Builder.NextSteps postcodeRegion(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportValueDataset("postcode_region", DbColumn.POSTCODE.column(),
                    DbColumn.REGION.column(), datasetId);

            return tabBuilder.addNewTab("Postcode_Region")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingValueRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.POSTCODE.column())
                    .withAlias("Postcode")
                    .withValueColumn(DbColumn.REGION.column())
                    .withAlias("Region"); // dataset to display
        }

        /**
         * Region-to-time-zone tab, keyed by the region column.
         */
        private ExcelTemplate.Builder.NextSteps regionTz(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzDataset("region_tz", DbColumn.REGION.column(),
                    DbColumn.TZ_ID.column(), datasetId);

            return tabBuilder.addNewTab("Region_Tz")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingTimeZoneRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.REGION.column())
                    .withAlias("Region")
                    .withValueColumn(DbColumn.TZ_ID.column())
                    .withAlias("Time Zone"); // dataset to display
        }
    }

    /**
     * Fluent builder that exports the five correction tables. Its tabs and row builders mirror the
     * single-dataset export, but the queries take no dataset id.
     */
    public static class ExportCorrectionsBuilder {
        private static final int VALUE_COL_INDEX = 1;
        private final Logger logger = Logger.getLogger(ExportDatasetBuilder.class);
        private DbExporter dbExporter;
        private ExcelTemplate.HeaderBuilder headerBuilder = ExcelTemplate.HeaderBuilder.NullObject.INSTANCE;

        public ExportCorrectionsBuilder withDataExporter(final DbExporter dbExporter) {
            this.dbExporter = dbExporter;
            return this;
        }

        public InputStream export() throws IOException, SQLException {
            logger.debug("export correction tables");
            Preconditions.checkNotNull(dbExporter);

            // The title carries only the export time; no dataset name applies here.
            final String title = MessageConstants.Export.Title.correctionWasExportedAt(System.currentTimeMillis());
            headerBuilder = GeoDatasetExporter.getCommonHeaderBuilder(title);
            ExcelTemplate.Builder.NextSteps tabBuilder = phoneTzTab(ExcelTemplate.builder());
            tabBuilder = phoneRegionTab(tabBuilder);
            tabBuilder = postcodeTz(tabBuilder);
            tabBuilder = postcodeRegion(tabBuilder);
            tabBuilder = regionTz(tabBuilder);

            return tabBuilder.build().getStream();
        }

        private ExcelTemplate.Builder.NextSteps phoneTzTab(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            // Reads the whole correction table; no dataset filter is passed.
            Source<Row> source = dbExporter.exportTzCorrTable("phone_npanxx_tz_corr", DbColumn.PREFIX.column(),
                    DbColumn.TZ_ID.column());

            return tabBuilder.addNewTab("Phone_TZ")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingTimeZoneRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.PREFIX.column())
                    .withAlias("Phone")
                    .withValueColumn(DbColumn.TZ_ID.column())
                    .withAlias("Time Zone"); // dataset to display
        }

        private ExcelTemplate.Builder.NextSteps phoneRegionTab(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            // Region correction tabs use the value query and the missing-value row builder, as in
            // the dataset export.
            Source<Row> source = dbExporter.exportValueCorrTable("phone_npanxx_region_corr", DbColumn.PREFIX.column(),
                    DbColumn.REGION.column());

            return tabBuilder.addNewTab("Phone_Region")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingValueRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.PREFIX.column())
                    .withAlias("Phone")
                    .withValueColumn(DbColumn.REGION.column())
                    .withAlias("Region"); // dataset to display
        }

        private ExcelTemplate.Builder.NextSteps postcodeTz(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzCorrTable("postcode_tz_corr", DbColumn.POSTCODE.column(),
                    DbColumn.TZ_ID.column());

            return tabBuilder.addNewTab("Postcode_Tz")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingTimeZoneRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.POSTCODE.column())
                    .withAlias("Postcode")
                    .withValueColumn(DbColumn.TZ_ID.column())
                    .withAlias("Time Zone"); // dataset to display
        }

        private ExcelTemplate.Builder.NextSteps postcodeRegion(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportValueCorrTable("postcode_region_corr", DbColumn.POSTCODE.column(),
                    DbColumn.REGION.column());

            return tabBuilder.addNewTab("Postcode_Region")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingValueRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.POSTCODE.column())
                    .withAlias("Postcode")
                    .withValueColumn(DbColumn.REGION.column())
                    .withAlias("Region"); // dataset to display
        }

        private ExcelTemplate.Builder.NextSteps regionTz(final ExcelTemplate.Builder.NameTabStep tabBuilder)
                throws SQLException {
            Source<Row> source = dbExporter.exportTzCorrTable("region_tz_corr", DbColumn.REGION.column(),
                    DbColumn.TZ_ID.column());

            return tabBuilder.addNewTab("Region_Tz")
                    .withDataSource(source)
                    .withHeaderBuilder(headerBuilder)
                    .withRowBuilder(getMissingTimeZoneRowBuilder(VALUE_COL_INDEX))
                    .withValueColumn(DbColumn.REGION.column())
                    .withAlias("Region")
                    .withValueColumn(DbColumn.TZ_ID.column())
                    .withAlias("Time Zone"); // dataset to display
        }
    }

    /**
     * Header shared by all three exports. It writes a title row merged across every column,
     * followed by one row holding each column's alias. The diff header appends a further row after
     * these two.
     */
    private static ExcelTemplate.HeaderBuilder getCommonHeaderBuilder(final String title) {
        return new ExcelTemplate.HeaderBuilder() {
            @Override
            public void buildHeader(ExcelTemplate.Context context, final HSSFWorkbook wb, final HSSFSheet sheet) {
                final ExcelTemplate.StyleProvider styleProvider = context.getStyleProvider();
                // The title is built first so it takes the first free row, and the column headers
                // take the next one.
                buildTitle(context, sheet, styleProvider.getStyle(ExcelTemplate.StyleProvider.KnownStyle.TITLE, wb));
                buildColumnHeaders(context, sheet, styleProvider.getStyle(ExcelTemplate.StyleProvider.KnownStyle.COLUMN_HEADER, wb));
            }

            private void buildTitle(final ExcelTemplate.Context context, final HSSFSheet sheet, final HSSFCellStyle style) {
                // Example: a diff tab has 3 columns, so the merge spans columns 0 to 2. A
                // single-dataset tab has 2 columns, so it spans columns 0 to 1.
                final int colSpanSize = context.getColumns().size();
                final HSSFRow row = sheet.createRow(sheet.getPhysicalNumberOfRows());
                final HSSFCell cell = row.createCell(0);
                cell.setCellValue(new HSSFRichTextString(title));
                // The merged region is fixed to row 0 while the row index comes from
                // getPhysicalNumberOfRows. The two agree only if the sheet is empty when the
                // header is built.
                sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, (short) (colSpanSize - 1))); // merge to span name of all columns
                // Covered cells get the title style as well, so the whole merged span looks like
                // one cell, not just cell 0.
                for (int i = 1; i < colSpanSize; i++) {
                    final HSSFCell dummy = row.createCell((short) i);
                    dummy.setCellStyle(style);
                }
                cell.setCellStyle(style);
            }

            private void buildColumnHeaders(final ExcelTemplate.Context context, final HSSFSheet sheet, final HSSFCellStyle style) {
                // Placed directly under the title row. With an empty sheet at start this is row 1,
                // and data rows follow after it.
                final HSSFRow row = sheet.createRow(sheet.getPhysicalNumberOfRows());
                short cellIdx = 0;
                // Cells follow the column order in the context, which is the order the tab
                // declared its value columns, and each shows that column's alias.
                for (ExcelTemplate.Column column : context.getColumns()) {
                    final HSSFCell valueCell = row.createCell(cellIdx);
                    valueCell.setCellValue(new HSSFRichTextString(column.getAlias()));
                    valueCell.setCellStyle(style);
                    ++cellIdx;
                }
            }
        };
    }

    /**
     * Template for single-dataset row styling. setStyles sorts each value at or after
     * valueColumnIndex into one of three hooks: null goes to onMissing, "" goes to onEmpty, and
     * anything else goes to onNotEmpty. Subclasses decide only the styling and text for each case.
     */
    private static abstract class RowBuilderTemplate extends ExcelTemplate.RowBuilder {
        private final int valueColumnIndex;

        RowBuilderTemplate(int valueColumnIndex) {
            this.valueColumnIndex = valueColumnIndex;
        }

        @Override
        protected void setStyles(final ExcelTemplate.Context context, final Row data, final HSSFRow row,
                                 final HSSFWorkbook wb) {
            // Looping from 0 and skipping indices below valueColumnIndex gives the same cells as
            // starting at that index. With index 1 and 2 columns, only column 1 is handled.
            for (int i = 0; i < context.getColumns().size(); i++) {
                if (i >= valueColumnIndex) {
                    final String colName = context.getColumnName(i);
                    final String value = data.getField(colName);
                    // Assumes the cell at this index already exists in the row.
                    final HSSFCell valueCell = row.getCell((short) i);
                    if (value != null) {
                        if (value.isEmpty()) {
                            onEmpty(colName, data, valueCell, context.getStyleProvider(), wb);
                        } else {
                            onNotEmpty(value, colName, data, valueCell, context.getStyleProvider(), wb);
                        }
                    } else {
                        onMissing(colName, data, valueCell, context.getStyleProvider(), wb);
                    }
                }
            }
        }

        /**
         * Receives the non-empty value and the target cell; it may restyle the cell or replace its
         * text.
         */
        protected abstract void onNotEmpty(String value, String colName, Row data, HSSFCell valueCell,
                                           ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb);

        protected abstract void onEmpty(String colName, Row data, HSSFCell valueCell,
                                        ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb);

        /**
         * Called when the row has no field for the column, as opposed to an empty string.
         */
        protected abstract void onMissing(String colName, Row data, HSSFCell valueCell,
                                          ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb);
    }

    /**
     * Row builder for time-zone tabs. Valid non-empty zones keep their default look. Values the
     * Java validator rejects are replaced by a message and styled EMPTY_VALUE. Empty values become
     * "None (Not in DB)", and null values get MISSING_VALUE with their text untouched.
     */
    private static ExcelTemplate.RowBuilder getMissingTimeZoneRowBuilder(int valueColIndex) {
        return new RowBuilderTemplate(valueColIndex) {
            @Override
            protected void onNotEmpty(String value, String colName, Row data, HSSFCell valueCell, ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb) {
                // mark time zones unknown to Java
                if (!JavaTimeZoneValidator.isValidTimeZone(value)) {
                    // Reuses EMPTY_VALUE instead of a separate style, so an unknown zone looks the
                    // same as an empty one. Only the text tells them apart.
                    valueCell.setCellStyle(styleProvider.getStyle(ExcelTemplate.StyleProvider.KnownStyle.EMPTY_VALUE, wb));
                    // The original value is overwritten in the cell, but it is passed to the
                    // message so it still appears in the text.
                    valueCell.setCellValue(new HSSFRichTextString(MessageConstants.Export.Value.tzNotInJava(value)));
                }
            }

            @Override
            protected void onEmpty(String colName, Row data, HSSFCell valueCell, ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb) {
                valueCell.setCellStyle(styleProvider.getStyle(ExcelTemplate.StyleProvider.KnownStyle.EMPTY_VALUE, wb));
                // Same label the diff tabs use for empty time-zone values.
                valueCell.setCellValue(new HSSFRichTextString("None (Not in DB)"));
            }

            @Override
            protected void onMissing(String colName, Row data, HSSFCell valueCell, ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb) {
                // Only the style changes; whatever text the cell already has is kept.
                valueCell.setCellStyle(styleProvider.getStyle(ExcelTemplate.StyleProvider.KnownStyle.MISSING_VALUE, wb));
            }
        };
    }

    /**
     * Row builder for region tabs. It works like the time-zone one, except that non-empty values
     * are left as they are and empty values read "None".
     */
    private static ExcelTemplate.RowBuilder getMissingValueRowBuilder(int valueColIndex) {
        return new RowBuilderTemplate(valueColIndex) {
            @Override
            protected void onNotEmpty(String value, String colName, Row data, HSSFCell valueCell, ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb) {
                // do nothing
            }

            @Override
            protected void onEmpty(String colName, Row data, HSSFCell valueCell, ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb) {
                // Same EMPTY_VALUE style as the time-zone builder, so both kinds of tab mark empty
                // cells the same way.
                valueCell.setCellStyle(styleProvider.getStyle(ExcelTemplate.StyleProvider.KnownStyle.EMPTY_VALUE, wb));
                valueCell.setCellValue(new HSSFRichTextString("None"));
            }

            @Override
            protected void onMissing(String colName, Row data, HSSFCell valueCell, ExcelTemplate.StyleProvider styleProvider, HSSFWorkbook wb) {
                // The missing case matches the time-zone builder: style only, no text change.
                valueCell.setCellStyle(styleProvider.getStyle(ExcelTemplate.StyleProvider.KnownStyle.MISSING_VALUE, wb));
            }
        };
    }
}
