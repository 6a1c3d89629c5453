/*
 * Shows a supervisor's detail window for one campaign. The default tab set has four tabs: general
 * figures, a stacked bar chart of disposition counts per five-second tick, a per-list status
 * table, and a per-list history table. Data arrives through the updateView overloads.
 * Whole-campaign list statistics fill the general fields, per-list values mark lists as
 * recalculating in the shared outdatedLists set, and campaign statistics leave a
 * disposition-counter snapshot that a scheduled tick charts as the difference from the previous
 * snapshot. List history is fetched through the callback when the window opens and on Refresh.
 * Closing the window stops the tick and saves the tab, the axis bounds and the table layout.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorListValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.NameByIdGetter;
import com.syratec.cc.ui.NamedIdControls;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.UserFormatCellRenderer;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.TotalValueType;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.storage.CampaignListKey;
import com.syratec.cc.ui.supervisor.storage.GaugeCampaignList;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.cc.ui.tables.DataSourcedTableModelData;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.constants.client.MessageConstants;
import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.helper.Filter;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.DefaultSortTableModel;
import com.syratec.ui.GettingComboBoxRenderer;
import com.syratec.ui.GettingKeySelectionManager;
import com.syratec.ui.JSortTable;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ColumnedTableModel;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.ui.tables.Five9Table;
import com.syratec.ui.tables.TranslatedValueRenderer;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Getter;
import com.syratec.util.ValueTranslator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.collections15.Predicate;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAnchor;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.RangeType;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.ui.RectangleInsets;

/**
 * Abstract frame whose subclasses supply exportWorksheet. Construction builds, restores and shows
 * the window in a single pass. Callers then push statistics in through updateView, and the frame
 * pulls list history through CampaignManagerDetailsCallback.
 */
public abstract class CampaignManagerDetailsFrameBase extends JFrame {

	private static final long serialVersionUID = 1L;

    /**
     * The chart starts with INTERVAL_COUNT + 1 columns because the start and end times are both
     * included. With 12 intervals of 5000 ms it spans 60 seconds, so there are 13 columns. Each
     * tick adds one column and drops the oldest one, so the width stays at 13.
     */
    protected static final int INTERVAL_COUNT = 12;
    protected static final long INTERVAL_LENGTH = 5000;
    /**
     * Column keys of the chart are these second-resolution strings. The dataset identifies columns
     * by this text, so a tick adds a new column only when its label differs from the existing
     * ones. The 5 s spacing keeps the labels apart.
     */
    protected static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
    
    protected static final String TABBEDPANE_NAME = "tabbed_pane";
    
    /**
     * Sentinel window type used by the single-argument updateView(CampaignStatsValue). It is also
     * the initial value of currentWindowType.
     */
    protected static final int STATS_WINDOW_TYPE_UNDEFINED = -1;

    protected Long campaignId = null;

    /**
     * Formatter for the general-tab numbers. The constructor also passes it to the list-details
     * data source, which formats its cells with it.
     */
    private final UserFormat uf;

    protected JButton btnClose = null;

    protected JTextField callsToAgentsField = null;

    protected JTextField availableAgentsField = null;

    protected JTextField numbersAvailableField = null;

    protected DefaultSortTableModel activeCallsModel = null;

    protected DefaultSortTableModel predictedEndOfCallsModel = null;

    protected DefaultCategoryDataset dispoDataset = null;

    /**
     * When an incoming window type differs from this value, the disposition baseline is dropped.
     * Counters of different window types are therefore never subtracted from each other.
     */
    protected int currentWindowType = STATS_WINDOW_TYPE_UNDEFINED;

    /**
     * Baseline snapshot from the last tick that received data. currentDispoCounter holds the
     * newest snapshot not yet consumed and is null when nothing new arrived since the previous
     * tick. Both fields are guarded by the frame's monitor.
     */
    protected Map<Long, Integer> lastDispoCounter = null;
    protected Map<Long, Integer> currentDispoCounter = null;

    /**
     * The {@link SupervisorObjectsCache} containing all cached objects.
     */
    protected final SupervisorObjectsCache cache;

    /**
     * The scheduler to update dispo's according the the
     * {@value #INTERVAL_LENGTH} milliseconds interval.
     */
    protected final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Reference to interval scheduled updating dispo's.
     */
    protected ScheduledFuture<?> scheduledUpdaterHandle;

    /**
     * Kept so that each tick can detach the plot as a dataset listener while it updates, then
     * notify it once.
     */
    protected CategoryPlot categoryPlot;

    /**
     * Its bounds may change after creation, for example by zooming in the ChartPanel. The
     * window-closed handler reads the live values and saves them.
     */
    protected ValueAxis rangeAxis;

    /**
     * Configured in the constructor to exactly one fraction digit and used for the calls-to-agents
     * ratio. For example, 2.5 formats as 2.5 and 3 formats as 3.0.
     */
    protected NumberFormat numberFormat = NumberFormat.getInstance();

    /** Whether the range axis is auto-ranged. */
    protected final IPersistentItem<Boolean> isAutoRange = Persistency.createPersistentItem(Boolean.valueOf(true), "cmdAutoRange");
    /** Lower bound of the values being displayed. */
    protected final IPersistentItem<Double> lowerBound = Persistency.createPersistentItem(Double.valueOf(0), "cmdLowerBound");
    /** Upper bound of the values being displayed. */
    protected final IPersistentItem<Double> upperBound = Persistency.createPersistentItem(Double.valueOf(50), "cmdUpperBound");

    protected StatisticsTableModel listStatusModel;

    protected final CampaignManagerDetailsCallback callback;

    protected JComboBox cbListDetailsList;

    protected JComboBox cbListDetailsTimeInterval;

    protected JTable listDetailsTable;

    protected JScrollPane listDetailsTableScrollPane;

    protected ListDetailsTableDataSource listDetailsTableDataSource;

    protected JButton btnRefresh;

    protected JButton btnExport;

    protected StatisticsData listStatusData;

    protected ListDetailsTableModelData listDetailsTableModelData;

    /**
     * One set instance is shared by StatisticsDataViewOptions, ListDetailsTableModelData and
     * updateView. A list that updateView marks as recalculating is therefore painted gray in both
     * tables on their next repaint.
     */
    protected Set<Long> outdatedLists = new HashSet<Long>();

