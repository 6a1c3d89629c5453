/*
 * Builds an in-memory .xls (HSSF) workbook with one sheet per configured tab, each filled from a
 * row source. A step-typed builder collects one Context per tab, holding the tab name, data
 * source, optional header and row builders, and value columns, and checks every Context when build
 * is called. getStream walks the Contexts in insertion order. For each one it creates the sheet,
 * runs the header builder, and streams rows into an ExcelSink that appends one sheet row per Row
 * and auto-sizes columns on close. Finally it serializes the whole workbook to a byte array
 * exposed as an input stream.
 */
package com.syratec.cc.geo.export;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.sink.Sink;
import com.syratec.cc.geo.sink.SinkUtils;
import com.syratec.cc.geo.source.Source;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

public class ExcelTemplate {
    /**
     * Holds the list that Steps passed in, one entry per sheet, in the order the tabs were added.
     */
    private final Collection<Context> contexts;

    private ExcelTemplate(Collection<Context> contexts) {
        this.contexts = contexts;
    }

    /**
     * The returned type only offers addNewTab, so every chain must start by naming a tab.
     */
    public static Builder.NameTabStep builder() {
        return new Builder.Steps();
    }

    /**
     * Each call builds a new workbook and keeps all of it in memory twice, as the workbook and as
     * the byte array. Source and sink failures come out unchecked; the declared IOException can
     * only come from wb.write.
     */
    public InputStream getStream() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final HSSFWorkbook wb = new HSSFWorkbook();

        for (final Context context : contexts) {

            // HSSF refuses to create a second sheet with a name already in the workbook, so tab
            // names must differ.
            final HSSFSheet sheet = wb.createSheet(context.getTabName());
            // The header is built before any data rows, so the sink's appended rows land below
            // whatever rows the header created.
            context.buildHeader(wb, sheet);

            // Try-with-resources closes the sink before the source. The column auto-sizing in
            // ExcelSink.close therefore runs after every row has been written.
            try (final Source<Row> dataSource = context.getDataSource();
                 final Sink<Row> sink = new ExcelSink(context, wb, sheet)) {

                SinkUtils.writeToSink(sink, dataSource);

            } catch (Exception e) {
                // RuntimeExceptions and Errors are rethrown as they are; checked exceptions are
                // wrapped in a RuntimeException.
                throw Throwables.propagate(e);
            }

        }

        // The workbook is written only once, after all sheets are complete.
        wb.write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static class ExcelSink implements Sink<Row> {
        private final HSSFSheet sheet;
        private final HSSFWorkbook wb;
        private final Context context;

        private ExcelSink(final Context context, final HSSFWorkbook wb, final HSSFSheet sheet) {
           this.sheet = sheet;
            this.wb = wb;
            this.context = context;
        }

        @Override
        public void consume(Row data) {
            // The new row index equals the count of rows that already exist. Appending is correct
            // only while rows run contiguously from 0: with header rows 0 and 1, the first data
            // row is created at 2.
            HSSFRow row = sheet.createRow(sheet.getPhysicalNumberOfRows());
            context.buildRow(data, row, wb);
        }

        @Override
        public void close() throws Exception {
            // Sizes column 0 and then columns 1 through size, so size+1 columns are sized in
            // total. With 3 columns that is indices 0 to 3.
            sheet.autoSizeColumn((short) 0);

            for (int i = 0; i < context.getColumns().size(); i++) {
                sheet.autoSizeColumn((short) (i + 1));
            }

        }
    }

    /**
     * Styles are looked up either by a free-form name or by a known style. The workbook is passed
     * because an HSSF cell style belongs to one workbook.
     */
    public interface StyleProvider {
        HSSFCellStyle getStyle(String name, HSSFWorkbook wb);

        HSSFCellStyle getStyle(KnownStyle knownStyle, HSSFWorkbook wb);

        /**
         * Each constant's toString() is used as its cache key, so a free-form name equal to a
         * constant's name returns that known style.
         */
        enum KnownStyle {
            EMPTY_VALUE, UNEQUAL_VALUE, NEW_VALUE,
            MISSING_VALUE, COLUMN_HEADER, TITLE
        }
    }

    /**
     * The cache is filled from the first workbook passed in and is never reset, so one instance
     * should serve one workbook. Each Context creates its own instance, so each sheet creates its
     * own copies of the known styles.
     */
    public static class CachedStyleProvider implements StyleProvider {
        /**
         * Stays null until the first getStyle call fills it.
         */
        private Map<String, HSSFCellStyle> styleCache;

