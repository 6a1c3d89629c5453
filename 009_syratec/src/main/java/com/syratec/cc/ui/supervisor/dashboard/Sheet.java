/*
 * Mirrors one dashboard's statistics into an Excel worksheet: one header row of gauge titles, then
 * one row per owner with the owner name in column A and one gauge value per column. Storage events
 * record which owners changed. A null change set means every row must be rewritten. sync first
 * calls prepareToSync, which copies the changed rows into the values map while holding the storage
 * lock. It then runs WorksheetFiller on the OLE message loop thread. The filler writes the header
 * and writes rows in contiguous blocks through a buffer. It records in writtenRows how many cells
 * each row got, and blanks rows left over when the data shrinks. Every Excel call goes through
 * tryExecute, which retries a failing call up to 16 times.
 */
package com.syratec.cc.ui.supervisor.dashboard;

import com.syratec.cc.interfaces.TimeFormatter;
import com.syratec.cc.ui.common.ValueToPercentVisitor;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.common.ValueTypeVisitor;
import com.syratec.cc.ui.supervisor.StatisticsData;
import com.syratec.cc.ui.supervisor.Translator;
import com.syratec.cc.ui.supervisor.ValueToString;
import com.syratec.cc.ui.supervisor.ValueToStringSettings;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageChangeEvent;
import com.syratec.cc.ui.supervisor.storage.StorageChangeListener;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.util.Logger;
import com.syratec.util.Pair;
import com.jniwrapper.win32.automation.OleMessageLoop;
import com.jniwrapper.win32.automation.types.SafeArray;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.jexcel.ExcelException;
import com.jniwrapper.win32.jexcel.Range;
import com.jniwrapper.win32.jexcel.Workbook;
import com.jniwrapper.win32.jexcel.Worksheet;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

/**
 * The class, which answers for writing the Excel sheet, which displays Dashboard
 * data. When the {@link #sync} function is invoked for the instance of this class,
 * it writes the data of its gauge group into the given worksheet.
 */
public class Sheet implements StorageChangeListener {

    /**
     * Cell where initializeCellFormats writes a test time string, so it can read back the number
     * format Excel assigned to it.
     */
    private static final String SPECIAL_TIME_FORMAT_CELL = "A1";

    /*
     * The time (48:10:11), recorded into cell, will correspond to the custom
     * time format in this cell, so the current time format in Excel instance
     * can be logged visually.
     */
    private static final String TIME_FORMAT_TEST_VALUE = "48:10:11";

    /*
     * The cell with double value set to 1 when percents have to be turned off,
     * and to 0 when turned on
     */
    private static final String TURN_OFF_PERCENTAGE_CELL = "D1";

    /**
     * Static, so the value read from D1 is shared by every Sheet. When true, prepareToSync leaves
     * out the bracketed second value of percentable cells.
     */
    private static boolean turnOffPercentage = false;

    private static final Logger LOG = new Logger(Sheet.class);

    /*
     * The number of row, which is the first row for Dashboard data table, in
     * the Worksheet.
     */
    private static final int GAUGE_START_ROW = 2;

    /*
     * The maximum columns count, which may be used by any instance of
     * {@link Sheet} class.
     */
    private static final int MAX_COLUMNS_COUNT = 254;

    public static int sentBuffs = 0;

    /**
     * Supplies the rows (owners), the gauge group and the storage. The storage object is also the
     * lock that guards changed, values, writtenRows and writtenHeader.
     */
    private final StatisticsData data;

    /**
     * Gauges shown as columns, in column order. Column 0 holds the owner name, so gauge i lands in
     * column i+1. The list never grows past MAX_COLUMNS_COUNT.
     */
    private final List<Gauge> userGauges;

    /**
     * Rows for the next fill, keyed by zero-based data row index. Each list starts with the owner
     * name, then holds one entry per filtered gauge. prepareToSync sets it and WorksheetFiller
     * reads it.
     */
    private Map<Integer, List<Object>> values = null;

    /**
     * Data row count at the last prepare. A different count forces a full rewrite, and written
     * rows at or past it get blanked.
     */
    private int rowCount = 0;

    /**
     * Set by clearCache. It makes the next fill blank rows below the data until it reaches an
     * empty column-A cell.
     */
    private boolean initialCleanup = false;

    /**
     * changed contains GaugeOwner which has changed data
     */
    private Set<GaugeOwner> changed = null;
    /**
     * Snapshot of changed taken at the start of prepareToSync. Null means every row is rebuilt.
     */
    private Set<GaugeOwner> wasChanged = null;
    /**
     * Maps a zero-based data row index to the number of cells last written there. A wider old row
     * widens the next write so stale cells get overwritten. Rows past the data are found here and
     * blanked.
     */
    private final Map<Integer, Integer> writtenRows;
    /**
     * Holds at most one array, the cached header titles. Slot 0 stands for the owner title.
     */
    private final List<Object[]> writtenHeader;

    /**
     * Copy of the percented gauge set taken at the last prepare. For statistics groups, a
     * difference from the current set forces every row to be rebuilt.
     */
    private Set<Gauge> oldPercentedGauges = null;

    /**
     * Number format read back from A1, applied to the time columns of newly added rows. It stays
     * null until initializeCellFormats reads it.
     */
    private static String specialTimeFormat = null;

    /**
     * "@" is Excel's text number format, so owner names in column A are not turned into numbers or
     * dates.
     */
    private static final String specialStringFormat = "@";