    /**
     * The constructor order matters. createTabPane must run before the persistence and axis calls,
     * because it creates rangeAxis and listDetailsTable. createButtonPanel creates btnRefresh,
     * which the deferred first refresh uses. The frame becomes visible at the end of the
     * constructor, so constructing it also shows it.
     */
    public CampaignManagerDetailsFrameBase(JFrame parent, Long campaignId, UserFormat uf, SupervisorObjectsCache cache, CampaignManagerDetailsCallback callback) {
        this.cache = cache;
        this.campaignId = campaignId;
        this.uf = uf;
        this.callback = callback;

        // Looks up the campaign name in the cache by id. The name is used both in the title and in
        // the general tab header.
        String campaignName = cache.getCampaigns().getName(campaignId);

        setTitle(MessageFormat.format(UIConstants.TITLE_CAMPAIGN_MANAGER_DETAILS, campaignName));
        setIconImage(CCImageCache.getSingleton().getImage("resources/images/campaign.png")); //$NON-NLS-1$
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());

        // Builds every tab's components, including rangeAxis and listDetailsTable, which the
        // persistence and updateRangeAxis calls below depend on.
        final JTabbedPane tabPane = createTabPane(campaignName, uf);

        panel.add(tabPane);
        panel.add(createButtonPanel(), "South");
        getContentPane().add(panel);
        // 640x480 serves as both the preferred and the minimum size, so the window can grow but
        // never shrink below its initial size.
        setPreferredSize(new Dimension(640, 480));
        setMinimumSize(getPreferredSize());
        pack();

        setLocationRelativeTo(parent);

        // Window state is stored under the window title, which contains the campaign name, so each
        // campaign keeps its own saved layout.
        final WindowPersistence<CampaignManagerDetailsFrameBase> wp = new WindowPersistence<CampaignManagerDetailsFrameBase>(this, getTitle());

        IPersistentItem<?> tabItem = Persistency.createPersistentItem(tabPane, TABBEDPANE_NAME);
        wp.addPersistentItems(tabItem, isAutoRange, lowerBound, upperBound);
        // Restores the selected tab and the three axis items into their IPersistentItem holders.
        // updateRangeAxis then applies the axis values to the chart.
        wp.load();

        // persistent Items must be added after WindowPersistence.load()
        wp.addPersistentItems(Persistency.createPersistentItem(listDetailsTable, "list_details_table"));

        // Must follow wp.load(), otherwise the axis would show the built-in defaults (auto-range
        // on, 0 to 50) instead of the saved values.
        updateRangeAxis();

        // stopping Updater Thread
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // cancel(false) lets a tick that is already running finish instead of interrupting
                // it. The shutdown that follows stops the single scheduler thread.
                if (scheduledUpdaterHandle != null) {
                    scheduledUpdaterHandle.cancel(false);
                }
                scheduler.shutdown();
                // Copies the axis's live state back into the persistent items before wp.save().
                // This way zooming done in the chart survives the next time the window is opened.
                lowerBound.setValue(rangeAxis.getLowerBound());
                upperBound.setValue(rangeAxis.getUpperBound());
                isAutoRange.setValue(rangeAxis.isAutoRange());