        /**
         * EMPTY_VALUE and UNEQUAL_VALUE each get a separate BOLD_RED style object, because create
         * runs twice, so changing one leaves the other as it is.
         */
        private static Map<String, HSSFCellStyle> fillKnownStyles(HSSFWorkbook wb) {
            Map<String, HSSFCellStyle> knownStyles = Maps.newHashMap();
            knownStyles.put(StyleProvider.KnownStyle.EMPTY_VALUE.toString(), CellStyle.BOLD_RED.create(wb));
            knownStyles.put(StyleProvider.KnownStyle.UNEQUAL_VALUE.toString(), CellStyle.BOLD_RED.create(wb));
            knownStyles.put(StyleProvider.KnownStyle.NEW_VALUE.toString(), CellStyle.BOLD_LIGHT_BLUE.create(wb));
            knownStyles.put(StyleProvider.KnownStyle.MISSING_VALUE.toString(), CellStyle.FILL_LIGHT_GRAY.create(wb));
            knownStyles.put(StyleProvider.KnownStyle.COLUMN_HEADER.toString(), CellStyle.FILL_BOLD_LIGHT_CORNFLOWER.create(wb));
            knownStyles.put(StyleProvider.KnownStyle.TITLE.toString(), CellStyle.BORDER_CENTERED.create(wb));
            return knownStyles;
        }

        @Override
        public HSSFCellStyle getStyle(String name, HSSFWorkbook wb) {
            if (styleCache == null) {
                styleCache = fillKnownStyles(wb);
            }
            HSSFCellStyle style = styleCache.get(name);
            // An unknown name gets a blank default style that is created and cached. Later calls
            // with the same name return that same object, so callers can customize it once and
            // reuse it.
            if (style == null) {
                style = wb.createCellStyle();
                styleCache.put(name, style);
            }

            return style;
        }

        @Override
        public HSSFCellStyle getStyle(final KnownStyle knownStyle, final HSSFWorkbook wb) {
            return getStyle(knownStyle.toString(), wb);
        }

        /**
         * Each create call adds a new style, and usually a new font, to the workbook. The .xls
         * format caps how many styles a workbook can hold, so repeated calls should go through the
         * cache.
         */
        public enum CellStyle {
            BOLD_RED {
                @Override
                public HSSFCellStyle create(HSSFWorkbook wb) {
                    HSSFCellStyle style = wb.createCellStyle();
                    HSSFFont font = wb.createFont();
                    font.setColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
                    font.setBold(true);
                    style.setFont(font);
                    return style;
                }
            }, BOLD_LIGHT_BLUE {
                @Override
                public HSSFCellStyle create(HSSFWorkbook wb) {
                    HSSFCellStyle style = wb.createCellStyle();
                    HSSFFont font = wb.createFont();
                    font.setColor(HSSFColor.HSSFColorPredefined.LIGHT_BLUE.getIndex());
                    font.setBold(true);
                    style.setFont(font);
                    return style;
                }
            }, FILL_LIGHT_GRAY {
                @Override
                public HSSFCellStyle create(HSSFWorkbook wb) {
                    HSSFCellStyle style = wb.createCellStyle();
                    // The gray is resolved through the workbook's palette rather than a predefined
                    // index.
                    HSSFColor lightGray = setColor(wb, (byte) 224, (byte) 224, (byte) 224);
                    style.setFillForegroundColor(lightGray.getIndex());
                    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    return style;
                }
            }, FILL_BOLD_LIGHT_CORNFLOWER {
                @Override
                public HSSFCellStyle create(HSSFWorkbook wb) {
                    HSSFCellStyle style = wb.createCellStyle();
                    style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.LIGHT_CORNFLOWER_BLUE.getIndex());
                    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    HSSFFont font = wb.createFont();
                    font.setBold(true);
                    style.setFont(font);
                    return style;
                }
            }, BORDER_CENTERED {
                @Override
                public HSSFCellStyle create(HSSFWorkbook wb) {
                    HSSFCellStyle style = wb.createCellStyle();
                    style.setAlignment(HorizontalAlignment.CENTER);
                    style.setVerticalAlignment(VerticalAlignment.CENTER);
                    style.setBorderBottom(BorderStyle.THIN);
                    style.setBorderLeft(BorderStyle.THIN);
                    style.setBorderRight(BorderStyle.THIN);
                    style.setBorderTop(BorderStyle.THIN);
                    return style;
                }
            };

            /**
             * Each constant supplies its own style recipe.
             */
            public abstract HSSFCellStyle create(HSSFWorkbook wb);
        }