    /**
     * This constructor creates new instances of {@link Sheet} class for a
     * single dashboard.
     *
     * @param data
     *            the statistics data shown in this sheet.
     *
     * @param isLowPriorityThread
     *            If this flag set to true, the current thread's priority will
     *            be decreased.
     */
    public Sheet(StatisticsData data, final boolean isLowPriorityThread) {
        LOG.entering("<init>", new Object[] { data });

        this.data = data;

        try {
            // Runs on the OLE message loop thread, so the priority change applies to that thread,
            // which later runs WorksheetFiller from sync.
            OleMessageLoop.invokeAndWait(new Runnable() {

                public void run() {
                    if (isLowPriorityThread) {
                        // Priority 4 is one below Thread.NORM_PRIORITY (5).
                        Thread.currentThread().setPriority(4);
                        LOG.debug("Dashboard thread's priority: low");
                    } else {
                        LOG.debug("Dashboard thread's priority: normal");
                    }
                }

            });
        } catch (InterruptedException e) {
            LOG.error("Failed to set priority", e);
        } catch (InvocationTargetException e) {
            LOG.error("Failed to set priority", e);
        }

        userGauges = new ArrayList<Gauge>();
        writtenHeader = new ArrayList<Object[]>(1);
        writtenRows = new TreeMap<Integer, Integer>();

        // Starts with an empty set, so only owners reported by later storage events are rebuilt
        // until something nulls it.
        renewChanged();

        // onStorageChange adds owners to changed, and onStorageOwnerRemoved may null it.
        data.getStorage().addStorageChangeListener(this);

        data.addListener(new Runnable() {

            @Override
            public void run() {
                // Any data notification drops the set, so the next prepareToSync rebuilds every
                // row. While it is null, onStorageChange ignores events.
                changed = null;
            }
        });
    }


    /**
     * This function removes user's gauges list.
     *
     * @see #buildGaugeList
     */
    public void clearGaugeList() {
        userGauges.clear();
    }