                wp.save();
            }
        });

        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);

        setVisible(true);
    }

    /**
     * When showing, the default button is set on a later event-queue turn, so pressing Enter in
     * the window triggers Close. The null check skips this when the button has not been created
     * yet.
     */
    @Override
    public void setVisible(boolean b) {
        if (b && btnClose != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getRootPane().setDefaultButton(btnClose);
                }
            });
        }
        super.setVisible(b);
    }

    /**
     * Tabs are added in a fixed order. The persisted selection under TABBEDPANE_NAME is restored
     * against this order, so reordering tabs changes which tab reopens.
     */
    protected JTabbedPane createTabPane(String campaignName, UserFormat uf) {
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.add(UIConstants.PANE_GENERAL, createGeneralPanel(campaignName));
        tabPane.add(Strings.CAPTION_PROGRESS_TAB, createProgressPanel());
        tabPane.add(Strings.CAPTION_LIST_STATUS_TAB, createListStatusPanel());
        tabPane.add(Strings.CAPTION_LIST_DETAILS_TAB, createListDetailsPanel(uf));
        return tabPane;
    }

    /**
     * Lays out a header label and a separator, each spanning two grid columns. Below them come
     * three rows, each with a label and a read-only field. The fields start empty, and updateView
     * fills them when a whole-campaign statistics value arrives.
     */
    protected JPanel createGeneralPanel(String campaignName) {
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel(gridBag);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.insets = com.syratec.ui.UIConstants.INSETS;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        JLabel label = new JLabel(campaignName);
        label.setIcon(CCImageCache.getSingleton().getIcon("resources/images/campaign-big.png")); //$NON-NLS-1$
        label.setIconTextGap(10);
        gridBag.setConstraints(label, c);
        panel.add(label);
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy++;
        JSeparator sep = new JSeparator();
        sep.setForeground(Color.GRAY);
        gridBag.setConstraints(sep, c);
        panel.add(sep);
        c.gridy++;
        c.gridwidth = 1;
        c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
        label = new JLabel(UIConstants.LABEL_CALLS_TO_AGENT_RATIO);
        label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
        gridBag.setConstraints(label, c);
        panel.add(label);
        c.gridx++;
        callsToAgentsField = new JTextField();
        callsToAgentsField.setColumns(25);
        callsToAgentsField.setEditable(false);
        gridBag.setConstraints(callsToAgentsField, c);
        panel.add(callsToAgentsField);
        c.gridy++;
        c.gridx = 0;
        label = new JLabel(Translator.label(Strings.TEXT_RECORDS_AVAILABLE));
        label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
        gridBag.setConstraints(label, c);
        panel.add(label);
        c.gridx++;
        numbersAvailableField = new JTextField();
        numbersAvailableField.setColumns(25);
        numbersAvailableField.setEditable(false);
        gridBag.setConstraints(numbersAvailableField, c);
        panel.add(numbersAvailableField);
        c.gridx = 0;
        c.gridy++;
        // The last row takes all extra vertical space, so the rows above stay packed at the top of
        // the tab.
        c.weighty = 1;
        c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
        label = new JLabel(Translator.label(Strings.TEXT_AGENTS_AVAILABLE));
        label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
        gridBag.setConstraints(label, c);
        panel.add(label);
        c.gridx++;
        availableAgentsField = new JTextField();
        availableAgentsField.setColumns(25);
        availableAgentsField.setEditable(false);
        gridBag.setConstraints(availableAgentsField, c);
        panel.add(availableAgentsField);
        return panel;
    }

    /**
     * Calls initializeDispoDataset first, because the chart below is created on dispoDataset. That
     * call also starts the periodic tick, so the tick and chart exist from construction on.
     */
    protected JPanel createProgressPanel() {
        initializeDispoDataset();

        // In the stacked bar chart, each disposition is a series and each timestamp is a category.
        // The legend and URLs are off and tooltips are on.
        JFreeChart chart = ChartFactory.createStackedBarChart(null, Strings.TEXT_TIME_AXIS, Strings.TEXT_DISPOSITIONS_AXIS, dispoDataset,
                PlotOrientation.VERTICAL, false, true, false);

        chart.setPadding(new RectangleInsets(7, 0, 0, 0));
        categoryPlot = (CategoryPlot) chart.getPlot();
        categoryPlot.setRangeGridlinesVisible(true);
        categoryPlot.setDomainGridlinesVisible(true);
        categoryPlot.setDomainGridlinePosition(CategoryAnchor.END);
        CategoryAxis domainAxis = categoryPlot.getDomainAxis();
        // Zero category, lower and upper margins make adjacent bars touch and fill the plot width.
        domainAxis.setCategoryMargin(0f);
        domainAxis.setLowerMargin(0f);
        domainAxis.setUpperMargin(0f);
        // Time labels are rotated by PI/4 (45 degrees) so that 13 HH:mm:ss labels fit under the
        // bars.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 4));
        
        rangeAxis = categoryPlot.getRangeAxis();
        rangeAxis.setUpperMargin(0f);
        rangeAxis.setLowerMargin(0f);
        ((NumberAxis)rangeAxis).setRangeType(RangeType.POSITIVE);
        rangeAxis.setAutoRangeMinimumSize(50);
        ChartPanel chartPanel = new ChartPanel(chart);

        chartPanel.setBorder(new EmptyBorder(0, 0, 7, 0));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(chartPanel);
        panel.setPreferredSize(new Dimension(400, 300));
        return panel;
    }

    /**
     * Bounds are applied before the auto-range flag. In JFreeChart, setting a bound switches
     * auto-range off, so applying the saved flag last is what restores it. For example, if the
     * saved flag is true, the axis ends up auto-ranged even though bounds were just set.
     */
    protected void updateRangeAxis() {

        rangeAxis.setLowerBound(lowerBound.getValue());
        rangeAxis.setUpperBound(upperBound.getValue());
        rangeAxis.setAutoRange(isAutoRange.getValue());
    }

    /**
     * StatisticsData keeps only this campaign's lists. The view options gray out recalculating
     * lists and change fonts. StorageValuesProvider reads every cell from the shared Storage.
     * dataChanged fills the table once at creation.
     */
    protected JPanel createListStatusPanel() {
        listStatusData = new StatisticsData();
        StatisticsDataViewOptions statisticsDataViewOptions = new StatisticsDataViewOptions(outdatedLists);
        listStatusModel = new StatisticsTableModel(listStatusData, statisticsDataViewOptions, new StorageValuesProvider(listStatusData));
        JTable table = listStatusModel.getTable();

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));

        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(UIUtils.createScrollPane(table), c);
        listStatusModel.dataChanged();
        return panel;
    }

    /**
     * Column 0 (time) is pinned in place. The header refuses to drag it, and the column model
     * ignores any move from or to view index 0. The header tooltip shows the model's column name.
     * Below the table, one row holds the interval combo, the list combo and an empty spacer. The
     * first refresh is deferred with invokeLater.
     */
    protected JPanel createListDetailsPanel(UserFormat uf) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));
        GridBagConstraints c = new GridBagConstraints();

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(0, 0, 7, 0);
        c.fill = GridBagConstraints.BOTH;
        listDetailsTable = new Five9Table() {
            private static final long serialVersionUID = 5837724671677160187L;

            /*
             * Overriden to display tooltips
             */
            @Override
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader(columnModel) {
                    private static final long serialVersionUID = 2688398865018625568L;

                    @Override
                    public String getToolTipText(MouseEvent e) {
                        Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX(p.x);
                        // -1 means the mouse is beyond the last column, so no tooltip is shown.
                        if (index == -1) {
                            return null;
                        }
                        // Converts the view column to its model index, because users can reorder
                        // every column except the first.
                        int columnIndex = columnModel.getColumn(index).getModelIndex();
                        return table.getModel().getColumnName(columnIndex);
                    }

                    @Override
                    public void setDraggedColumn(TableColumn col) {
                    	// Clearing the dragged column when its model index is 0 stops the header
                    	// from even starting to drag the time column.
                    	if(col != null && col.getModelIndex() == 0)
                    		col = null;
                        super.setDraggedColumn(col);
                    }
                };
            }

            @Override
            protected TableColumnModel createDefaultColumnModel() {
            	return new DefaultTableColumnModel() {
					private static final long serialVersionUID = -5743476668089676304L;

					public void moveColumn(int columnIndex, int newIndex){
            			// Both indices are view positions. Any move that would displace or replace
            			// position 0 is silently ignored, so the time column stays first.
            			if(columnIndex == 0 || newIndex == 0)
            				return;
            			super.moveColumn(columnIndex, newIndex);
            		}
            	};
            }
        };
        listDetailsTable.setShowGrid(false);
        listDetailsTable.setDoubleBuffered(true);
        listDetailsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listDetailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // The data source starts with an empty list that refreshListDetails fills. The model data
        // receives the shared outdatedLists so that it can gray rows of recalculating lists.
        listDetailsTableModelData = new ListDetailsTableModelData(listDetailsTable, listDetailsTableDataSource = new ListDetailsTableDataSource(
                new ArrayList<CampaignListStatsValue>(), uf), outdatedLists);
        // Wraps the default header renderer so that columns whose model index is above 1 get
        // italic headers.
        listDetailsTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(listDetailsTable.getTableHeader().getDefaultRenderer()));
        listDetailsTableScrollPane = new JScrollPane(listDetailsTable);
        // The viewport takes the table's background, so the empty area below the last row matches
        // the rows.
        listDetailsTableScrollPane.getViewport().setBackground(listDetailsTable.getBackground());

        panel.add(listDetailsTableScrollPane, c);

        c.gridwidth = 1;
        c.insets = new Insets(0, 0, 0, 7);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        c.weighty = 0;
        panel.add(createTimeIntervalPanel(), c);

        c.gridwidth = 1;
        c.insets = new Insets(0, 7, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        panel.add(createListPanel(), c);

        c.gridwidth = 1;
        c.insets = new Insets(0, 64, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        c.weighty = 0;
        // Empty spacer that takes a share of the extra width. The EAST anchor and 64 px left inset
        // keep the combos from stretching across the whole row.
        panel.add(new Container(), c);

        // Deferred until after the constructor has finished. refreshListDetails uses btnRefresh,
        // which is created by createButtonPanel after this tab.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refreshListDetails();
            }
        });
        return panel;
    }

    /**
     * Builds the list selector. Its items are Long list ids restricted to lists that belong to
     * this campaign, plus an entry captioned as all lists. The renderer shows names and italicizes
     * lists with zero dialing attempts. Key typing matches on the same names.
     */
    private JPanel createListPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(0, 0, 0, 7);
        panel.add(new JLabel(Translator.label(Strings.TEXT_LIST_DETAILS_LIST)), c);

        c.weightx = 1;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;

        // A negative height in getScaledInstance keeps the aspect ratio. The icon is scaled to 12
        // px wide with a proportional height.
        final ImageIcon icon = new ImageIcon(CCImageCache.getSingleton().getIcon("resources/images/list.png").getImage().getScaledInstance(12, -12, Image.SCALE_SMOOTH));

        cbListDetailsList = NamedIdControls.createCombo(cache.getLists(), new Filter<SupervisorListValue>() {
            @Override
            public boolean verify(SupervisorListValue p) {
                return campaignHasList(p.getId());
            }
        }, icon, Strings.TEXT_LIST_DETAILS_ALL_LISTS, true);
        // Maps a null or 0 id to the all-lists caption and any other id to its cached name. The
        // renderer and the key selection manager share it, so typed letters match what is
        // displayed.
        NameByIdGetter nameByIdGetter = new NameByIdGetter(cache.getLists()) {
            @Override
            public String get(Long id) {
                return id == null || id == 0 ? Strings.TEXT_LIST_DETAILS_ALL_LISTS : super.get(id);
            }
        };
        cbListDetailsList.setRenderer(new GettingComboBoxRenderer<Long>(Strings.TEXT_LIST_DETAILS_ALL_LISTS, nameByIdGetter, icon) {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // A null item is treated as list 0, which stores the campaign-wide totals.
                final Long listId = value != null ? (Long)value : 0L;

                final Gauge gauge = GaugesManager.getInstance().getGauge("list_stats/attempts");

                // Reads the attempts gauge for this campaign and list pair from Storage. When
                // Storage has no item, the font is left unchanged.
                StorageItem item = Storage.getInstance().getValue(new GaugeCampaignList(new CampaignListKey(campaignId, listId)), gauge);
                if (item != null) {
                    Long attempts = (Long)item.getValue();
                    if (attempts == 0) {
                        result.setFont(result.getFont().deriveFont(Font.ITALIC));
                    }
                }

                return result;
            }
        });
        cbListDetailsList.setKeySelectionManager(new GettingKeySelectionManager<Long>(nameByIdGetter));
        // A minimum width of 64 lets the combo shrink when the window is narrow, while keeping its
        // natural height.
        cbListDetailsList.setMinimumSize(new Dimension(64, cbListDetailsList.getPreferredSize().height));
        panel.add(cbListDetailsList, c);

        // Fixes the preferred width at 128, so long list names do not widen the bottom row.
        panel.setPreferredSize(new Dimension(128, panel.getPreferredSize().height));
        panel.setMinimumSize(panel.getPreferredSize());

        return panel;
    }

    /**
     * Interval choices are stored in seconds. refreshListDetails converts them to milliseconds and
     * derives from them the number of steps needed to cover 24 hours.
     */
    private JPanel createTimeIntervalPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(0, 0, 0, 7);
        panel.add(new JLabel(Translator.label(Strings.TEXT_LIST_DETAILS_TIME_INTERVAL)), c);

        c.weightx = 1;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        // Extra 16 px of internal padding so that the longest caption is not clipped.
        c.ipadx = 16;

        List<ListDetailsTimeIntervalComboBoxItem> items = new ArrayList<ListDetailsTimeIntervalComboBoxItem>();
        items.add(new ListDetailsTimeIntervalComboBoxItem(5 * 60L, Strings.TEXT_LIST_DETAILS_TIME_INTERVAL_5_MIN));
        items.add(new ListDetailsTimeIntervalComboBoxItem(10 * 60L, Strings.TEXT_LIST_DETAILS_TIME_INTERVAL_10_MIN));
        items.add(new ListDetailsTimeIntervalComboBoxItem(15 * 60L, Strings.TEXT_LIST_DETAILS_TIME_INTERVAL_15_MIN));
        items.add(new ListDetailsTimeIntervalComboBoxItem(30 * 60L, Strings.TEXT_LIST_DETAILS_TIME_INTERVAL_30_MIN));
        items.add(new ListDetailsTimeIntervalComboBoxItem(60 * 60L, Strings.TEXT_LIST_DETAILS_TIME_INTERVAL_1_HOUR));
        items.add(new ListDetailsTimeIntervalComboBoxItem(120 * 60L, Strings.TEXT_LIST_DETAILS_TIME_INTERVAL_2_HOURS));

        cbListDetailsTimeInterval = new JComboBox<ListDetailsTimeIntervalComboBoxItem>();
        UIUtils.setComboBoxItems(cbListDetailsTimeInterval, items);

        cbListDetailsTimeInterval.setMinimumSize(cbListDetailsTimeInterval.getPreferredSize());
        panel.add(cbListDetailsTimeInterval, c);

        panel.setMinimumSize(panel.getPreferredSize());

        return panel;
    }

    /**
     * Reads the selected interval and list on the event thread, then runs the fetch as a
     * SwingWorker on the callback's executor. For a 5 minute interval, step is 300: the call
     * passes 300000 ms and 86400 / 300 = 288 steps. For 2 hours it passes 7200000 ms and 12 steps.
     * A list id of 0 requests the accumulated-24h flag, and any other id requests the interval
     * flag.
     */
    protected void refreshListDetails() {
        final long step = ((ListDetailsTimeIntervalComboBoxItem)cbListDetailsTimeInterval.getSelectedItem()).timeInterval;
        Long selectedList = (Long)cbListDetailsList.getSelectedItem();
        final long listId = selectedList != null ? selectedList.longValue() : 0;

        callback.getSwingThrottlingExecutor().execute(new SwingWorker<Void, Void>(){
            @Override
            protected Void doInBackground() throws Exception {

                // doInBackground runs off the event thread, so disabling Refresh and showing the
                // wait cursor is posted back to the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        btnRefresh.setEnabled(false);
                        listDetailsTableScrollPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    }
                });

                // Runtime statistics are refreshed before the list statistics are fetched, so the
                // fetched values follow that refresh.
                callback.refreshRuntimeStatistics(campaignId);

                // Previous rows are discarded. The fetched rows are then filtered so that only
                // those for the selected list id remain, where 0 means campaign totals.
                listDetailsTableDataSource.getValues().clear();

                List<CampaignListStatsValue> newStats = callback.getCampaignListStats(campaignId, (int)(step * 1000L), (int)(24 * 3600 / step), listId == 0, listId != 0);
                for (CampaignListStatsValue v : newStats) {
                    if (v.getListId() == listId) {
                        listDetailsTableDataSource.getValues().add(v);
                    }
                }
                return null;
            }

            @Override
            public void done() {
                // done runs on the event thread. update() fires the data source's listener so the
                // table re-reads the refilled list.
                listDetailsTableScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                btnRefresh.setEnabled(true);
                listDetailsTableDataSource.update();

                final JScrollBar scrollBar = listDetailsTableScrollPane.getVerticalScrollBar();
                // If the scroll bar's value was at or past its maximum, it is moved to the new
                // maximum on a later event-queue turn, after the table has grown.
                if (scrollBar.getValue() >= scrollBar.getMaximum()) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            scrollBar.setValue(scrollBar.getMaximum());
                        }
                    });
                }

                // The list combo is rebuilt from the cache after every refresh, so lists added to
                // or removed from the campaign appear.
                NamedIdControls.updateCombo(cbListDetailsList, cache.getLists(), new Filter<SupervisorListValue>() {
                    @Override
                    public boolean verify(SupervisorListValue p) {
                        return campaignHasList(p.getId());
                    }
                }, true);
            }
        });
    }

    /**
     * Builds a sortable table with session id and number columns. Every cell is read-only. Rows go
     * into activeCallsModel.
     */
    protected JPanel createActiveCallsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());

        activeCallsModel = new DefaultSortTableModel() {
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };

        JSortTable table = new JSortTable(activeCallsModel);
        activeCallsModel.addColumn(UIConstants.COLUMN_SESSION_ID);
        activeCallsModel.addColumn(UIConstants.COLUMN_NUMBER);
        JScrollPane scroll = UIUtils.createScrollPane(table);

        panel.add(scroll);
        panel.setPreferredSize(new Dimension(100, 100));
        return panel;
    }

    /**
     * Like the active-calls table, but the predicted-end column is rendered through the user
     * format as a time string.
     */
    protected JPanel createPredictedEndPanel(UserFormat uf) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());

        predictedEndOfCallsModel = new DefaultSortTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        JSortTable table = new JSortTable(predictedEndOfCallsModel);

        predictedEndOfCallsModel.addColumn(UIConstants.COLUMN_SESSION_ID);
        predictedEndOfCallsModel.addColumn(UIConstants.COLUMN_PREDICTED_END);
        table.getColumn(UIConstants.COLUMN_PREDICTED_END).setCellRenderer(new UserFormatCellRenderer(
                        uf, UserFormatConstants.TIME_STRING));

        JScrollPane scroll = UIUtils.createScrollPane(table);

        panel.add(scroll);
        panel.setPreferredSize(new Dimension(100, 100));
        return panel;
    }

    /**
     * The first button gets weightx 1 and an EAST anchor, which pushes Export, Refresh and Close
     * together against the right edge.
     */
    protected JPanel createButtonPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;

        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(7, 7, 0, 0);

        btnExport = new JButton(com.syratec.cc.ui.i18n.common.Strings.ACTION_EXPORT);
        btnExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // exportWorksheet runs on a SwingWorker thread. done() runs on the event thread
                // and re-enables Export even if the export threw.
                new SwingWorker<Void, Void>() {
                	@Override
                	public Void doInBackground() {
                        btnExport.setEnabled(false);
                        exportWorksheet();
                		return null;
                	}
                	public void done() {
                        btnExport.setEnabled(true);
               	}
               }.execute();
			}
		});
        panel.add(btnExport, c);

        c.weightx = 0;

        btnRefresh = new JButton(com.syratec.cc.ui.i18n.common.Strings.ACTION_REFRESH);
        btnRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                refreshListDetails();
			}
		});
        panel.add(btnRefresh, c);

        btnClose = new JButton(UIConstants.BUTTON_CLOSE);
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        panel.add(btnClose, c);

        // Gives the three buttons equal dimensions.
        UIUtils.justifyComponentsDimensions(new Component[] {btnRefresh, btnExport, btnClose});
        
        return panel;
    }

    /**
     * A list id of 0 carries campaign-wide values, which fill the general fields. For any other
     * list, the value only marks the list as recalculating or not in outdatedLists.
     */
    public void updateView(CampaignListStatsValue clsv) {

        if (clsv.getListId() == 0) {
            long attempts = clsv.getAccDialingAttempts();
            long answered = clsv.getAccContacted();
            // Ratio of dialing attempts to contacted calls. For example, 120 attempts and 40
            // contacted give 3.0. Zero contacted gives 0 instead of dividing by zero.
            double ratio = answered != 0 ? (double)attempts / answered : 0;
    
            // The ratio is shown only when flag bit 28 of the campaign is not set. Otherwise the
            // field shows the not-accessible abbreviation.
            if (FlagsUtil.isNotSet(getCampaignValue(clsv.getCampaignId()).getFlags(), 28)) {
                callsToAgentsField.setText(MessageFormat.format(MessageConstants.MSG_RATIO, numberFormat.format(ratio)));
            } else {
                callsToAgentsField.setText(com.syratec.cc.ui.i18n.common.Strings.ABBREVIATURE_NOT_ACCESSIBLE);
            }
            availableAgentsField.setText(uf.fmt(clsv.getAgentsReady(), UserFormatConstants.INT_STRING));
            numbersAvailableField.setText(uf.fmt(clsv.getAvailableRecords(), UserFormatConstants.INT_STRING));
        } else if (clsv.isRecalculatingStats()) {
            outdatedLists.add(clsv.getListId());
        } else {
            outdatedLists.remove(clsv.getListId());
        }
    }

    /**
     * Same as the two-argument form with the undefined window type.
     */
    public synchronized void updateView(CampaignStatsValue csv) {
        updateView(csv, STATS_WINDOW_TYPE_UNDEFINED);
    }

    /**
     * Dropping lastDispoCounter makes the next tick use the new snapshot as both baseline and
     * current value. That tick plots zeros, and later ticks plot real differences within the new
     * window type.
     */
    public synchronized void updateView(CampaignStatsValue csv, int windowType) {
        if (windowType != currentWindowType) {
            currentWindowType = windowType;
            lastDispoCounter = null;
        }

        // Only the latest snapshot is kept; the periodic tick consumes it and sets it back to
        // null. Both methods are synchronized on the frame so a snapshot is never swapped halfway
        // through a tick.
        currentDispoCounter = csv.getDispositionCounter();
        // A missing counter becomes an empty map. The next tick then plots zeros and stores the
        // empty map as baseline, so the following real snapshot is charted as full counts.
        if (currentDispoCounter == null) {
            currentDispoCounter = new HashMap<Long, Integer>();
        }
    }

    /**
     * Looks the campaign up in the cache. updateView reads its flags to decide whether the ratio
     * is shown.
     */
    private SupervisorCampaignValue getCampaignValue(Long id) {
        return cache.getCampaigns().findById(id);
    }

    /**
     * Initializes {@link #dispoDataset} at this moment all needed structure
     * should be initialized! Also starts {@link #scheduledUpdaterHandle
     * updater} thread.
     */
    protected synchronized void initializeDispoDataset() {
        dispoDataset = new DefaultCategoryDataset();
        final ObjectStorage<?> dispoStorage = cache.getDispositions();
        final Collection<Long> ids = dispoStorage.getIDs();
        final long currentTime = System.currentTimeMillis();
        // With a current time T, the columns run from T - 60000 to T in 5000 ms steps, giving 13
        // zero-valued columns for each disposition name in the cache.
        long start = currentTime - INTERVAL_COUNT * INTERVAL_LENGTH;

        dispoDataset.clear();
        for (long time = start; time <= currentTime; time += INTERVAL_LENGTH) {
            String timestamp = DATE_FORMAT.format(new Date(time));
            for (Long id : ids) {
                dispoDataset.setValue((double)0, dispoStorage.getName(id), timestamp);
            }
        }

        // The first tick fires 5 s after start, then every 5 s on the scheduler thread. Each tick
        // hops to the event thread, where updateDispoDataset runs while holding the frame's
        // monitor.
        scheduledUpdaterHandle = scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateDispoDataset();
                    }
                });
            }
        }, INTERVAL_LENGTH, INTERVAL_LENGTH, TimeUnit.MILLISECONDS);

    }

    /**
     * Charts one new column of per-disposition differences, then drops the oldest column. Example:
     * baseline {A:10} and current {A:14, B:2} give A = 4 and B = 2, because an id missing from the
     * baseline counts from zero. If no snapshot arrived since the last tick, current falls back to
     * the baseline and every value is 0. Ids absent from the current snapshot also plot 0.
     */
    protected synchronized void updateDispoDataset() {
        String timestamp = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        // get current and previous values
        if (lastDispoCounter == null) {
            // first-time access
            lastDispoCounter = currentDispoCounter;
        }
        // The baseline advances only when a new snapshot arrived. An idle tick therefore keeps the
        // old baseline for later comparisons.
        Map<Long, Integer> last = lastDispoCounter;
        Map<Long, Integer> current = currentDispoCounter;
        if (currentDispoCounter != null) {
            lastDispoCounter = currentDispoCounter;
        }
        // clean up current value for the future
        currentDispoCounter = null;

        // final verification - may be one of them is null!
        if (last == null) {
            last = Collections.emptyMap();
        }
        if (current == null) {
            // put zero based current values for future
            current = last;
        }
        if (last == null && current == null) {
            // put zero based last and current value
            last = current = Collections.emptyMap();
        }

        // before to update we should disable notification as we are going to
        // call update it manually
        dispoDataset.removeChangeListener(categoryPlot);
        // Only dispositions known to the cache are charted. Counter entries for other ids are
        // ignored.
        ObjectStorage<?> dispoStorage = cache.getDispositions();
        Collection<Long> ids = dispoStorage.getIDs();

        for (Long id : ids) {
            Integer previousValue = last.get(id);
            Integer currentValue = current.get(id);

            int diff = 0;
            if (currentValue != null) {
                if (previousValue != null) {
                    diff = currentValue - previousValue;
                } else {
                    // first time access -- assume zero value
                    diff = currentValue;
                }
            }

            // Uses the new timestamp as a column key, which appends one column for every series.
            dispoDataset.setValue(diff, dispoStorage.getName(id), timestamp);
        }

        // before to update we should re-enable notification as we are going to
        // call update it manually
        dispoDataset.addChangeListener(categoryPlot);
        // Dropping the first column keeps the chart at 13 columns. A single manual event then
        // redraws the plot once instead of once per setValue.
        dispoDataset.removeColumn(0);
        categoryPlot.datasetChanged(new DatasetChangeEvent(dispoDataset, dispoDataset));
    }

    /**
     * Searches for row with specified ID in specified table model.
     * 
     * @param id
     *            the ID to search for.
     * @param model
     *            the table model to search in.
     * @param idCol
     *            the model column containing IDs.
     * @return the row in specified table model containing specified ID or -1 if
     *         not found.
     */
    protected static int getRowForId(Object id, DefaultTableModel model, int idCol) {
        if (id == null || model == null || idCol == -1)
            return -1;
        for (int i = 0; i < model.getRowCount(); ++i) {
            // Uses equals, so the id's type must match the type stored in the model. A Long id
            // never matches an Integer cell.
            if (model.getValueAt(i, idCol).equals(id))
                return i;
        }
        return -1;
    }

    /**
     * Looks up this window's campaign in the cache and asks whether the given list is part of it.
     */
    protected boolean campaignHasList(long listId) {
        return cache.getCampaigns().findById(campaignId).containsList(listId);
    }

    /**
     * Called on a SwingWorker background thread from the Export button, with the button disabled
     * until it returns.
     */
    protected abstract void exportWorksheet();

    /**
     * Supplies cells for the list-status table from the shared Storage. The totals row reads the
     * owner for list 0 of this campaign. Other rows read the owner at that row index. An index
     * outside 0 to size - 1 yields a null owner.
     */
    private class StorageValuesProvider implements TotalValueType.StorageValuesProvider {

        private final StatisticsData data;

        /**
         * Creates new instance.
         */
        public StorageValuesProvider(StatisticsData data) {
            this.data = data;
        }

        @Override
        public int count() {
            return data.size();
        }

        @Override
        public Object getTotalValue(Gauge gauge) {
            // List id 0 identifies the campaign-wide aggregate in Storage.
            GaugeCampaignList owner = new GaugeCampaignList(new CampaignListKey(campaignId, 0L));

            StorageItem item = Storage.getInstance().getValue(owner, gauge);
            return item != null ? item.getValue() : null;
        }

        @Override
        public Object getValue(int i, Gauge gauge) {
            StorageItem item = Storage.getInstance().getValue(getOwnerFor(i), gauge);
            return item == null ? null : item.getValue();
        }

        private GaugeOwner getOwnerFor(int rowIndex) {
            return 0 <= rowIndex && rowIndex < data.size() ? data.at(rowIndex) : null;
        }
    }

    /**
     * Statistics rows for the list-status table, taken from the campaign-list gauge group.
     * addOwner decides which owners become rows.
     */
    protected class StatisticsData extends BaseStatisticsData {

        /**
         * Creates new instance.
         */
        public StatisticsData() {
            super(Storage.getInstance(), GaugeGroup.CAMPAIGN_LIST_STATS, null, true, false);
        }

        @Override
        public String getOwnerName(GaugeOwner owner) {
            // Owners that are not campaign-list pairs get an empty name.
            if (owner instanceof GaugeCampaignList) {
                GaugeCampaignList campaignList = (GaugeCampaignList)owner;
                return cache.getLists().getName(campaignList.getId().getListId());
            } else {
                return "";
            }
        }

        @Override
        public String getOwnerTitle() {
            return Strings.TEXT_LIST_NAME;
        }

        @Override
        protected boolean addOwner(GaugeOwner owner) {
            GaugeCampaignList campaignList = (GaugeCampaignList)owner;
            long listId = campaignList.getId().getListId();

            // Accepts only owners of this campaign with a non-zero list id that the campaign
            // contains. List 0 is served as the totals row through getTotalValue instead.
            return campaignList.getId().getCampaignId().equals(campaignId) && listId != 0 && campaignHasList(listId) ? super.addOwner(owner) : false;
        }
    }

    /**
     * Styling for the list-status table. Color setters and clearers do nothing. Only recalculating
     * lists get a gray foreground, and the font changes with attempts and with the totals row.
     */
    private static class StatisticsDataViewOptions implements com.syratec.cc.ui.supervisor.StatisticsDataViewOptions {
        private final Set<Long> outdatedLists;

        /**
         * Creates new instance.
         */
        public StatisticsDataViewOptions(Set<Long> outdatedLists) {
            this.outdatedLists = outdatedLists;
        }

        @Override
        public void clearColors() {
            // do nothing
        }

        @Override
        public void clearColors(Predicate<Gauge> p) {
            // do nothing
        }

        @Override
        public Color getBgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
            return null;
        }

        @Override
        public Color getFgColor(GaugeOwner owner, Gauge gauge, boolean selected) {
            if (owner instanceof GaugeCampaignList && outdatedLists.contains(((GaugeCampaignList)owner).getId().getListId())) {
                return Color.GRAY;
            }
            return null;
        }

        @Override
        public String getTextToDisplay(GaugeOwner owner, Gauge gauge, String text) {
            return text;
        }

        @Override
        public void setBgColor(GaugeOwner owner, Gauge gauge, Color color, boolean selected) {
            // do nothing
        }

        @Override
        public void setFgColor(GaugeOwner owner, Gauge gauge, Color color, boolean selected) {
            // do nothing
        }

        /**
         * Returns an italic font when the owner has zero dialing attempts. A null owner adds bold:
         * with an italic font, style 2 + 1 gives 3, which is bold italic. When neither applies,
         * the result is null.
         */
        @Override
        public Font getFont(GaugeOwner owner, Gauge gauge, Font font, boolean selected) {

            Gauge attemptsGauge = GaugesManager.getInstance().getGauge("list_stats/attempts");
            StorageItem item = Storage.getInstance().getValue(owner, attemptsGauge);
            Font result = null;
            if (item != null) {
                Long attempts = (Long)item.getValue();
                if (attempts != null && attempts == 0)
                    result = font.deriveFont(Font.ITALIC);
            }

            if (owner == null) {
                result = result != null ? result.deriveFont(result.getStyle() + Font.BOLD) : font.deriveFont(font.getStyle() + Font.BOLD);
            }

            return result;
        }
    }

    /**
     * Combo entry pairing an interval in seconds with its caption. Equality and hash use only the
     * interval, so two entries with different captions but the same interval are equal.
     */
    private static class ListDetailsTimeIntervalComboBoxItem {
        public final long timeInterval;
        public final String displayName;

        public ListDetailsTimeIntervalComboBoxItem(long timeInterval, String displayName) {
            this.timeInterval = timeInterval;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }

        @Override
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            // Folds the high and low 32 bits of the long into the hash, the usual way to hash a
            // long value.
            result = PRIME * result + (int)(timeInterval ^ (timeInterval >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ListDetailsTimeIntervalComboBoxItem other = (ListDetailsTimeIntervalComboBoxItem)obj;
            if (timeInterval != other.timeInterval)
                return false;
            return true;
        }
    }

    /**
     * Base for table data sources. It holds one refresh listener weakly, and a second addListener
     * replaces the first. update() runs the listener only while it is still reachable. Cell
     * formatting goes through the user format.
     */
    private static abstract class TableDataSourceImpl<T> implements TableDataSource<T>, UserFormatter {
        private WeakReference<Runnable> listener;
        private final UserFormat uf;

        public TableDataSourceImpl(UserFormat uf) {
            this.uf = uf;
        }

        public void addListener(WeakReference<Runnable> listener) {
            this.listener = listener;
        }

        public UserFormatter getUserFormatter() {
            return this;
        }

        @Override
        public String format(Object o, String fmt) {
            return uf.fmt(o, fmt);
        }

        public void update() {
            Runnable runner = listener != null ? listener.get() : null;

            if (runner != null) {
                runner.run();
            }
        }
    }

    /**
     * getValues returns the held list itself, so refreshListDetails clears and refills the rows in
     * place and then calls update().
     */
    private static class ListDetailsTableDataSource extends TableDataSourceImpl<CampaignListStatsValue> {
        private final List<CampaignListStatsValue> stats;

        public ListDetailsTableDataSource(List<CampaignListStatsValue> stats, UserFormat uf) {
            super(uf);
            this.stats = stats;
        }

        @Override
        public List<CampaignListStatsValue> getValues() {
            return stats;
        }
    }

    /**
     * Nine-column model for the list-history table, one column per COL_WIDTH entry, keyed and
     * initially sorted by timestamp. Rows of lists in outdatedLists are drawn in gray.
     */
    protected static class ListDetailsTableModelData extends DataSourcedTableModelData<CampaignListStatsValue> {
        /**
         * Pixel widths indexed by model column. They match cases 0 to 8 of
         * createColumnDescription, and their count sets getColumnCount.
         */
        private static final int[] COL_WIDTH = new int[] {64, 64, 64, 64, 96, 160, 160, 160, 160};

        private ColumnedTableModel<CampaignListStatsValue> columnedTableModel;

        private Set<Long> outdatedLists;

        protected ListDetailsTableModelData(JTable table, TableDataSource<CampaignListStatsValue> dataSource, Set<Long> outdatedLists) {
            super(dataSource, new ValueTranslator<CampaignListStatsValue, Object>() {
                @Override
                public Object translate(CampaignListStatsValue value) {
                    return value.getTimeStamp();
                }
            });
            this.outdatedLists = outdatedLists;

            final ColumnedTableSorter<CampaignListStatsValue> tableSorter = ColumnedTableSorter
                    .create(new ValueTranslator<CampaignListStatsValue, Object>() {
                        @Override
                        public Object translate(CampaignListStatsValue value) {
                            return value.getTimeStamp();
                        }
                    });

            tableSorter.setTable(table);
            setup(table, COL_WIDTH, tableSorter);
            tableSorter.setSortingStatus(0, 1);
        }

        @Override
        protected ColumnedTableModel<CampaignListStatsValue> createTableModel() {
            // Keeps the model the base class creates, so that getColumnedTableModel can return it.
            return columnedTableModel = super.createTableModel();
        }

        public ColumnedTableModel<CampaignListStatsValue> getColumnedTableModel() {
            return columnedTableModel;
        }

        /**
         * ColoredColumnDescription grays cells of outdated lists. PercentedColumnDescription shows
         * a count with its share of total records and sorts by the raw count. For example, 25 new
         * records out of 200 give a ratio of 0.125 for the percentage formatter, and the cell
         * reads 25 followed by that text in parentheses. A total of 0 gives a ratio of 0.
         */
        public ColumnDescription<CampaignListStatsValue> createColumnDescription(int i) {
            class ColoredColumnDescription<S extends Comparable<S>> extends DefaultColumnDescription<CampaignListStatsValue, S> {
                private final ValueTranslator<CampaignListStatsValue, S> translator;

                public ColoredColumnDescription(String title, final ValueTranslator<CampaignListStatsValue, S> translator) {
                    super(title, new TranslatedValueRenderer<CampaignListStatsValue, S>(translator) {
                        @Override
                        protected void doSetValue(CampaignListStatsValue t) {
                            super.doSetValue(t);
                            if (outdatedLists.contains(t.getListId())) {
                                setForeground(Color.GRAY);
                            }
                        }
                    }, (TableCellEditor) null);

                    this.translator = translator;
                }

                @Override
                public S translate(CampaignListStatsValue value) {
                    return translator.translate(value);
                }
            }

            class PercentedColumnDescription extends ColoredColumnDescription<String> {
                private final Getter<CampaignListStatsValue, Integer> getter;

                public PercentedColumnDescription(final String caption, final Getter<CampaignListStatsValue, Integer> getter) {
                    super(caption, new ValueTranslator<CampaignListStatsValue, String>() {
                        public String translate(CampaignListStatsValue value) {
                            return formatPercentage(getter.get(value), value.getTotalRecords());
                        }
                    });
                    this.getter = getter;
                }

                @Override
                public int compare(CampaignListStatsValue o1, CampaignListStatsValue o2) {
                    return getter.get(o1).intValue() - getter.get(o2).intValue();
                }
            }

            switch (i) {
            case 0:
                return new ColoredColumnDescription<String>(Strings.TEXT_TIME, new ValueTranslator<CampaignListStatsValue, String>() {
                    @Override
                    public String translate(CampaignListStatsValue value) {
                        // Renders the timestamp as a time of day through the data source's user
                        // formatter. The column sorts on the raw timestamp instead.
                        return getUserFormatter().format(new Date(value.getTimeStamp()), DateTimeFormat.TIME_OF_DAY.getUserFormat());
                    }
                }) {
                    @Override
                    public int compare(CampaignListStatsValue o1, CampaignListStatsValue o2) {
                        return (int)(o1.getTimeStamp() - o2.getTimeStamp());
                    }
                };
            case 1:
                return new ColoredColumnDescription<Integer>(Strings.TEXT_RECORDS, new ValueTranslator<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer translate(CampaignListStatsValue value) {
                        return value.getTotalRecords();
                    }
                });
            case 2:
                return new PercentedColumnDescription(Strings.TEXT_NEW, new Getter<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer get(CampaignListStatsValue obj) throws RuntimeException {
                        return obj.getNewRecords();
                    }
                });

            case 3:
                return new PercentedColumnDescription(Strings.TEXT_FINAL, new Getter<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer get(CampaignListStatsValue obj) throws RuntimeException {
                        return obj.getFinalRecords();
                    }
                });

            case 4:
                return new PercentedColumnDescription(Strings.TEXT_IN_PROGRESS, new Getter<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer get(CampaignListStatsValue obj) throws RuntimeException {
                        return obj.getInProgressRecords();
                    }
                });

            case 5:
                return new PercentedColumnDescription(Strings.TEXT_UNREACHABLE_CRITERIA, new Getter<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer get(CampaignListStatsValue obj) throws RuntimeException {
                        return obj.getUnreachableCriteria();
                    }
                });
            case 6:
                return new PercentedColumnDescription(Strings.TEXT_UNREACHABLE_MAX_ATTEMPTS, new Getter<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer get(CampaignListStatsValue obj) throws RuntimeException {
                        return obj.getUnreachableMaxAttempts();
                    }
                });
            case 7:
                return new PercentedColumnDescription(Strings.TEXT_UNREACHABLE_DND_DNC, new Getter<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer get(CampaignListStatsValue obj) throws RuntimeException {
                        return obj.getUnreachableDNDDNC();
                    }
                });
            case 8:
                return new PercentedColumnDescription(Strings.TEXT_UNREACHABLE_DISABLED_NUMBERS, new Getter<CampaignListStatsValue, Integer>() {
                    @Override
                    public Integer get(CampaignListStatsValue obj) throws RuntimeException {
                        return obj.getUnreachableDisableNumbers();
                    }
                });

            }
            // Any index outside 0 to 8 has no column description.
            return null;
        }

        public int getColumnCount() {
            return COL_WIDTH.length;
        }

        /**
         * Built lazily once per model, with one fraction digit and the date format read from the
         * settings at first use.
         */
        private ValueToStringSettings vtss = null;
        private ValueToStringSettings getValueToStringSettings() {
            if (vtss == null) {
                vtss = new ValueToStringSettings();

                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMinimumFractionDigits(1);
                numberFormat.setMaximumFractionDigits(1);
                vtss.setNumberFormat(numberFormat);

                DateFormat dateFormat = SettingsManager.getInstance().getSettings().getDateFormat();
                vtss.setDateFormat(dateFormat);
            }
            return vtss;
        }

        private String formatPercentage(int value, int totalValue) {
            double percentage = totalValue != 0 ? (double)value / (double)totalValue : 0d;
            ValueToString percentVisitor = new ValueToString(percentage, getValueToStringSettings());
            ValueType.PERCENTAGE.visit(percentVisitor);
            return String.format("%1$s (%2$s)", value, percentVisitor.getString());
        }
    }

    /**
     * Wraps the default header renderer. Headers of model columns 2 to 8, the percentage columns,
     * get an italic font, while time and records stay plain.
     */
    private static class HeaderRenderer implements TableCellRenderer {

        private final TableCellRenderer tableCellRenderer;

        public HeaderRenderer(TableCellRenderer tableCellRenderer) {
            this.tableCellRenderer = tableCellRenderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            // Uses the model index, so the italic style follows the column when it is reordered.
            if(table.getColumnModel().getColumn(column).getModelIndex() > 1)
            	c.setFont(c.getFont().deriveFont(Font.ITALIC));
            return c;
        }
    }

    /**
     * Services the frame needs from its owner. stepInterval is in milliseconds and stepCount is
     * the number of steps. Exactly one of the two 24h flags is true, chosen by whether all lists
     * or one list is selected. The executor runs each refresh worker.
     */
    public interface CampaignManagerDetailsCallback {
        List<CampaignListStatsValue> getCampaignListStats(long campaignId, int stepInterval, int stepCount, boolean acc24hOnly, boolean interval24hOnly);

        void refreshRuntimeStatistics(long campaignId);

        ExecutorService getSwingThrottlingExecutor();

    }

}