        // Reuses a matching palette color, otherwise redefines the LAVENDER slot with the given RGB.
        public static HSSFColor setColor(HSSFWorkbook workbook, byte r, byte g, byte b) {
            // The palette is shared by the whole workbook, so redefining a slot recolors every
            // cell in that workbook that uses it.
            HSSFPalette palette = workbook.getCustomPalette();
            HSSFColor hssfColor = null;
            try {
                // Only an exact RGB match is reused; otherwise the LAVENDER slot is overwritten
                // with the requested color.
                hssfColor = palette.findColor(r, g, b);
                if (hssfColor == null) {
                    palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.LAVENDER.getIndex(), r,g,b);
                    hssfColor = palette.getColor(HSSFColor.HSSFColorPredefined.LAVENDER.getIndex());
                }
            } catch (Exception ignored){
            }
            // If any palette call throws, the exception is swallowed and the result stays null.
            return hssfColor;
        }
    }

    /**
     * Per-tab settings. By default there is no header, rows get values without styling, and a
     * cache-backed style provider is used.
     */
    public static class Context {
        private final String tabName;
        private Source<Row> dataSource;
        private List<Column> columns;
        private HeaderBuilder headerBuilder = HeaderBuilder.NullObject.INSTANCE;
        /**
         * The default row builder writes the cell values and applies no styles.
         */
        private RowBuilder rowBuilder = new RowBuilder() {
            @Override
            protected void setStyles(Context context, Row data, HSSFRow row, HSSFWorkbook wb) {
            }
        };

        private StyleProvider styleProvider = new CachedStyleProvider();

        private Context(String tabName) {
            // A null or empty tab name fails with IllegalArgumentException as soon as addNewTab is
            // called.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(tabName));
            this.tabName = tabName;
        }

        private void setDataSource(Source<Row> dataSource) {
            this.dataSource = dataSource;
        }

        /**
         * Called from build. It throws IllegalStateException when there is no data source or no
         * columns.
         */
        private void validate() {
            Preconditions.checkState(dataSource != null);
            Preconditions.checkState(columns != null && !columns.isEmpty());
        }

        private String getTabName() {
            return tabName;
        }

        private Source<Row> getDataSource() {
            return dataSource;
        }

        private void setColumns(Collection<Column> columns) {
            // The immutable copy shields the Context from later changes to the builder's list, and
            // getColumns returns a list callers cannot modify.
            this.columns = ImmutableList.copyOf(columns);
        }

        public List<Column> getColumns() {
            return columns;
        }

        private void setHeaderBuilder(HeaderBuilder headerBuilder) {
            this.headerBuilder = headerBuilder;
        }

        private void setRowBuilder(RowBuilder rowBuilder) {
            this.rowBuilder = rowBuilder;
        }

        private void buildRow(Row data, HSSFRow row, HSSFWorkbook wb) {
            rowBuilder.buildRow(this, data, row, wb);
        }

        public String getColumnName(int index) {
            // Only the upper bound is checked here; a negative index fails inside List.get
            // instead.
            Preconditions.checkArgument(index < columns.size());
            return columns.get(index).getName();
        }

        public StyleProvider getStyleProvider() {
            return styleProvider;
        }

        private void buildHeader(HSSFWorkbook wb, HSSFSheet sheet) {
            headerBuilder.buildHeader(this, wb, sheet);
        }
    }

    /**
     * name is the key used to read a field from a Row. The alias is a separate label that falls
     * back to name when unset.
     */
    public static class Column {
        private final String name;
        private Optional<String> alias = Optional.absent();

        Column(String name) {
            this.name = name;
        }

        public void setAlias(String alias) {
            // Passing null clears any alias already set.
            this.alias = Optional.fromNullable(alias);
        }

        public String getAlias() {
            return alias.isPresent() ? alias.get() : name;
        }

        public String getName() {
            return name;
        }
    }

    public interface HeaderBuilder {
        void buildHeader(Context context, HSSFWorkbook wb, HSSFSheet sheet);


        enum NullObject implements HeaderBuilder {
            INSTANCE;

            @Override
            public void buildHeader(Context context, HSSFWorkbook wb, HSSFSheet sheet) {
            }
        }
    }

    /**
     * Writes one text cell per column at indices 0 to size-1, in column order, then calls the
     * setStyles hook.
     */
    public static abstract class RowBuilder {

        public void buildRow(Context context, Row data, HSSFRow row, HSSFWorkbook wb) {

            for (int i = 0; i < context.getColumns().size(); i++) {

                HSSFCell cell = row.createCell((short) i);
                String columnName = context.getColumnName(i);
                // A null field becomes an empty string, and every value, numbers included, is
                // stored as rich text.
                cell.setCellValue(new HSSFRichTextString(Strings.nullToEmpty(data.getField(columnName))));

            }
            // Styles are applied after all cells exist, so the hook can reach any cell by index.
            setStyles(context, data, row, wb);
        }

        protected abstract void setStyles(Context context, Row data, HSSFRow row, HSSFWorkbook wb);
    }

    /**
     * The chain runs addNewTab, then withDataSource, then optionally withHeaderBuilder and
     * withRowBuilder, then one or more withValueColumn calls, each optionally followed by
     * withAlias or noAlias. It ends with addNewTab for the next tab or with build.
     */
    public static class Builder {

        /**
         * Collects the current tab's columns and hands them to Steps when the chain moves on
         * through addNewTab or build.
         */
        private static class ColumnBuilder implements ColumnAliasStep {

            private final List<Column> columns = Lists.newLinkedList();
            private final Steps steps;

            ColumnBuilder(String columnName, Steps steps) {
                columns.add(new Column(columnName));
                this.steps = steps;
            }

            @Override
            public NextSteps withAlias(String alias) {
                // The alias is applied to the column added most recently.
                currentColumn().setAlias(alias);
                return this;
            }

            @Override
            public NextSteps noAlias() {
                return this;
            }

            private Column currentColumn() {
                // The list is never empty here, because the constructor adds the first column.
                return columns.get(columns.size() - 1);
            }

            @Override
            public ExcelTemplate build() {
                // Columns are stored before build so that validate can see them.
                steps.setValueColumns(columns);
                return steps.build();
            }

            @Override
            public DataSourceStep addNewTab(String tabName) {
                // Columns must be stored before addNewTab replaces currentContext; otherwise they
                // would be attached to the new tab.
                steps.setValueColumns(columns);
                return steps.addNewTab(tabName);
            }

            @Override
            public ColumnAliasStep withValueColumn(String columnName) {
                columns.add(new Column(columnName));
                return this;
            }
        }

        /**
         * One mutable object is returned under each step interface. Every setter acts on
         * currentContext, which is the tab added last.
         */
        static class Steps implements
                NameTabStep,
                DataSourceStep,
                HeaderBuilderStep,
                RowBuilderStep {
            private Context currentContext;
            private final List<Context> contexts = Lists.newLinkedList();

            @Override
            public HeaderBuilderStep withDataSource(Source<Row> dataSource) {
                currentContext.setDataSource(dataSource);
                return this;
            }

            @Override
            public RowBuilderStep withHeaderBuilder(HeaderBuilder headerBuilder) {
                currentContext.setHeaderBuilder(headerBuilder);
                return this;
            }

            @Override
            public ValueColumnStep withRowBuilder(RowBuilder rowBuilder) {
                currentContext.setRowBuilder(rowBuilder);
                return this;

            }

            @Override
            public DataSourceStep addNewTab(String tabName) {
                // Calls made after this point configure only the new tab.
                currentContext = new Context(tabName);
                contexts.add(currentContext);

                return this;
            }

            /**
             * Every context is checked, and the first invalid one throws. The same list object is
             * then handed to the template.
             */
            public ExcelTemplate build() {
                for (Context context : contexts) {
                    context.validate();
                }
                return new ExcelTemplate(contexts);
            }

            @Override
            public ColumnAliasStep withValueColumn(String columnName) {
                // Later columns for this tab are added on the returned ColumnBuilder, not through
                // this method.
                return new ColumnBuilder(columnName, this);
            }

            public void setValueColumns(final List<Column> columns) {
                currentContext.setColumns(columns);
            }
        }

        public interface NextSteps extends NameTabStep, ValueColumnStep, BuildStep {

        }

        public interface ValueSetterStep extends NextSteps {
            NextSteps withValueSetter(RowBuilder rowBuilder);
        }

        public interface ColumnAliasStep extends NextSteps {

            NextSteps withAlias(String alias);

            NextSteps noAlias();
        }

        public interface ValueColumnStep {
            ColumnAliasStep withValueColumn(String columnName);
        }

        public interface RowBuilderStep extends ValueColumnStep {
            ValueColumnStep withRowBuilder(RowBuilder rowBuilder);
        }

        public interface HeaderBuilderStep extends ValueColumnStep {
            RowBuilderStep withHeaderBuilder(HeaderBuilder headerBuilder);
        }

        public interface DataSourceStep {
            HeaderBuilderStep withDataSource(Source<Row> dataSource);
        }

        public interface BuildStep {
            ExcelTemplate build();
        }

        public interface NameTabStep {
            DataSourceStep addNewTab(String tabName);
        }
    }

}