    /**
     * This function is invoked to build user's gauge list for Worksheet, which
     * is an user's dashboard.
     *
     * @param worksheet
     *            the Excel worksheet, from which the gauge names should be read
     * @return {@code true} if the gauge list was successfully read,
     *         {@code false} otherwise.
     */
    public boolean buildGaugeList(final Worksheet worksheet) {
        LOG.entering("buildGaugeList", new Object[] { worksheet });

        clearGaugeList();

        // All gauges of this sheet's group. Their count limits how many header cells are read.
        final List<Gauge> gauges = new ArrayList<Gauge>(GaugesManager.getInstance()
                .getGauges(data.getGaugeGroup()).values());

        LOG.trace("Sheet " + worksheet.getName() + " is observed...");
        LOG.trace("Gauges count: " + gauges.size());

        // Maps a translated title back to its gauge, so titles typed in the sheet's header can be
        // matched. If two gauges share a title, the later one wins.
        final Map<String, Gauge> gaugeNames = new HashMap<String, Gauge>();
        for (Gauge gauge : gauges) {
            gaugeNames.put(Translator.getInstance().translateGauge(gauge), gauge);
        }


        try {

            // Reads header row 1 from column 2 (B) on, because column A holds the owner title. The
            // constant is used here as a column number. With 5 gauges in the group, columns 2 to 6
            // are read at most.
            for (int column = GAUGE_START_ROW; column < GAUGE_START_ROW + gauges.size(); column++) {

                final int finalColumn = column;

                String gaugeName = tryExecute(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return worksheet.getCell(1, finalColumn).getString();
                    }
                });

                // The first blank header cell ends the list.
                if ((gaugeName == null) || (gaugeName).length() == 0) {
                    break;
                }

                // An unknown title is logged and its column adds no gauge, so later gauges move
                // one place left in userGauges.
                if (gaugeNames.keySet().contains(gaugeName)) {

                    Gauge gauge = gaugeNames.get(gaugeName);
                    userGauges.add(gauge);

                    LOG.trace(gauge.getID() + " is appended");

                } else {
                    LOG.warn("Unknown gauge name \"" + gaugeName + "\" in " + worksheet.getName() + "!R1C" + column);
                }

                // Stops once MAX_COLUMNS_COUNT gauges are collected, even if more titles follow.
                if (userGauges.size() >= MAX_COLUMNS_COUNT) {
                    break;
                }

            }

        } catch (Throwable t) {
            // Any read that still fails after its retries ends the scan with false; userGauges
            // keeps the gauges matched so far.
            LOG.warn("", t);
            return false;
        }

        LOG.trace("Sheet " + worksheet.getName() + ": " + userGauges.size() + " gauges found.");

        return true;
    }


    /**
     * This method resets the information which rows have been changed since
     * last rewriting of Excel.
     */
    private void renewChanged() {
        changed = new HashSet<GaugeOwner>();
    }


    /**
     * Gets the title for this sheet.
     *
     * @return title for this sheet.
     */
    public String getTitle() {
        return Translator.getInstance()
            .translateGaugeGroup(data.getGaugeGroup());
    }


    /**
     * Gets the gauge group for this sheet.
     *
     * @return gauges group for this sheet.
     */
    public GaugeGroup getGaugeGroup() {
        return data.getGaugeGroup();
    }


    /**
     * This function is invoked to add Excel Worksheet, which should be filled
     * according to this instance of {@link Sheet} class. Worksheet's fields
     * values will correspond to this sheet gauges and topics values.
     *
     * @param workbook
     *            the workbook, which the worksheet is appended to.
     * @return the created worksheet.
     */
    public Worksheet createWorksheet(Workbook workbook, boolean useNewDashboardFormat)
          throws ExcelException {
      LOG.entering("createWorksheet", new Object[0]);

        String name = getTitle();

        // Replaces any earlier list with the group's default gauges (those
        // DashboardGauges.isDefaultGauge accepts), in the order of the manager's map values.
        userGauges.clear();

        Collection<Gauge> gauges = GaugesManager.getInstance()
                .getGauges(data.getGaugeGroup()).values();
        for (Gauge currentGauge : gauges) {

            if (!DashboardGauges.isDefaultGauge(currentGauge.getID())) {
                continue;
            }
            userGauges.add(currentGauge);

            if (userGauges.size() >= MAX_COLUMNS_COUNT) {
                break;
            }
        }

        LOG.debug("Sheet " + name + ": " + userGauges.size() + " gauges will be used");

        final Worksheet sheet = workbook.addWorksheet(name);

        LOG.debug("\tworksheet: " + name + " is created.");

        createHeader(sheet);

        // clearCache sets changed to null and requests an initial cleanup, so the following sync
        // writes every row and blanks leftover rows below them.
        synchronized (data.getStorage()) {
          clearCache();
        }
        sync(sheet, useNewDashboardFormat);
        return sheet;
    }

    /**
     * This function writes a test time value into the worksheet cell $A$1 and
     * reads back the number format Excel assigned to it; the format will be
     * used each time the time values are written to Excel. It also reads the
     * percentage switch from the cell $D$1.
     *
     * @param dataSheet
     *            the worksheet, which cell value should be sampled and modified
     *            to log current cells formatting, and read into
     *            {@link Sheet#specialTimeFormat}.
     *
     */
    public static void initializeCellFormats(final Worksheet dataSheet) {
        LOG.info("initializeCellFormats");

        try {

            // The test string is written as a cell value so Excel parses it and assigns a number
            // format; the next line reads that format back.
            tryExecute(new Callable<Void>() {

                public Void call() throws Exception {
                    final Range setupRange = dataSheet.getRange(SPECIAL_TIME_FORMAT_CELL);
                    setupRange.setValue2(new Variant(Sheet.TIME_FORMAT_TEST_VALUE));
                    return null;
                }

            });

            // This read is not retried. A failure jumps to the catch and leaves specialTimeFormat
            // and turnOffPercentage as they were.
            specialTimeFormat = dataSheet.getCell(SPECIAL_TIME_FORMAT_CELL).getNumberFormat();

            LOG.debug("Time format for cells: " + specialTimeFormat);

            // Only the exact number 1.0 in D1 turns percentages off. Any other value keeps them
            // on.
            turnOffPercentage = Double.valueOf(1.0).equals(
                    dataSheet.getCell(TURN_OFF_PERCENTAGE_CELL).getNumber());

            LOG.debug("Turn off percents: " + turnOffPercentage);

        } catch (Throwable e) {
            LOG.error("initializeCellFormats failed", e);
        }
    }

    /**
     * This method filters the gauge list, keeping only gauges which are not
     * hidden and still known to the {@link GaugesManager}.
     *
     * @param gauges
     *            the gauges list to be filtered.
     * @return the list of the passed gauges which are visible and available.
     */
    private List<Gauge> filter(List<Gauge> gauges) {

        List<Gauge> result = new ArrayList<Gauge>();

        CollectionUtils.select(gauges, new Predicate<Gauge>() {
            public boolean evaluate(Gauge gauge) {
                // Drops hidden gauges and gauges the manager no longer knows by ID. Each caller
                // filters again when it runs, so column positions follow the gauges' state at that
                // moment.
                return !gauge.isHidden() && GaugesManager.getInstance().getGauge(gauge.getID()) != null;
            }
        }, result);

        return result;
    }


    static final char[] digits = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    /**
     * Number of attempts used by the one-argument tryExecute.
     */
    private static final int DEFAULT_ATTEMPTS_COUNT = 16;

    /**
     * This method converts a zero-based column index into the Excel column
     * name: letters A to Z for indexes 0-25 and two-letter names for the rest.
     *
     * @param value
     *            The zero-based column index to be converted to string.
     *
     * @return the Excel column name.
     */
    private String getColumnNameByIndex(int value) {

        char[] buffer;

        // Indexes 0 to 25 map to one letter, for example 0 to "A". For larger indexes the last
        // letter is value mod 26 and the first is value / 26 - 1: 27 gives "AB" and 26 gives "AA".
        // Two letters reach index 701 ("ZZ").
        if (value < Sheet.digits.length) {
            buffer = new char[1];
            buffer[0] = Sheet.digits[value];
        } else {
            buffer = new char[2];
            buffer[1] = Sheet.digits[value % Sheet.digits.length];
            value = value / Sheet.digits.length;
            buffer[0] = Sheet.digits[value - 1];
        }

        return new String(buffer);
    }


    /**
     * This method performs updating Excel worksheet header, to contain all
     * gauge names used in this sheet.
     */
    private void createHeader(final Worksheet workSheet) {
        // Holding the storage lock keeps the filtered gauges and writtenHeader consistent with
        // prepareToSync and clearCache running on other threads.
        synchronized (data.getStorage()) {

            List<Gauge> userGauges = filter(this.userGauges);

            // Grows the cached header to at least one slot per filtered gauge plus the owner slot.
            // New slots are null, so their titles never match and are always set.
            if (writtenHeader.isEmpty()) {
                writtenHeader.add(new Object[userGauges.size() + 1]);
            } else {
                Object[] wh = writtenHeader.get(0);
                if( wh.length < userGauges.size() + 1) {
                  Object[] newHeader = new Object[userGauges.size() + 1];
                  System.arraycopy( wh, 0, newHeader, 0, wh.length );
                  writtenHeader.set(0, newHeader);
                }
            }

            // The array is one column wider than the header itself, or as wide as a longer header
            // written before, whose extra titles are blanked. Column 0 holds the owner title.
            final SafeArray headerData = new SafeArray(new int[] { 1,
                    Math.max(userGauges.size() + 2, writtenHeader.get(0).length) }, Variant.class);

            int[] rowCol = new int[2];

            rowCol[0] = 0;
            rowCol[1] = 0;

            // The owner title always goes to A1.
            headerData.set(rowCol, new Variant(data.getOwnerTitle()));

            Object[] wh = writtenHeader.get(0);
            int col = 1;

            for (Gauge gauge : userGauges) {

                String title = Translator.getInstance().translateGauge(gauge);

                // A title equal to the cached one is not set in the array.
                if (!(title.equals(wh[col]))) {
                    rowCol[1] = col;

                    // A title made only of digits (no space required, since the flag is false)
                    // gets a leading apostrophe, so Excel keeps it as text. For example "123"
                    // becomes "'123", while "Calls" is unchanged.
                    if (GaugeValueVisitor.excelAutomaticFormatConversionPossible(title, false)) {
                        headerData.set(rowCol, new Variant("'" + title));
                    } else {
                        headerData.set(rowCol, new Variant(title));
                    }
                }

                col++;
            }

            // Blanks trailing titles left from a longer earlier header. For example, a cached
            // length of 6 with 3 gauges now sets columns 4 and 5 to "", and the range then reaches
            // F1.
            if ( wh.length > userGauges.size() + 1 ) {
                for( ; col < wh.length ; col++ ) {
                    rowCol[1] = col;
                    headerData.set(rowCol, new Variant(""));
                }
            }


            // col ends one past the last index set, so col - 1 is the last column. With 3 gauges
            // and no wider cache, col is 4 and the range is "A1:D1".
            final String range = "A1:" + getColumnNameByIndex(col - 1) + "1";

            try {

                tryExecute(new Callable<Void>() {
                    public Void call() throws Exception {

                        workSheet.getRange(range).setValue2(new Variant(headerData));
                        return null;
                    }
                });

            } catch (Throwable e) {
                // The failure is only logged. The cache below is still shrunk, as if the write had
                // succeeded.
                LOG.error("Sheet header update failed: " + workSheet.getName(), e);
            }

            // Shrinks the cache to the current width after blanking, so those extra columns are
            // not blanked again.
            if ( wh.length > userGauges.size() + 1 ) {
                Object[] newHeader = new Object[userGauges.size() + 1];
                System.arraycopy( wh, 0, newHeader, 0, newHeader.length );
                writtenHeader.set(0, newHeader);
            }

        }
    }


    /**
     * prepares the sheet to be synchronized with current data and throw all
     * previous data out: the next synchronization will clean up all extra
     * lines.
     */
    public void clearCache() {

        // Under the storage lock: a null changed means a full rebuild, and the emptied caches make
        // the next fill rewrite every title and row. Extra rows are then found by scanning instead
        // of from writtenRows.
        synchronized (data.getStorage()) {
            changed = null;
            initialCleanup = true;

            writtenRows.clear();
            writtenHeader.clear();
        }
    }


    /**
     * Prepares data writing. This method replaces old values with the current
     * values of the changed rows.
     *
     */
    private void prepareToSync( boolean useNewDashboardFormat ) {

        LOG.entering("prepareToSync", new Object[] { getTitle(), useNewDashboardFormat } );
        long start = System.currentTimeMillis();

        synchronized (data.getStorage()) {

            // Takes the changes gathered so far and starts a fresh set while still locked, so
            // events that arrive during the Excel write count toward the next round.
            wasChanged = changed;
            renewChanged();

            // Only these statistics groups rebuild every row when the percented gauge set changes,
            // because that set decides which value of a percentable cell comes first.
            boolean isStats = (data.getGaugeGroup() == GaugeGroup.AGENT_STATS) ||
            (data.getGaugeGroup() == GaugeGroup.AUTODIAL_CAMPAIGN_STATS) ||
            (data.getGaugeGroup() == GaugeGroup.INBOUND_CAMPAIGN_STATS) ||
            (data.getGaugeGroup() == GaugeGroup.OUTBOUND_CAMPAIGN_STATS);

            // False on the first call, since no earlier percented set has been stored yet.
            boolean ignoreChangedOwners = isStats && (oldPercentedGauges != null)
            && !oldPercentedGauges.equals(DashboardManager.getInstance().getPercentedGauges());

            // Nothing changed and the percented set is the same, so the method returns before
            // rebuilding values.
            if ((wasChanged != null) && (wasChanged.isEmpty()) && !ignoreChangedOwners) {
                return;
            }

            values = new TreeMap<Integer, List<Object>>();

            Storage storage = data.getStorage();

            List<Gauge> userGauges = filter(this.userGauges);

            // A different row count may have moved owners to other positions, so every row is
            // rebuilt.
            if (rowCount != data.size()) {
                wasChanged = null;
            }

            rowCount = data.size();

            ValueToStringSettings vtsSettings = getValueToStringSettings();

            for (int i = 0; i < rowCount; i++) {

                GaugeOwner owner = data.at(i);

                // A row is built when a full rebuild is due, when its owner changed, or when the
                // percented set changed.
                if ((wasChanged == null) || (wasChanged.contains(owner)) || (ignoreChangedOwners)) {

                    List<Object> row = new ArrayList<Object>(userGauges.size() + 1);

                    row.add(data.getOwnerName(owner));

                    for (Gauge gauge : userGauges) {

                        StorageItem si = storage.getValue(owner, gauge);

                        if (si != null) {
                            // For a percentable gauge the cell becomes text. ValueToPercentVisitor
                            // computes the value as a percentage of the owner's total gauge value,
                            // or of null when that has no item. If the gauge is in the percented
                            // set, the percent text comes first and the raw value follows in
                            // brackets. Otherwise the order is reversed. With turnOffPercentage
                            // only the first part is kept.
                            if (gauge.isPercentable()) {
                              Gauge totalGauge = gauge.getTotalGauge();

                              StorageItem totalItem = storage.getValue(owner, totalGauge);

                              Object total = totalItem != null ? totalItem.getValue()
                                         : null;

                              ValueToPercentVisitor visitor = new ValueToPercentVisitor(si.getValue(), total);

                              gauge.getValueType().visit( visitor );

                              ValueToString vtsVisitor = new ValueToString(si.getValue(), vtsSettings);

                              // The raw part is always formatted as LONG, whatever the gauge's own
                              // value type.
                              ValueType.LONG.visit( vtsVisitor );

                              ValueToString vtsPercentVisitor = new ValueToString(visitor.getResult(), vtsSettings);

                              ValueType.PERCENTAGE.visit( vtsPercentVisitor );

                              StringBuilder tempString = new StringBuilder();

                              if (DashboardManager.getInstance().getPercentedGauges().contains(gauge)) {
                                tempString.append(vtsPercentVisitor.getString());

                                if( !turnOffPercentage ) {
                                  tempString.append(" (").append(vtsVisitor.getString()).append(")");
                                }
                              } else {
                                tempString.append(vtsVisitor.getString());
                                if( !turnOffPercentage ) {
                                  tempString.append(" (").append(vtsPercentVisitor.getString()).append(")");
                                }
                              }

                              row.add(tempString.toString());
                            } else {
                              // Other gauges keep the raw stored object. WorksheetFiller converts
                              // it by the gauge's value type.
                              row.add(si.getValue());
                            }
                        } else {
                            // A missing item still takes a slot, so later values stay in their
                            // columns. The filler leaves that cell blank.
                            row.add(null);
                        }
                    }

                    values.put(i, row);
                }
            }

            // Stores a clone so a later change to the manager's set can be detected with equals.
            oldPercentedGauges = (Set<Gauge>)(DashboardManager.getInstance().getPercentedGauges().clone());
        }

        long finish = System.currentTimeMillis();
        LOG.debug("prepareToSync " + getTitle() + "; time spent: " + (finish - start));
    }

    private ValueToStringSettings getValueToStringSettings() {
      ValueToStringSettings vtss = new ValueToStringSettings();

      // Default-locale number format fixed at one fraction digit, and the user's date format from
      // settings. Built fresh on each prepare, so settings changes take effect on the next sync.
      final NumberFormat numberFormat = NumberFormat.getInstance();
      numberFormat.setMinimumFractionDigits( 1 );
      numberFormat.setMaximumFractionDigits( 1 );
      vtss.setNumberFormat(numberFormat);
      final DateFormat dateFormat = SettingsManager.getInstance().getSettings().getDateFormat();
      vtss.setDateFormat(dateFormat);

      return vtss;
    }


    /**
     * <p>
     * This method should be invoked to update the Excel sheet to contain the
     * latest data about it's gauges
     * </p>
     *
     * @param writeSheet Excel sheet to be updated
     */
    public void sync(Worksheet writeSheet, boolean useNewDashboardFormat) {
        LOG.entering("sync", new Object[] { writeSheet.getName() });

        // The row snapshot is built on the calling thread under the lock. invokeAndWait then
        // blocks until the filler has finished on the OLE thread. Failures there are only logged.
        prepareToSync(useNewDashboardFormat);

        try {
            OleMessageLoop.invokeAndWait(new WorksheetFiller(writeSheet));
        } catch (InterruptedException e) {
            LOG.error("", e);
        } catch (InvocationTargetException e) {
            LOG.error("", e);
        }

        LOG.exiting("sync", writeSheet.getName());

    }

    public int getUsedGaugesCount() {
        return userGauges.size();
    }

    private static <T> T tryExecute(Callable<T> callable) throws InvocationTargetException {
        return Sheet.tryExecute(callable, DEFAULT_ATTEMPTS_COUNT);
    }

    /**
     * <p>
     * Tries to execute the specified callable several times. The default
     * attempts count is 16.
     * </p>
     *
     * @param callable
     * @param attemptsCount
     * @return the result of the first successful call
     * @throws InvocationTargetException wrapping the last failure if all
     *           attempts fail
     */
    private static <T> T tryExecute(Callable<T> callable, int attemptsCount) throws InvocationTargetException {
        // Retries immediately, with no delay, and returns the first successful result. With 16
        // attempts, failures on attempts 0 to 14 are swallowed and the 16th is wrapped and thrown.
        // With 0 attempts the loop is skipped and the Error below is thrown.
        for (int i = 0; i < attemptsCount; i++) {
            try {
                return callable.call();
            } catch (Throwable t) {
                if (i == attemptsCount - 1) {
                    throw new InvocationTargetException(t);
                }
            }
        }

        // never occurs.
        throw new Error();
    }

    /**
     * Run by sync on the OLE thread. It writes the header, writes the rows in values through a
     * buffer of up to MAX_ROWS_TO_BUFFER contiguous rows, fixes the formats of newly added rows,
     * and blanks rows past the data.
     */
    private class WorksheetFiller implements Runnable {

        /**
         * Index 1 means column A: ranges are built from GAUGE_START_COL - 1 = 0.
         */
        private static final int GAUGE_START_COL = 1;

        private final Worksheet writeSheet;

        private static final int MAX_ROWS_TO_BUFFER = 100;

        /**
         * Buffer row r holds sheet data row bufferStartRow + r. bufferLastRow is the last filled
         * index, or -1 when the buffer is empty.
         */
        private Variant[][] writeBuffer = null;

        private int bufferStartRow;

        private int bufferLastRow;

        private int bufferRowCount = 0;

        private int bufferColCount = 0;

        public WorksheetFiller(Worksheet writeSheet) {
            this.writeSheet = writeSheet;
        }

        private void initBuffer(int colCount, int rowCount) {
            bufferRowCount = rowCount;
            bufferColCount = colCount;

            writeBuffer = new Variant[rowCount][colCount];

            bufferStartRow = 0;
            bufferLastRow = -1;
        }

        private void cleanRow(int row) {
            for (int col = 0; col < bufferColCount; col++) {
                writeBuffer[row][col] = null;
            }
        }

        /**
         * Drops every Variant reference and the array itself once the last block has been written.
         */
        private void releaseBuffer() {
            for (int row = 0; row < bufferRowCount; row++) {
                for (int col = 0; col < bufferColCount; col++) {
                    writeBuffer[row][col] = null;
                }
            }
            writeBuffer = null;
        }

        private void outputBuffer() {

            if (bufferLastRow < 0) {
                return;
            }

            // Spans column A to column index bufferColCount - 1, over the buffered rows moved down
            // by the header. For example, bufferStartRow 3, bufferLastRow 4 and 5 columns give
            // "A5:E9".
            final String range = Sheet.this.getColumnNameByIndex(GAUGE_START_COL - 1)
                    + (GAUGE_START_ROW + bufferStartRow) + ":" + Sheet.this.getColumnNameByIndex(1 + bufferColCount - 2)
                    + (GAUGE_START_ROW + bufferStartRow + bufferLastRow);

            final SafeArray toOutput = new SafeArray(new int[] { bufferLastRow + 1, bufferColCount }, Variant.class);

            LOG.debug("outputBuffer, range=" + range);

            int[] rowCol = new int[2];

            for (int row = 0; row <= bufferLastRow; row++) {
                rowCol[0] = row;
                for (int col = 0; col < bufferColCount; col++) {
                    rowCol[1] = col;

                    // Unset cells are written as empty strings, so stale content within the row's
                    // width is overwritten. The buffer is cleared as it is copied.
                    toOutput.set(rowCol, writeBuffer[row][col] != null ? writeBuffer[row][col] : new Variant(""));
                    writeBuffer[row][col] = null;
                }
            }

            try {

                tryExecute(new Callable<Void>() {
                    public Void call() throws Exception {

                        LOG.debug("outputBuffer, range " + range + "; array size " + (bufferLastRow + 1) + "x"
                                + bufferColCount);
                        Range wsRange = writeSheet.getRange(range);
                        wsRange.setValue2(new Variant(toOutput));
                        return null;
                    }
                });

            } catch (Throwable e) {
                // A failed block is only logged. Its rows are still recorded in writtenRows by
                // run.
                LOG.error("Sheet update failed: " + writeSheet.getName(), e);
            }
        }

        /**
         * Starts a new buffered row for the given data row. The pending run is flushed first when
         * the row does not directly follow the last buffered one, or when the buffer is full. This
         * keeps every flushed block contiguous in the sheet. On the very first call bufferLastRow
         * is -1, so the gap test is true and outputBuffer is called with an empty run, which it
         * skips.
         */
        private void checkBuffer(int row) {
            // For example, with bufferStartRow 10 and bufferLastRow 2 (rows 10 to 12), row 13
            // gives 13 - 10 - 2 = 1 and is appended. Row 15 would flush first and start a new
            // block.
            if ((((row - bufferStartRow) - bufferLastRow) != 1) || (bufferLastRow >= (bufferRowCount - 1))) {
                outputBuffer();
                bufferStartRow = row;
                bufferLastRow = 0;
            } else {
                bufferLastRow++;
            }

            // Buffer rows are reused after a flush, so the new slot is cleared before it is
            // filled.
            cleanRow(bufferLastRow);
        }


        public void run() {

            int total = 0;
            int wrtnRows = 0;
            int[] rowCol = new int[2];

            // Highest row index written before this fill, or -1 if none. Only rows after it get
            // their number formats set.
            int prevLastRowFilled = -1;

            for (Integer row : Sheet.this.writtenRows.keySet()) {
                if (row > prevLastRowFilled) {
                    prevLastRowFilled = row;
                }
            }

            try {

                LOG.debug("Updating: " + data.getGaugeGroup().getID());

                createHeader(writeSheet);

                List<Gauge> userGauges = Sheet.this.filter(Sheet.this.userGauges);

                if (values != null) {
                    // The buffer width is the widest of the new rows, of what those rows held
                    // before, and of stale rows past the data. For example, a row that had 8 cells
                    // and now has 5 is written 8 wide, and its last 3 cells become "".
                    int maxToWriteWidth = 0;

                    for (Map.Entry<Integer, List<Object>> entry : values.entrySet()) {

                        Integer row = entry.getKey();

                        maxToWriteWidth = Math.max(maxToWriteWidth, entry.getValue().size());

                        if (writtenRows.containsKey(row)) {
                            maxToWriteWidth = Math.max(maxToWriteWidth, writtenRows.get(row));
                        }
                    }

                    for (Map.Entry<Integer, Integer> entry : writtenRows.entrySet()) {
                        if (entry.getKey() >= rowCount) {
                            maxToWriteWidth = Math.max(maxToWriteWidth, entry.getValue());
                        }
                    }

                    // A width of zero means there are no rows to write and no stale rows to blank.
                    if (maxToWriteWidth > 0) {

                        initBuffer(maxToWriteWidth, MAX_ROWS_TO_BUFFER);

                        final GaugeValueVisitor visitor = new GaugeValueVisitor();

                        for (Map.Entry<Integer, List<Object>> entry : values.entrySet()) {
                            Integer row = entry.getKey();

                            checkBuffer(row);

                            int col = 0;
                            for (Object value : entry.getValue()) {
                                if (value != null) {
                                    // Column 0 is the owner name, and percentable values are
                                    // already strings, so both go straight into a Variant. Other
                                    // values are converted by their gauge's value type. col - 1
                                    // indexes the list filtered in this run, which must match the
                                    // one used in prepareToSync.
                                    if( col > 0 && !userGauges.get(col-1).isPercentable() ) {
                                      visitor.setup(value);
                                      userGauges.get(col - 1).getValueType().visit(visitor);

                                      writeBuffer[bufferLastRow][col] = visitor.resultValue;
                                    } else {
                                      writeBuffer[bufferLastRow][col] = new Variant(value);
                                    }
                                }
                                col++;
                                total++;
                            }

                            wrtnRows++;

                            Integer itemsInRow = entry.getValue().size();

                            // Records the width just written, so a later, narrower write of this
                            // row still covers it.
                            writtenRows.put(row, itemsInRow);
                        }

                        // Writes the last partial block before the buffer is released.
                        outputBuffer();
                        releaseBuffer();

                        int lastRowFilled = -1;

                        for (Map.Entry<Integer, List<Object>> entry : values.entrySet()) {
                            if (entry.getKey() > lastRowFilled) {
                                lastRowFilled = entry.getKey();
                            }
                        }

                        if (lastRowFilled > prevLastRowFilled) {

                            // For example, with prevLastRowFilled 4 and 8 entries in values, the
                            // names range is "A7:A9", covering data rows 5 to 7.
                            final String namesColumn = String.valueOf("A" + (2 + prevLastRowFilled + 1) + ":A"
                                    + (values.entrySet().size() + 1));

                            LOG.debug("Correcting format for Name fields, range is " + namesColumn);

                            tryExecute(new Callable<Void>() {
                                public Void call() throws Exception {

                                    writeSheet.getRange(namesColumn).setNumberFormat(
                                            Sheet.specialStringFormat);
                                    return null;
                                }
                            });

                            for (Gauge gauge : userGauges) {
                                // Time columns of the new rows get the format read by
                                // initializeCellFormats. A gauge's column is its index in the
                                // filtered list plus one.
                                if (gauge.getValueType() == ValueType.TIME) {

                                    int gaugeIndex = userGauges.indexOf(gauge);

                                    final String range = String
                                            .valueOf(Sheet.this.getColumnNameByIndex(gaugeIndex + 1)
                                                    + (GAUGE_START_ROW + prevLastRowFilled + 1) + ":"
                                                    + Sheet.this.getColumnNameByIndex(gaugeIndex + 1)
                                                    + (values.entrySet().size() + 1));

                                    LOG.debug("Correcting format for TIME fields, range is " + range);

                                    tryExecute(new Callable<Void>() {
                                        public Void call() throws Exception {

                                            writeSheet.getRange(range).setNumberFormat(
                                                    Sheet.specialTimeFormat);
                                            return null;
                                        }
                                    });
                                }
                            }
                        }

                        LOG.debug("Written " + wrtnRows + " rows, " + total + " cells.");

                        // One blank row as wide as the buffer, reused for every stale row. Each
                        // range covers only that row's recorded width; for example, data row 9
                        // written with 6 cells gives "A11:F11".
                        SafeArray toWrite = new SafeArray(new int[] { 1, maxToWriteWidth }, Variant.class);

                        rowCol[0] = 0;

                        for (int iCol = 0; iCol < maxToWriteWidth; iCol++) {
                            rowCol[1] = iCol;
                            toWrite.set(rowCol, new Variant(""));
                        }

                        final Variant emptyRow = new Variant(toWrite);

                        Collection<Integer> rowsToRemove = new ArrayList<Integer>();

                        for (Map.Entry<Integer, Integer> entry : writtenRows.entrySet()) {

                            int row = entry.getKey();

                            if (row >= rowCount) {

                                final String range = String.valueOf(Sheet.this.getColumnNameByIndex(GAUGE_START_COL - 1)
                                        + (GAUGE_START_ROW + row) + ":"
                                        + Sheet.this.getColumnNameByIndex(1 + entry.getValue() - 2)
                                        + (GAUGE_START_ROW + row));

                                tryExecute(new Callable<Void>() {
                                    public Void call() throws Exception {

                                        writeSheet.getRange(range).setValue2(emptyRow);
                                        return null;
                                    }
                                });

                                rowsToRemove.add(entry.getKey());
                            }
                        }

                        // Entries are removed after the loop, because removing during iteration
                        // over the map's entries would break it.
                        for (Integer row : rowsToRemove) {
                            writtenRows.remove(row);
                        }

                    }

                    // Blanks sheet rows from the first row below the data, stopping at the first
                    // row whose column-A cell is empty. Each row is cleared as wide as the widest
                    // write or the current gauge count plus one.
                    if (initialCleanup) {

                        int clearingWidth = Math.max(maxToWriteWidth, userGauges.size() + 1);

                        LOG.debug("Initial cleanup, row length is: " + clearingWidth);

                        final SafeArray data = new SafeArray(new int[] { 1, clearingWidth }, Variant.class);

                        rowCol[0] = 0;

                        for (int col = 0; col < clearingWidth; col++) {
                            rowCol[1] = col;
                            data.set(rowCol, new Variant(""));
                        }

                        int row = GAUGE_START_ROW + rowCount;

                        // assuming that any row is written with all columns
                        while (true) {

                            final int finalRow = row;

                            Boolean isEmpty = tryExecute(new Callable<Boolean>() {
                                public Boolean call() throws Exception {
                                    return writeSheet.getCell(finalRow, 1).isEmpty();
                                }
                            });

                            Integer integerRow = row;

                            if(isEmpty) {
                              break;
                            } else {
                              final String range = String.valueOf(Sheet.this.getColumnNameByIndex(GAUGE_START_COL - 1)
                                                                  + integerRow.toString() + ":"
                                                                  + Sheet.this.getColumnNameByIndex(1 + clearingWidth - 2)
                                                                  + integerRow.toString());

                              tryExecute(new Callable<Void>() {
                                  public Void call() throws Exception {

                                      writeSheet.getRange(range).setValue2(new Variant(data));
                                      return null;
                                  }
                              });

                              writtenRows.remove(integerRow);
                            }

                            row++;
                        }

                        // Reset only after the scan completes. An exception goes to the catch
                        // below and leaves the flag set, so the next fill scans again.
                        initialCleanup = false;
                    }
                }

            } catch (Throwable e) {
                LOG.error("Sheet update failed: " + writeSheet.getName(), e);
            }

        }

    }


    /**
     * Converts raw stored values into Variants according to the gauge's value type. One instance
     * is reused: setup stores the value, the type's visit method sets resultValue, and the caller
     * reads it.
     */
    private static class GaugeValueVisitor implements ValueTypeVisitor {

        private Object value;

        public Variant resultValue;

        /**
         * True when the string has only digits and spaces. When a space is required, the last
         * space seen must not be at index 0: "12 34" gives true, "1234" gives false. An empty
         * string gives true only when no space is required.
         */
        private static boolean excelAutomaticFormatConversionPossible(String value, boolean shouldBeSpace) {

            boolean wereSpaces = false;

            for (int i = 0; i < value.length(); i++) {

                if (!Character.isDigit(value.charAt(i))) {

                    if (value.charAt(i) != ' ') {
                        return false;
                    } else {
                        wereSpaces = i > 0;
                    }

                }
            }

            return wereSpaces || !shouldBeSpace;
        }

        public void setup(Object value) {
            this.value = value;
            // Defaults to an empty string in case the visit method that runs sets nothing.
            resultValue = new Variant("");
        }

        public void visitUnknown() {
            resultValue = new Variant("");
        }


        public void visitLong() {
          resultValue = new Variant(value.toString());
        }


        public void visitDouble() {
            resultValue = new Variant(value);
        }

        public void visitMoney() {
            visitDouble();
        }

        public void visitText() {
            final String strValue = value.toString();

            // Strings such as "12 34" get a leading apostrophe so Excel keeps them as text. A
            // plain "1234" is left as is.
            if (excelAutomaticFormatConversionPossible(strValue, true)) {
                resultValue = new Variant("'" + strValue);
            } else {
                resultValue = new Variant(strValue);
            }
        }

        public void visitTextContainer() {
            visitText();
        }


        public void visitTime() {

            TimeFormatter timeFormatter = new TimeFormatter();
            try {
                // Writes the time as formatted text. If parsing fails, the cell gets "0:00:00"
                // instead.
                resultValue = new Variant(timeFormatter.valueToString(value));
            } catch (ParseException e) {
                resultValue = new Variant("0:00:00");
                e.printStackTrace();
            }
        }

        public void visitPercentage() {
            visitDouble();
        }


        public void visitDate() {
          resultValue = new Variant(value.toString());
        }


        public void visitBool() {
            // A value that is not a Boolean throws ClassCastException, which ends the fill in
            // run's catch.
            Boolean bool = (Boolean) value;
            resultValue = new Variant(bool);
        }


        public void visitPairLongLong() {
            Pair<Long, Long> p = (Pair<Long, Long>) value;
            // Produces "first (second)". MessageFormat formats numbers in the default locale, so
            // 1234 becomes "1,234" in an English locale.
            resultValue = new Variant(MessageFormat.format("{0} ({1})", new Object[] { p.first, p.second }));
        }


        public void visitPairDoubleDouble() {
            Pair<Double, Double> p = (Pair<Double, Double>) value;
            resultValue = new Variant(MessageFormat.format("{0} ({1})", new Object[] { p.first, p.second }));
        }


        public void visitPercentagePrec() {
            // Formats the value as a percentage with exactly two decimals, so 0.1234 becomes
            // "12.34%".
            final NumberFormat numFormat = NumberFormat.getPercentInstance();
            numFormat.setMinimumFractionDigits(2);
            numFormat.setMaximumFractionDigits(2);
            resultValue = new Variant(numFormat.format(value));
        }
    }

    public void onStorageChange(StorageChangeEvent e) {

        synchronized (data.getStorage()) {
            // A null set already means a full rebuild, so there is nothing to track. Only owners
            // of this group's owner kind are recorded.
            if (changed == null) {
                return;
            }

            for (GaugeOwner owner : e.getOwners()) {
                if (owner.getKind() == data.getGaugeGroup().getOwnerKind()) {
                    changed.add(owner);
                }
            }
        }

    }

    private void checkMyOwners(Collection<GaugeOwner> owners) {
        synchronized (data.getStorage()) {
            if (changed == null) {
                return;
            }

            for (GaugeOwner owner : owners) {
                if (owner.getKind() == data.getGaugeGroup().getOwnerKind()) {
                    // Removing any owner of this kind can move later owners to other rows, so the
                    // whole sheet is rebuilt.
                    changed = null;
                    break;
                }
            }
        }
    }

    public void onStorageOwnerRemoved(StorageChangeEvent e) {
        checkMyOwners(e.getOwners());
    }
}
