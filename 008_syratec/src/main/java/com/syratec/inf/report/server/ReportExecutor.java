/*
 * Runs one report request as a pool task and serves its output to remote callers through the same
 * object. run takes the task from IN_QUEUE through data source and query preparation, query
 * execution into per-report storages, and formatting with the Pentaho engine. Formatting produces
 * either one temporary export file or in-memory online pages, which callers can also have rendered
 * on demand later. Every outcome passes through setStage, which times each stage, freezes the task
 * at its first final stage and merges its statistics into shared static totals. A shared semaphore
 * caps concurrent formatting, and e-mail delivery, cancel and close all act on the same state.
 */
package com.syratec.inf.report.server;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.impl.CustomerInfoImpl;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.RepMailDelivery;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.FieldOrderInfo;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.RemoteInputStream;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionCancelledException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportExecutionStages;
import com.syratec.inf.report.interfaces.ReportExecutionState;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.ReportPoolExecutionTask;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportResultColumnLimitException;
import com.syratec.inf.report.interfaces.ReportResultFileContainer;
import com.syratec.inf.report.interfaces.ReportResultSizeLimitException;
import com.syratec.inf.report.interfaces.RepositoryExecutionSupport;
import com.syratec.inf.report.interfaces.TimeCriteria;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.charts.ChartField;
import com.syratec.inf.report.server.charts.ReportRunTimeChartDataImpl;
import com.syratec.inf.report.server.xml.ReportTemplate;
import com.syratec.inf.report.server.xml.ReportTemplateBuilder;
import com.syratec.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jboss.logging.Logger;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.DefaultResourceBundleFactory;
import org.pentaho.reporting.engine.classic.core.EmptyReportException;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.TableDataFactory;
import org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.TableNamedDataFactory;
import org.pentaho.reporting.engine.classic.core.modules.output.pageable.pdf.PdfReportUtil;
import org.pentaho.reporting.engine.classic.core.modules.output.table.base.FlowReportProcessor;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.AllItemsHtmlPrinter;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.FlowHtmlOutputProcessor;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.HtmlPrinter;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.HtmlReportUtil;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.SingleRepositoryURLRewriter;
import org.pentaho.reporting.engine.classic.core.modules.output.table.rtf.RTFReportUtil;
import org.pentaho.reporting.engine.classic.core.modules.output.table.xls.ExcelReportUtil;
import org.pentaho.reporting.engine.classic.core.style.TextStyleKeys;
import org.pentaho.reporting.engine.classic.core.style.css.ElementStyleDefinition;
import org.pentaho.reporting.engine.classic.core.style.css.ElementStyleRule;
import org.pentaho.reporting.engine.classic.core.style.css.selector.CSSSelectorFactory;
import org.pentaho.reporting.libraries.repository.ContentLocation;
import org.pentaho.reporting.libraries.repository.DefaultNameGenerator;
import org.pentaho.reporting.libraries.repository.RepositoryUtilities;
import org.pentaho.reporting.libraries.repository.zipwriter.ZipRepository;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * Holds all state for one run, so the repository can queue it as a pool task while remote clients
 * poll and fetch results from this same instance. Many methods synchronize on this instance, and
 * runReport also holds emailSenderSynchronizerObject for its whole run.
 */
public class ReportExecutor extends ReportPoolExecutionTask implements ReportExecutionMonitor {

    private static final long serialVersionUID = 1L;
    final static Logger log = Logger.getLogger(ReportExecutor.class);
    /**
     * Pool and registry behind this task: it queues this executor and EmailSender instances,
     * starts reruns, and is told when the executor closes.
     */
    private final RepositoryExecutionSupport repository;
    /**
     * Per-user context supplying the localizer for every message, plus the user, domain, time
     * zone, calendar and customer data.
     */
    private final ReportContext context;
    private final long userId;
    /**
     * This task's own ReportDefinitionValue, built in the constructor from the caller's one; the
     * legend flag, run parameters and chart JSON are written to it.
     */
    private final ReportDefinitionValue def;
    /**
     * Run criteria without the legend entry, followed by the definition's design-time criteria;
     * compact() empties it after each formatting pass.
     */
    private final Collection<ReportCriteria> criterias;
    private final ReportFormats format;
    /**
     * Current lifecycle stage. setStage writes it under this object's monitor, getStage reads it
     * under reportStageMutex, and several other readers access it directly.
     */
    private ReportExecutionStages stage;
    private Object reportStageMutex = new Object();
    /**
     * Time the current stage began; setStage charges the elapsed time to the stage being left and
     * then resets it.
     */
    private long stageStartTime;
    /**
     * Creation time, so total times and the 30-minute timeout check both include the time spent
     * queued.
     */
    private final long startTime;
    /**
     * Localized text for the current stage; it is frozen together with the stage once a final
     * stage is reached.
     */
    private String message;
    private final String taskId;
    /**
     * Rows per online page, taken from the REPORTS_PART_SIZE system property or 500.
     */
    int reportPageSize;
    /**
     * Number of result parts: 0 before formatting, 1 for exports and compound reports, otherwise
     * the number of page models built.
     */
    int numberOfOnlinePages;
    ReportPriorityType reportPriority;

    /**
     * Arguments for the SwapCollection of rendered pages. The remote stream block size of 32768
     * bytes (32 KiB) is handed to each RemoteInputStreamImpl.
     */
    static final int numberOfCachesForResultFile = 2;
    static final int numberOfPagesInMemory = 1;
    static final int remoteStreamBlockSize = 32768;

    /**
     * Query name under which the main table model is registered in the data factory.
     */
    static final String PENTAHO_DEFAULT_QUERY_NAME = "default";
    /**
     * Names of the extra tables from which templates read the criteria rows and the chart object.
     */
    public static final String CRITERIA_QUERY_NAME = "criteria";
    public static final String CHART_QUERY_NAME = "chart";
    /**
     * Criterion field name that is taken out of the filter list and applied to the chart
     * properties instead.
     */
    public static final String SHOW_LEGEND = "showLegend";
    /**
     * Passed as the enumerate argument when the report criteria rows are added, so those rows get
     * empty numbers.
     */
    static final boolean SHOW_EMPTY_CRITERIAS = false;
    //////// REPORT RESULT
    SwapCollection<byte[]> results = new SwapCollection<byte[]>(numberOfPagesInMemory,
            true, numberOfCachesForResultFile, "formatted_report_");
    /**
     * Temporary file holding the export output. A new one is created in each export formatting
     * pass, and close() deletes it.
     */
    File resultFile;
    /**
     * True when output goes to one downloadable file instead of online pages. It is set only
     * through setExportFlag, which keeps the two HTML zip flags in step.
     */
    boolean isExportRequired;
    /**
     * Online HTML with chart properties is packed as a zip holding report.html and its data files,
     * and results are then read back from inside that zip.
     */
    private boolean useZippedHtmlContainer;
    /**
     * Exported HTML with chart properties is written as a zip; the MIME type and the mail sender
     * are given this flag.
     */
    private boolean zipHtmlForExport;
    /**
     * Address for result delivery; null means no e-mail was requested, and sendResultsByEmail then
     * does nothing.
     */
    private String emailAddress;
    private final ListUpdateParameters listUpdateParameters;
    private String reportURL;
    private boolean restartReportFlag;
    private boolean isAttachmentRequested = false;
    /**
     * Maps each field name to its display label, filled from the main data source. It labels
     * custom filters and backs getFieldDisplayName.
     */
    private HashMap<String, String> fieldDescriptionMap = new HashMap<>();
    /**
     * Formatter permit, held only while processReport runs. It is kept in a field so that cancel()
     * can interrupt a pending acquire.
     */
    ResourceSemaphore.SemaphoreHandle semaphore;
    /**
     * One limiter shared by all executors in the JVM. It allows 10 concurrent formatting runs
     * unless the system property gives another count.
     */
    private static final ResourceSemaphore formatterSemaphore = new ResourceSemaphore("Formatters",
            PropUtil.getSystemPropertyInt("five9.reports.formatter.threads", 10));
    /**
     * Chart data, rebuilt from the root storage at the start of each formatting pass; the chart
     * accessors throw until it exists.
     */
    ReportRunTimeChartDataImpl chartData;
    /**
     * Set once a caller fetches the result, and reported in getState.
     */
    boolean isResultFileRequested = false;
    /**
     * Text of the chart object for the current page, passed to the streamed HTML output.
     */
    String svgChart = null;
    /**
     * Default column cap for size-limited exports; the system properties below can override it.
     */
    public static final int DEFAULT_COLUMNS_MAX_COUNT = 255;
    static final String MAX_REPORT_SIZE_LIMIT_PROP = "five9.report.max.report.cells";
    static final String COLUMNS_MAX_COUNT_PROP = "five9.report.max.report.columns";
    static final String RTF_COLUMNS_MAX_COUNT_PROP = "five9.report.rtf.max.report.columns";

    /**
     * Builds the task in IN_QUEUE, splits the legend flag out of the criteria, records the run
     * parameters on the definition and reads the page size. No query work happens until run().
     */
    public ReportExecutor(RepositoryExecutionSupport repository, String taskId, ReportContext context,
                          ReportDefinitionValue def, Collection<ReportCriteria> criteria, ReportFormats format, boolean isExportRequired,
                          ListUpdateParameters listUpdateParams, ReportPriorityType reportPriority)
            throws RemoteException {
        // The parameter is replaced by a new instance, so every later use of def in this
        // constructor, including the design-time criteria and the log line, refers to the task's
        // own definition.
        def = new ReportDefinitionValue(def);
        this.repository = repository;
        this.taskId = taskId;
        this.context = context;
        this.userId = context.getUserId();
        this.def = def;
        this.format = format;
        // Queue time is measured from construction, so startTime and stageStartTime start out
        // equal.
        this.stage = ReportExecutionStages.IN_QUEUE;
        this.stageStartTime = System.currentTimeMillis();
        this.startTime = stageStartTime;
        this.message = context.getLocalizer().getValue(ReportKeys.WAITING_IN_QUEUE);
        this.numberOfOnlinePages = 0;
        this.listUpdateParameters = listUpdateParams;
        this.reportPriority = reportPriority;
        // Init flags
        setExportFlag(isExportRequired);
        setRestartReportFlag(false);

        // the legend flag goes to the chart properties, all other criteria are kept
        criterias = new ArrayList<>(criteria.size());
        for (ReportCriteria c : criteria) {
            if (SHOW_LEGEND.equals(c.getFieldName())) {
                if (c.getCurrentValue() instanceof Boolean) this.def.getChartProps().showLegend((Boolean)c.getCurrentValue());
            }
            else {
                criterias.add(c);
            }
        }
        // Design-time criteria are appended after the run criteria and go to query preparation and
        // the criteria header like the rest.
        for (ReportCriteria c : def.getDesignTimeCriteria()) {
            criterias.add(c);
        }

        // Receives the caller's full criteria collection, legend entry included, together with the
        // user's time zone ID.
        this.def.saveRunParams(context.getTimeZone().getID(), criteria);

        // A missing property makes parseInt(null) throw NumberFormatException as well, so both
        // missing and malformed values give 500 rows per page.
        try {
            reportPageSize = Integer.parseInt(System.getProperty("REPORTS_PART_SIZE"));
        } catch (NumberFormatException e) {
            reportPageSize = 500;
        }
        // Only criteria whose isSet holds are listed in the debug line.
        if (log.isDebugEnabled()) {
            StringBuilder buf = new StringBuilder();
            buf.append(context.getUserDomainAndPartition()).append(" - Created report task ").append(taskId).append(" : ")
                    .append(def.getDef().getName()).append(" on ").append(def.getDataSourceName()).append(" criteria: ");
            for (ReportCriteria c : criterias) {
                if (c.isSet())
                    buf.append(c.toString()).append(" ");
            }
            buf.append(" TimeZone=").append(context.getTimeZone());
            buf.append(" format=").append(format.name());
            log.debug(buf.toString());
        }
    }

    /**
     * Directory inside the zip for images and styles. For page 3 of task t7 on host h1 it is
     * results/h1/t7/3, which getResult later parses back into a part index. All other cases use
     * img. Synchronized because currentPage changes while pages render.
     */
    private synchronized String getHtmlZipDataDir() {
        if (useZippedHtmlContainer)
            return "results/" + ReportUtil.getThisReportHostName() + "/" + getReportTaskId() + "/" + currentPage;
        else
            return "img";
    }

    @Override
    public boolean isExport() {
        return isExportRequired;
    }

    /**
     * Changes the shared formatter limit for all executors at once.
     */
    public static void setMaxFormatterThreads(int maxThreads) {
        formatterSemaphore.setLimit(maxThreads);
    }

    public static int getMaxFormatterThreads() {
        return formatterSemaphore.getLimit();
    }

    public static ResourceSemaphore.SemaphoreStats getFormatterUsageStats() {
        return formatterSemaphore.getStats();
    }

    /**
     * Uses the time zone name saved in the definition; a null or empty name falls back to the JVM
     * default. An unknown ID yields GMT, as TimeZone.getTimeZone does.
     */
    @Override
    public TimeZone getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        String timezone = def.getTimeZoneName();
        if (timezone != null && timezone.length() > 0) {
            tz = TimeZone.getTimeZone(timezone);
        }
        return tz;
    }

    /**
     * prepares data for report itself and its subreports as well
     *
     * @return {@link Map} with mapping (report, subreport) to {@link ReportExecutionContext}
     */
    private Map<ReportDefinitionValue, ReportExecutionContext> prepareReportInfos() {
        // Keyed by the definition objects themselves. The root entry uses this task's def and the
        // grouping fields derived from its order-by list.
        Map<ReportDefinitionValue, ReportExecutionContext> result = new HashMap<>();
        result.put(def, new ReportExecutionContext(getGroupingFields(def), PENTAHO_DEFAULT_QUERY_NAME, def.getSubreportOuterGroupFields()));

        if (def.isCompound()) {
            int i = 0;
            for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                // The pre-increment names the first subreport table1, the second table2, and so on
                // in getSubreports order.
                result.put(subreportValue, new ReportExecutionContext(getGroupingFields(subreportValue), "table" + ++i, subreportValue.getSubreportOuterGroupFields(), false));
            }
        }
        return result;
    }

    /**
     * Drops the cached rows of the root storage and each subreport storage after a render; every
     * storage must already have been set by executeQueries.
     */
    private void clearCache() {
        reportInfo.get(def).getStorage().clearCache();

        if (def.isCompound()) {
            for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                reportInfo.get(subreportValue).getStorage().clearCache();
            }
        }
    }

    /**
     * Creates the root data source by name and configures it from the definition: field list from
     * the design-time criteria, time interval, kind and CSV mode. Subreport sources only get
     * customizeColumns. An SQLException moves the task to ERROR and returns false, which ends
     * runReport.
     */
    private boolean prepareDataSources(Map<ReportDefinitionValue, ReportExecutionContext> reportInfo) {
        try {
            ReportDataSourceBase ds = (ReportDataSourceBase) ReportDataSourceFactory.createDataSourceByName(context, def.getDataSourceName());
            ds.produceFieldList(def.getDesignTimeCriteria());
            ds.setTimeInterval(def.getTimeInterval());
            ds.setTimeIntervalRelatedField(def.getTimeIntervalRelatedField());
            ds.setKind(def.getKind());
            ds.customizeColumns();
            ds.setCSVFormat(format.isCSV());
            // Records display labels for every field of the root source; subreport fields are not
            // added.
            for (RepFieldDef field : ds.getAllFields()) fieldDescriptionMap.put(field.getName(),field.getDisplay());

            reportInfo.get(def).setDataSource(ds);
            //needed for normal report to build dataset
            if (def.getKind() == ReportKinds.NORMAL)  reportInfo.get(def).setReportItemsName(ds.getItemName());

            // Must run after setDataSource, because the alias lookup goes through the context's
            // data source.
            setGroupFieldsWithAliasName(reportInfo.get(def));

            if (def.isCompound()) {
                for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                    ds = (ReportDataSourceBase) ReportDataSourceFactory.createDataSourceByName(context, subreportValue.getDataSourceName());
                    ds.customizeColumns();
                    reportInfo.get(subreportValue).setDataSource(ds);

                    //needed for normal report to build dataset
                    if (subreportValue.getKind() == ReportKinds.NORMAL)  reportInfo.get(subreportValue).setReportItemsName(ds.getItemName());
                }
            }
            return true;
        } catch (SQLException e) {
            log.error("ReportExecutor error while creating report context: ", e);
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_CREATE_REPORT_CONTEXT));
        }
        return false;
    }

    // Replaces the group field names with the fields' alias names.
    // If a group field doesn't exist, the original group fields are kept.
    private void setGroupFieldsWithAliasName(ReportExecutionContext reportContext) {
        // All or nothing: one failed lookup reverts to the full original list, so groups [a, b]
        // with b unknown stay [a, b] rather than becoming [alias of a, b]. The subtotal flag of
        // each group is carried over.
        List<GroupInfo> groupInfo = new ArrayList<GroupInfo>();
        for (GroupInfo info : reportContext.getGroupFields()) {
            try {
                groupInfo.add(new GroupInfo(reportContext.getDataSource().findFieldByName(info.name).getAlias(),info.showSubtotals));
            } catch (SQLException e) {
                groupInfo = reportContext.getGroupFields();
                break;
            }
        }
        reportContext.setGroupFields(groupInfo);
    }

    /**
     * Builds DataSourceParams for the root and for each subreport from the same criteria, prepares
     * them and checks their column counts. ensureCriteriaItemsExist runs only against the root
     * source. Each failure sets ERROR with a message for its kind and returns false.
     */
    private boolean prepareQueries(Map<ReportDefinitionValue, ReportExecutionContext> reportInfo) {
        try {
            DataSourceParams params = new DataSourceParams(reportInfo.get(def).getDataSource(), def, context, criterias, format.isCSV());
            reportInfo.get(def).getDataSource().ensureCriteriaItemsExist(criterias);
            params.prepare();
            params.checkNumberOfColumns();

            if (def.isCompound()) {
                for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                    final DataSourceParams subparams = new DataSourceParams(reportInfo.get(subreportValue).getDataSource(), subreportValue, context, criterias, format.isCSV());
                    subparams.prepare();
                    subparams.checkNumberOfColumns();
                }
            }
            return true;
        } catch (ReportResultColumnLimitException e) {
            log.warn("ReportExecutor data size limit exceeded: ", e);
            // The localized pattern receives the limit as its argument, for example 255 with the
            // default cap.
            setStage(ReportExecutionStages.ERROR, MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_EXCEEDED_MAX_COLUMN), e.getColumnsLimit()));
        } catch (ReportException e) {
            log.error("Exception occured during DB query preparation: ", e);
            // A ReportException that already carries user-facing text is shown as is; otherwise
            // the generic preparation message is used.
            if (e.isLocalizedMessage()) {
                setStage(ReportExecutionStages.ERROR, e.getLocalizedMessage());
            }
            else {
                setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_PREPARE_DB_QUERY));
            }
        } catch (SQLException e) {
            log.error("ReportExecutor error while creating DB query: ", e);
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_CREATE_DB_QUERY));
        } catch (Exception e) {
            log.error("Exception occured during DB query preparation: ", e);
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_PREPARE_DB_QUERY));
        }
        return false;
    }

    /**
     * Read once at class initialization, after log is set up, since log is declared earlier. The
     * RTF cap defaults to the general cap, for example 255 when neither property is given.
     */
    public static int MAX_REPORT_SIZE_LIMIT = getIntProperty(MAX_REPORT_SIZE_LIMIT_PROP,200000);
    public static int COLUMNS_MAX_COUNT = getIntProperty(COLUMNS_MAX_COUNT_PROP,DEFAULT_COLUMNS_MAX_COUNT);
    public static int RTF_COLUMNS_MAX_COUNT = getIntProperty(RTF_COLUMNS_MAX_COUNT_PROP,COLUMNS_MAX_COUNT);

    /**
     * Returns the integer system property or def. A missing or empty value logs an info line; a
     * non-numeric one such as abc logs an error and also yields def.
     */
    static int getIntProperty(String prop,int def){
        int value = def;
        String propValue = System.getProperty(prop);
        if (propValue != null && propValue.length()>0) {
            try {
                value = Integer.parseInt((propValue));
                log.info("Using "+prop+"="+value);
            } catch(Exception e) {
                log.error("Wrong integer value specified for property " + prop + " : " + propValue);
            }
        }
        else log.info("No property "+prop+" specified, using default value = "+def);
        return value;
    }

    /**
     * The cell limit applies only to exports in size-limited formats; online runs and other
     * formats pass -1.
     */
    private int getDataStorageSizeLimit() {
        if (isExportRequired && format.isSizeLimited()) return MAX_REPORT_SIZE_LIMIT;
        else return -1;
    }

    /**
     * RTF exports use their own column cap, other size-limited exports use the general one, and
     * everything else passes -1.
     */
    private int getColumnsLimit() {
        return isExportRequired && format.isSizeLimited() ? (format.equals(ReportFormats.RTF) ? RTF_COLUMNS_MAX_COUNT : COLUMNS_MAX_COUNT) : -1;
    }

    /**
     * Shared counter guarded by the class lock. Ids start at 1, so 0 can mean that no query is
     * running.
     */
    private static long nextReportQuerySerialId = 1;

    public synchronized static long nextQueryId() {
        return nextReportQuerySerialId++;
    }

    /**
     * Id of the query or list update that is running now; cancelQueries passes it on, and the
     * finally blocks reset it to 0.
     */
    long queryId = 0; // for cancelling
    /**
     * Created by runReport; it is null before the run starts, which clearStorageCache, compact and
     * cancelQueries check for.
     */
    Map<ReportDefinitionValue, ReportExecutionContext> reportInfo;

    /**
     * Runs the root query and then each subreport query under one new query id with the same size
     * and column limits. It stores each storage and summary flag and adds the row counts to the
     * task statistics. Any failure sets ERROR with a matching message and returns false. A
     * cancellation returns false without changing the stage, leaving that to cancel().
     */
    private boolean executeQueries(Map<ReportDefinitionValue, ReportExecutionContext> reportInfo) {
        queryId = nextQueryId();
        try {
            ReportDataSource dataSource = reportInfo.get(def).getDataSource();
            // A missing root source returns false without setting an ERROR stage.
            if (dataSource == null)
                return false;
            RepDataStorage ds = dataSource.execute(queryId, getDataStorageSizeLimit(), getColumnsLimit());
            stats.addRowsFetched(ds.getRowCount());
            reportInfo.get(def).setStorage(ds);
            reportInfo.get(def).setSummary(dataSource.isSummary());

            if (def.isCompound()) {
                for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                    dataSource = reportInfo.get(subreportValue).getDataSource();
                    RepDataStorage ds2 = dataSource.execute(queryId, getDataStorageSizeLimit(), getColumnsLimit());
                    stats.addRowsFetched(ds2.getRowCount());
                    reportInfo.get(subreportValue).setStorage(ds2);
                    reportInfo.get(subreportValue).setSummary(dataSource.isSummary());
                }
            }
            return  true;
        } catch (ReportResultColumnLimitException e) {
            setStage(ReportExecutionStages.ERROR, MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_EXCEEDED_MAX_COLUMN), e.getColumnsLimit()));
            log.warn("ReportExecutor data size limit exceeded: ", e);
        } catch (ReportResultSizeLimitException e) {
            setStage(ReportExecutionStages.ERROR, MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_EXCEEDED_MAX_DATA), e.getDataSizeLimit()));
            log.warn("ReportExecutor data size limit exceeded: ", e);
        } catch (ReportExecutionCancelledException e) {
            log.debug("Statement has been cancelled");
        } catch (ReportException e) {
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_ERROR));
            log.error("ReportExecutor sql error while executing query: ", e);
        } catch (SQLException e) {
            String message = context.getLocalizer().getValue(ReportKeys.ERROR_EXECUTE_DB_QUERY);
            // An SQL failure more than 1800000 ms (30 minutes) after the task was created, queue
            // time included, is reported as a timeout cancellation.
            if (System.currentTimeMillis() - startTime > 1800000) {
                message = context.getLocalizer().getValue(ReportKeys.ERROR_CANCELLED_DUE_TO_TIMEOUT);
            }
            setStage(ReportExecutionStages.ERROR, message);
            log.error("ReportExecutor sql error while executing query: ", e);
        } catch (Exception e) {
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_EXECUTE_DB_QUERY));
            log.error("ReportExecutor general error while executing query: ", e);
        } finally {
            // Clears the id, so a later cancel has no running query to target.
            queryId = 0;
        }
        return false;
    }

    /**
     * Handles partial states: when there is no reportInfo yet, no root context, or a root data
     * source that was already released, it returns without clearing anything.
     */
    private void clearStorageCache() {
        if (reportInfo == null)
            return;
        ReportExecutionContext rootContext = reportInfo.get(def);
        if ((rootContext == null) || (rootContext.getDataSource() == null)) {
            return;
        }

        rootContext.clearStorageCache();
        if (def.isCompound()) {
            for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                if (reportInfo.get(subreportValue)!= null)
                    reportInfo.get(subreportValue).clearStorageCache();
            }
        }
    }

    /**
     * With subreports, the report counts as empty when the root has no rows or when no subreport
     * has any rows. Root 5 rows with subreports of 0 and 0 rows gives true; with 0 and 3 rows it
     * gives false. A failed count sets ERROR and also returns true.
     */
    private boolean isReportEmpty(Map<ReportDefinitionValue, ReportExecutionContext> reportInfo) {
        boolean result = true;
        try {
            result = reportInfo.get(def).getStorage().getRowCount() == 0;

            if (!result && def.isCompound()) {
                result = true;

                for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                    result &= reportInfo.get(subreportValue).getStorage().getRowCount() == 0;
                }
            }
            return result;
        } catch (Exception e) {
            log.error("ReportExecutor error while checking storage size: ", e);
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_CHECK_STORAGE_SIZE));
        }
        return true;
    }

    @Override
    public boolean isZippedHtmlForExport() throws RemoteException {
        return zipHtmlForExport;
    }

    /**
     * Renders one online page or the single export part. The page model goes under the default
     * query name, the chart table is added when chart export applies, and the criteria table is
     * added in every case.
     */
    protected synchronized void processPage(TableModel data) throws IOException, ReportProcessingException {
        TableDataFactory df = new TableDataFactory(
                PENTAHO_DEFAULT_QUERY_NAME, data);
        if (ReportUtil.isChartExportRequired(isExportRequired,format, def)) {
            df.addTable(CHART_QUERY_NAME, getChartTableModel());
            // Keeps the text of the chart table's first cell for createStreamHTML.
            svgChart = getChartTableModel().getValueAt(0, 0).toString();
        }
        df.addTable(CRITERIA_QUERY_NAME, getCriteriaTableModel());
        MasterReport report = buildReportTemplate(reportInfo);

        processReport(report, df);
    }

    /**
     * runReport holds this lock for its whole run, so sendResultsByEmail, which locks it before
     * checking the address, waits until a run in progress ends.
     */
    Object emailSenderSynchronizerObject = new Object();
    /**
     * Set when an e-mail is requested while the task is queued, or when a READY task is queued
     * again; run() places an EmailSender after runReport returns.
     */
    private boolean emailAfterRun = false;
    /**
     * One completion flag per part, reallocated in each formatting pass; processReport sets the
     * flag of the current page.
     */
    boolean[] pagesCompleted;

    /**
     * High-priority pool task whose only job is to call sendResultsByEmail. Equality and hash use
     * the creation time, so two senders created in the same millisecond count as equal.
     */
    class EmailSender  extends ReportPoolExecutionTask {
        private long timestamp;

        public EmailSender() throws RemoteException {
            super();
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public long getStartTime() {
            return timestamp;
        }

        @Override
        public void run() {
            sendResultsByEmail();
        }

        @Override
        public ReportPriorityType getPriority() {
            return ReportPriorityType.HIGH;
        }

        @Override
        public int hashCode() {
            return Objects.hash(timestamp);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EmailSender other = (EmailSender) obj;
            return timestamp == other.getStartTime();
        }
    }

    /**
     * Stores the delivery request and decides when to send. An HTML task with chart properties
     * that is not in ERROR, CANCELLED or CLOSED gets the restart flag, so its next or current
     * formatting pass reruns as an export. A queued task defers the mail to run(); otherwise an
     * EmailSender is placed at once.
     */
    @Override
    public synchronized void requestEmailWhenDone(String address, boolean isAttachmentRequested, String URL) throws RemoteException {
        boolean sendAfterRun = this.stage == ReportExecutionStages.IN_QUEUE;
        if (this.format == ReportFormats.HTML && this.def.getChartProps() != null && this.stage != ReportExecutionStages.CANCELLED
                && this.stage != ReportExecutionStages.ERROR && this.stage != ReportExecutionStages.CLOSED) {
            this.setRestartReportFlag(true);
            // READY passes the check above, so a finished online HTML chart report is queued
            // again, rerun in export mode, and mailed after that rerun.
            if (this.stage == ReportExecutionStages.READY) {
                repository.placeExecutionThreadPoolTask(this);
                sendAfterRun = true;
            }
        }

        this.emailAddress = address;
        this.reportURL = URL;
        this.isAttachmentRequested = isAttachmentRequested;
        // A run that has not started yet places the sender itself when it ends.
        if (sendAfterRun)
            this.emailAfterRun = true;
        else
            repository.placeExecutionThreadPoolTask(new EmailSender());
    }

    /**
     * Stores the chart JSON on this task's definition instance.
     */
    @Override
    public void setChartsProps(String json) {
        def.setAmChartsProps(json);
    }

    private synchronized boolean getRestartReportFlag() {
        return this.restartReportFlag;
    }

    private synchronized void setRestartReportFlag(boolean flag) {
        this.restartReportFlag = flag;
    }

    /**
     * Returns when no address is set. A task that is not READY, such as one that ended in ERROR,
     * mails a notice with no content: its subject joins the report-results title and the
     * execution-error text, and its body is the current stage message. A READY task mails part 0,
     * marked multi-paged when there is more than one part. Send failures are only logged.
     */
    private void sendResultsByEmail() {
        synchronized (this.emailSenderSynchronizerObject) {
            if (this.emailAddress == null)
                return;
        }

        if (this.stage != ReportExecutionStages.READY) {
            RepMailDelivery deliveryBoy = RepMailDelivery.getMailDeliveryBoy(def, format, emailAddress, false, null);
            try {
                deliveryBoy.send(null, 0, zipHtmlForExport, MessageFormat.format(context.getLocalizer().getValue(ReportKeys.SCHEDULER_REPORT_RESULTS), def.getDef().getName()) + " - "
                        + context.getLocalizer().getValue(ReportKeys.SCHEDULER_EXECUTION_ERROR), message, context.getLocalizer());
            } catch (Exception ex) {
                log.error("Failed to send report by email to " + emailAddress + ", report details: " + def.getDef().getName()
                        + ", report format: " + format.getDisplayName() + ", task id: " + this.getReportTaskId());
            }
        }
        else {
            try {
                // getResult(0, null) gives report.html for zipped online HTML and the whole result
                // otherwise.
                RepMailDelivery deliveryBoy = RepMailDelivery.getMailDeliveryBoy(def, format, emailAddress, isAttachmentRequested, reportURL).setMultiPaged(getReportPartCount() > 1);
                ReportResultFileContainer container = getResult(0, null);
                deliveryBoy.send(container.getMailStream(), container.getSize(), zipHtmlForExport, MessageFormat.format(context.getLocalizer().getValue(ReportKeys.SCHEDULER_REPORT_RESULTS), def.getDef().getName()), null, context.getLocalizer());
            } catch (Exception ex) {
                log.error("Failed to send report by email to " + emailAddress + ", report details: " + def.getDef().getName()
                        + ", report format: " + format.getDisplayName() + ", task id: " + this.getReportTaskId());
            }
        }
    }

    /**
     * Chooses the READY message: the list update description, or for exports the file-ready text
     * formatted with the format's extension, or else the completion text. Does nothing once the
     * task is READY.
     */
    private void setReadyState() {
        if (stage != ReportExecutionStages.READY) {
            String msg;
            if (listUpdateParameters != null) msg = listUpdateParameters.getListUpdateResultDescription();
            else if (isExport())
                msg = MessageFormat
                        .format(context.getLocalizer().getValue(ReportKeys.FILE_IS_READY), format.getExtension());
            else
                msg = context.getLocalizer().getValue(ReportKeys.COMPLETE);
            setStage(ReportExecutionStages.READY, msg);
        }
    }

    private ReportExecutionStages getStage() {
        synchronized (reportStageMutex) {
            return stage;
        }
    }

    /**
     * Counts the task among the context's running queries for its duration, flagged by whether the
     * data source is ListDS. Any exception from runReport becomes ERROR. Afterwards the pending
     * EmailSender is placed under this object's lock, once the run has ended.
     */
    @Override
    public void run() {
        context.addRunningQuerie(def.getDataSourceName().equals("ListDS"));
        try {
            runReport();
        } catch (Exception e) {
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_PROCESSING));
            log.error("Cannot start report: " + ReportUtil.getFullStackTrace(e));
        }
        context.delRunningQuerie(def.getDataSourceName().equals("ListDS"));
        synchronized (this) {
            if (emailAfterRun) {
                emailAfterRun = false;
                try {
                    repository.placeExecutionThreadPoolTask(new EmailSender());
                } catch (RemoteException e) {
                    log.error("Cannot place email sender for task " + taskId, e);
                }
            }
        }
    }


    /**
     * The whole execution pipeline, run under emailSenderSynchronizerObject. A first run prepares
     * and executes the queries. A run that starts in READY, because the task was queued again for
     * e-mail, goes straight to formatting with the storages kept from before. Early returns leave
     * the stage wherever the failing step or cancel() set it.
     */
    private void runReport() {
        Thread thisThread = Thread.currentThread();
        if (log.isInfoEnabled())
            log.info("report " + def.getDef().getName() + " started, context.nRunningQueries=" + context.getRunningQueries());
        // Names the thread after the domain, report and user for diagnostics; the idle name is
        // restored at the end of a completed run.
        thisThread.setName("ReportExecutor for domain " + context.getDomainId() + ", report " + def.getDef().getName() + ", user "
                + context.getUserName() + "(" + userId + ")");

        // A task cancelled while still queued does no work.
        if (getStage() == ReportExecutionStages.CANCELLED)
            return;

        synchronized (emailSenderSynchronizerObject) {//result is cleared at ReportExecutor close() on executor reset
            if (stage != ReportExecutionStages.READY) {
                reportInfo = prepareReportInfos();

                // Compound reports cannot be produced as CSV, so the run fails here before any
                // data source is built.
                if (format.isCSV() && def.isCompound()) {
                    setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_CHOOSE_OTHER_FORMAT));
                    return;
                } else {
                    if (!prepareDataSources(reportInfo))
                        return;
                    if (!prepareQueries(reportInfo))
                        return;
                }

                // Entering RUNNING_QUERY starts the query timer, which setStage charges when the
                // stage changes again.
                setStage(ReportExecutionStages.RUNNING_QUERY, context.getLocalizer().getValue(ReportKeys.EXECUTING_QUERY));
                // List update path: no formatting happens. The update starts under its own query
                // id and is polled every 2000 ms until it finishes, after which the task becomes
                // READY.
                if (listUpdateParameters != null) {
                    setStage(ReportExecutionStages.UPDATING_LIST, context.getLocalizer().getValue(ReportKeys.UPDATING_LIST));
                    try {
                        queryId = nextQueryId();
                        ListUpdater updater = reportInfo.get(def).getDataSource().executeListUpdate(queryId, getCustomerInfo(), listUpdateParameters);
                        while (updater.isUpdateRunning())
                            Thread.sleep(2000);
                    } catch (ReportExecutionCancelledException e) {
                        log.debug("List update has been cancelled by user");
                        return;
                    } catch (ReportException e) {
                        setStage(ReportExecutionStages.ERROR, e.isLocalizedMessage() ? e.getLocalizedMessage() :
                                context.getLocalizer().getValue(ReportKeys.ERROR_LIST_UPDATE));
                        log.error("Error while list updating", e);
                        return;
                    } catch (Throwable e) {
                        setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_LIST_UPDATE));
                        log.error(ReportUtil.getFullStackTrace(e));
                        return;
                    } finally {
                        queryId = 0;
                    }
                    setReadyState();
                    return;
                } //listUpdateParameters
                // Second cancel check, between query preparation and execution.
                if (getStage() == ReportExecutionStages.CANCELLED)
                    return;

                if (!executeQueries(reportInfo))
                    return;
            }
            {
                if (getStage() == ReportExecutionStages.CANCELLED)
                    return;
                // Consumes a restart request made before formatting began, so this first pass
                // already runs in export mode.
                isRestartNeeded();
                do {
                    // Each pass re-enters FORMATTING. On a rerun from READY, setStage refuses the
                    // change and the stage stays READY.
                    setStage(ReportExecutionStages.FORMATTING, context.getLocalizer().getValue(ReportKeys.FORMATTING_OUTPUT));
                    initChartData();
                    try {
                        // Export: each report gets one model over its whole storage, and the
                        // result is a single part.
                        if (isExportRequired) {
                            numberOfOnlinePages = 1;
                            reportInfo.get(def).setReporDataSet(
                                    TableModelBuilder.buildOneModel(reportInfo.get(def).getStorage(), format.isCSV()));

                            if (def.isCompound()) {
                                for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                                    reportInfo.get(subreportValue).setReporDataSet(
                                            TableModelBuilder.buildOneModel(reportInfo.get(subreportValue).getStorage(), format.isCSV()));
                                }
                            }
                        } else {
                            // Online: the root storage is split into page models of reportPageSize
                            // rows using the group fields, and each model becomes one part.
                            reportInfo.get(def).setReporDataSet(
                                    TableModelBuilder.buildTableModels(reportInfo.get(def).getStorage(), reportPageSize, reportInfo.get(def).getGroupFields()));
                            numberOfOnlinePages = reportInfo.get(def).getReportDataSet().getNumberOfTableModels();
                            if (def.isCompound()) {
                                for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                                    reportInfo.get(subreportValue).setReporDataSet(
                                            TableModelBuilder.buildTableModels(
                                                    reportInfo.get(subreportValue).getStorage(),
                                                    reportPageSize,
                                                    reportInfo.get(subreportValue).getGroupFields()
                                            )
                                    );
                                }
                                // A compound report renders in one pass, so it has a single part
                                // even online.
                                numberOfOnlinePages = 1;
                            }
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("Got " + numberOfOnlinePages + " table model(s)");
                        }

                        pagesCompleted = new boolean[numberOfOnlinePages];

                        // If a restart was requested during this pass, formatting is skipped, and
                        // the loop condition reruns the pass in export mode.
                        if (!getRestartReportFlag()) {
                            if (def.isCompound()) {
                                // The data factory starts with the criteria table. The root and
                                // subreport queries then resolve through ReportUtil methods named
                                // in the query strings, which receive the storage id and, for each
                                // subreport, its first outer group field.
                                TableNamedDataFactory df = new TableNamedDataFactory(
                                        getCriteriaTableModel());
                                df.setQuery(CRITERIA_QUERY_NAME, "");

                                String storageId = reportInfo.get(def).getStorageId();
                                df.setQuery(
                                        reportInfo.get(def).getQuery(),
                                        "com.syratec.inf.report.ReportUtil#getSubreportDefaultTable(" + storageId + ")"
                                );

                                Map<String, ReportExecutionContext> props = new HashMap<>();
                                props.put(storageId, reportInfo.get(def));

                                for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                                    String subReportStorageId = reportInfo.get(subreportValue).getStorageId();

                                    // A subreport without outer group fields cannot be linked to
                                    // the root, so the run ends in ERROR.
                                    if ((subreportValue.getSubreportOuterGroupFields() == null) || subreportValue.getSubreportOuterGroupFields().isEmpty()) {
                                        setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_INVALID_SUBREPORT));
                                        return;
                                    }

                                    String outerGroupField = subreportValue.getSubreportOuterGroupFields().get(0);

                                    df.setQuery((reportInfo.get(subreportValue)).getQuery(),
                                            "com.syratec.inf.report.ReportUtil#getSubreportData(" + outerGroupField + ","
                                                    + subReportStorageId + ")");
                                    TableModelBuilder.buildOneModel(reportInfo.get(subreportValue).getStorage(), false).getTableModel(0);

                                    props.put(subReportStorageId, reportInfo.get(subreportValue));
                                }

                                // The single compound part is page 0, which processReport marks as
                                // completed.
                                synchronized (this) {
                                    currentPage = 0;
                                }
                                MasterReport report = buildReportTemplate(reportInfo);
                                // buildReportTemplate has already set ERROR when it returns null.
                                if (report == null) {
                                    log.warn("report is null. return");
                                    return;
                                }

                                // Each execution context is passed as a report parameter keyed by
                                // its storage id, matching the storage ids named in the query
                                // strings above.
                                for (String prop : props.keySet())
                                    report.getParameterValues().put(prop, props.get(prop));
                                processReport(report, df);
                            } else {
                                // Only the first unfinished page is rendered now; other online
                                // pages are rendered when a caller asks for them through
                                // waitForPart.
                                processPage(getNextPage(reportInfo.get(def)));
                                if (log.isDebugEnabled())
                                    log.debug("report " + def.getDef().getName() + " is partly ready");
                            }
                        }
                    } catch (EmptyReportException e) {
                        // Each formatting failure sets ERROR with its own message and ends the
                        // run.
                        setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_EMPTY_REPORT));
                        log.error(ReportUtil.getFullStackTrace(e));
                        return;
                    } catch (ReportProcessingException e) {
                        setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_PROCESSING));
                        log.error(ReportUtil.getFullStackTrace(e));
                        return;
                    } catch (IOException e) {
                        setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_IO_REPORT_PROCESSING));
                        log.error(ReportUtil.getFullStackTrace(e));
                        return;
                    } catch (Throwable e) {
                        setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_PROCESSING));
                        log.error("Unexpected exception during formatting of report", e);
                        return;
                    } finally {
                        // Runs after every pass, failed or not, clearing the criteria and the
                        // result cache and releasing the data sources.
                        compact();
                    }
                } while (isRestartNeeded());
                // Reached after the last pass; ignored if the task has already ended in a final
                // stage.
                setReadyState();

            }
        } // synchronized(emailSenderSynchronizerObject)

        thisThread.setName("Idle ReportExecutor thread #" + thisThread.getId());
    }

    /**
     * Consumes the restart flag: when it is set, the flag is cleared, the task switches to export
     * mode and true is returned. For HTML with chart properties this moves output from the zipped
     * online container to a zipped export.
     */
    private synchronized boolean isRestartNeeded() {
        if (getRestartReportFlag()) {
            setExportFlag(true);
            setRestartReportFlag(false);
            return true;
        }

        return false;
    }

    /**
     * Keeps the two HTML zip flags consistent with the export flag. Both need HTML and chart
     * properties but opposite export modes, so at most one of them is true; the online container
     * also excludes compound reports.
     */
    private synchronized void setExportFlag(boolean flag) {
        isExportRequired = flag;
        useZippedHtmlContainer = (format == ReportFormats.HTML && def.getChartProps() != null
                && !def.isCompound() && !isExportRequired);
        zipHtmlForExport = (format == ReportFormats.HTML && def.getChartProps() != null && isExportRequired);
    }

    /**
     * One-shot page request from requestPageToBeGenerated, consumed by the next getNextPage call.
     */
    Integer nextPage = null;
    /**
     * Page being rendered. processReport uses it to mark completion and record the page's position
     * in results, and the zip data directory includes it.
     */
    Integer currentPage = null;
    /**
     * Maps each page number to its index in results, because pages can be rendered out of order:
     * rendering pages 0 and then 4 gives {0=0, 4=1}.
     */
    Map<Integer, Integer> pageSequence = new HashMap<>();

    // Advanced filter
    public static final String REPORT_ADVANCED_FILTERS_TABLE_MODEL_HEADER = "crheader";
    /**
     * Column names of the criteria table model, in the order that getCriteriaTableModel fills each
     * row.
     */
    public static final String REPORT_ADVANCED_FILTERS_TABLE_MODEL_NUMBER = "crnumber";
    public static final String REPORT_ADVANCED_FILTERS_TABLE_MODEL_NAME = "crname";
    public static final String REPORT_ADVANCED_FILTERS_TABLE_MODEL_VALUE = "crvalue";
    public static final String REPORT_ADVANCED_FILTERS_TABLE_MODEL_FOOTER = "crfooter";

    /**
     * A pending nextPage wins. Otherwise the first page not yet completed is chosen, so flags
     * [true, true, false] give page 2, and null means all pages are done. The chosen index becomes
     * currentPage under this object's lock.
     */
    TableModel getNextPage(ReportExecutionContext reportInfo) {
        int resultIndex = -1;
        if (nextPage != null) {
            resultIndex = nextPage;
            nextPage = null;
        } else {
            for (resultIndex = 0; resultIndex < reportInfo.getReportDataSet().getNumberOfTableModels()
                    && pagesCompleted[resultIndex]; resultIndex++)
                ;

            if (resultIndex == reportInfo.getReportDataSet().getNumberOfTableModels()) {
                log.debug("Looks like no more data for this report");
                return null;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Returning data for page #" + resultIndex + " for report: " + def.getDef().getName() + ", user: "
                    + context.getUserName());
        }

        synchronized (this) {
            currentPage = resultIndex;
        }
        return reportInfo.getReportDataSet().getTableModel(resultIndex);
    }

    /**
     * Generates the template XML for the current format and mode, parses it from UTF-8 bytes with
     * a new Pentaho ResourceManager, and sets the locale for resource bundles. On any failure it
     * sets ERROR and returns null.
     */
    private MasterReport buildReportTemplate(Map<ReportDefinitionValue, ReportExecutionContext> reportInfo) {
        MasterReport report = null;
        try {
            ReportTemplate reportTemplate = new ReportTemplateBuilder(format, def, criterias, context,
                    isExportRequired, reportInfo).getReportTemplate();
            ResourceManager manager = new ResourceManager();
            report = (MasterReport) manager.createDirectly(reportTemplate.getTemplateXml().getBytes(
                    Charset.forName("UTF-8")), MasterReport.class).getResource();
            report.setResourceBundleFactory(new DefaultResourceBundleFactory(context.getLocalizer().getLocale()));

            // When the context's domain check holds, labels get a fixed font family list.
            if (context.isAttDomain()) {
                report.setStyleDefinition(createStyleDefinition("'ATTAleckSans_Web', arial, sans-serif"));
            }

        } catch (Exception e) {
            log.warn("ReportExecutor error while creating report template: ", e);
            setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_CREATE_TEMPLATE));
        }
        return report;
    }

    /**
     * One CSS rule that matches label elements and sets their font to the given family list.
     */
    private ElementStyleDefinition createStyleDefinition(String targetName) {
        CSSSelectorFactory factory = new CSSSelectorFactory();
        ElementStyleRule rule = new ElementStyleRule();

        rule.addSelector(factory.createElementSelector(null, "label"));
        rule.setStyleProperty(TextStyleKeys.FONT, targetName);

        ElementStyleDefinition styleDef = new ElementStyleDefinition();
        styleDef.addRule(rule);

        return styleDef;
    }

    private void initChartData() {
        RepDataStorage storage = reportInfo.get(def).getStorage();
        chartData = new ReportRunTimeChartDataImpl(storage, def.getKind());
    }

    /**
     * Chart queries are answered from the data built at the start of formatting. Before that, this
     * method and the two field lists below throw IllegalStateException.
     */
    @Override
    public String getChartData(String categoryFieldName, String comparisonFieldName, String[] valuesFieldNames, String clusterBy)
            throws RemoteException, SQLException, ReportException {
        if (chartData == null) {
            throw new IllegalStateException("Chart data is not available yet");
        }

        return chartData.getChartData(categoryFieldName, comparisonFieldName, valuesFieldNames, clusterBy);
    }

    @Override
    public List<ChartField> getCategoryFields() throws RemoteException {
        if (chartData == null) {
            throw new IllegalStateException("Chart data is not available yet");
        }

        return chartData.getCategoryFields();
    }

    @Override
    public List<ChartField> getSeriesFields() throws RemoteException {
        if (chartData == null) {
            throw new IllegalStateException("Chart data is not available yet");
        }

        return chartData.getSeriesFields();
    }

    /**
     * Renders a missing page on the caller's thread; nextPage is set so that getNextPage picks
     * exactly this page. Callers reach it only once the task is READY, so setStage refuses the
     * ERROR stages below, and a failed page just stays missing from pageSequence.
     */
    private void requestPageToBeGenerated(int num) {
        if (log.isDebugEnabled()) {
            log.debug("Requesting next page to be generated #" + num);
        }
        if (!pagesCompleted[num]) {
            nextPage = num;
            TableModel data = getNextPage(reportInfo.get(def));
            try {
                processPage(data);
            } catch (ReportProcessingException e) {
                setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_PROCESSING));
                if (log.isDebugEnabled()) {
                    log.debug(ReportUtil.getFullStackTrace(e));
                }
            } catch (IOException e) {
                setStage(ReportExecutionStages.ERROR, context.getLocalizer().getValue(ReportKeys.ERROR_IO_REPORT_PROCESSING));
                if (log.isDebugEnabled()) {
                    log.debug(ReportUtil.getFullStackTrace(e));
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Page  #" + num + " has already been generated, ignoring request");
            }
        }
    }

    /**
     * Joins each label with its value, so Agent: and A, B become Agent: A, B. Failures are logged
     * and rethrown unchanged.
     */
    @Override
    public List<String> getCriteriaDescription() {
        List<String> result = new ArrayList<String>();

        try {
            List<Pair<String, String>> criterias = this.getReportCriterias(false);
            for (Pair<String, String> pair : criterias) {
                result.add(pair.first + pair.second);
            }
            return result;
        } catch (Exception e) {
            log.error("Exception while getting criteria descriptions", e);
            throw e;
        }
    }

    /**
     * build a report criterias for printing in header of exported report
     */
    public List<Pair<String, String>> getReportCriterias(boolean showEmptyCriterias) {
        // No criteria or no context gives an empty list. The localizer comes from the first
        // execution context in reportInfo, or from the task context when that execution context
        // has no data source.
        if (criterias == null || context == null) {
            return Collections.emptyList();
        }

        final ReportExecutionContext executorContext = reportInfo.values().iterator().next();
        final ReportLocalizer localizer = executorContext.getDataSource() == null ? context.getLocalizer() : executorContext.getDataSource().getContext().getLocalizer();

        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

        boolean timeCriteriaPresents = false;
        for (ReportCriteria criteria : criterias) {
            // Each criterion is localized against the data source name before it is formatted.
            criteria = localizer.getLocalizedReportCriteria(executorContext.getDataSource().getName(), criteria);
            switch (criteria.getType()) {

                // Time period: start and end rows in the user's calendar time zone, with the zone
                // name appended. The end shown is one minute (60000 ms) before the value that
                // getEndTimeStamp returns.
                case TIME_PERIOD:
                    if (criteria.getCurrentValue() == null)
                        break;
                    DateFormat timeFmt = localizer.getMeduimDateTimeFormat();
                    timeFmt.setTimeZone(context.getCalendar().getTimeZone());

                    String tzname = ReportUtil.getTimeZoneName(context.getCalendar(), localizer);
                    result.add(new Pair<String, String>(localizer.getValue(ReportKeys.REPORT_EXPORT_START), timeFmt
                            .format(((TimeCriteria) criteria.getCurrentValue()).getStart()) + tzname));
                    result.add(new Pair<String, String>(localizer.getValue(ReportKeys.REPORT_EXPORT_END), timeFmt
                            .format(ReportDataSourceBase.getEndTimeStamp(((TimeCriteria) criteria.getCurrentValue()).getEnd())- MINUTE_MS) + tzname));
                    timeCriteriaPresents = true;
                    break;

                // Value list: ids are mapped to names and joined with commas, so [3, 7] with names
                // A and B gives A, B, and an id with no name prints as null. An empty list shows
                // the all-values text only when showEmptyCriterias is set.
                case VALUE_LIST:
                    if (criteria.getCurrentValue() == null || ((Collection<?>) criteria.getCurrentValue()).isEmpty()) {
                        if (showEmptyCriterias)
                            result.add(new Pair<String, String>(criteria.getName() + ": ", localizer
                                    .getValue(ReportKeys.REPORT_EXPORT_ALL)));
                        break;
                    }

                    Map<Long, String> names = context.getEntityIdToNameMap(criteria.getFieldType());
                    @SuppressWarnings("unchecked")
                    List<Long> lst = (List<Long>) criteria.getCurrentValue();
                    StringBuilder values = new StringBuilder();

                    for (Long id : lst) {
                        values.append(names.get(id) + ", ");
                    }
                    // Drops the trailing comma and space.
                    if (values.length() > 2) {
                        values.delete(values.length() - 2, values.length());
                    }
                    result.add(new Pair<String, String>(criteria.getName() + ": ", values.toString()));

                    break;
                // Strings are shown only when they are non-null and non-empty.
                case STRING:

                    if (criteria.getCurrentValue() == null || "".equals(criteria.getCurrentValue()))
                        break;
                    result.add(new Pair<String, String>(criteria.getName() + ": ", String.valueOf(criteria
                            .getCurrentValue())));

                    break;

                // Booleans are shown only when true, with the value 1.
                case BOOLEAN:

                    if (criteria.getCurrentValue() == null || !(Boolean) criteria.getCurrentValue())
                        break;

                    result.add(new Pair<String, String>(criteria.getName() + ": ", "1"));
                    break;
            }
        }
        // Without a time period criterion, a definition that requires a time zone still shows the
        // user's zone ID.
        if (!timeCriteriaPresents && def.getDef().isTimeZoneCriteriaRequired()) {
            result.add(new Pair<String, String>("Time Zone: ", context.getCalendar().getTimeZone().getID()));
        }
        return result;
    }

    // Advanced filter - build a list custom filter for printing in header of exported report
    public List<Pair<String, String>> getCustomFilters() {
        // Each custom condition is copied with its first value split at commas or semicolons plus
        // any following spaces, so a, b;c becomes [a, b, c], and then formatted with the
        // localizer. The definition's own conditions stay as they are. The label comes from
        // fieldDescriptionMap and is null for a field the root source lacks.
        if ((def.getCustomFilterConditions() != null) && !def.getCustomFilterConditions().isEmpty()) {
            final ReportExecutionContext executorContext = reportInfo.values().iterator().next();
            final ReportLocalizer localizer = executorContext.getDataSource() == null ? context.getLocalizer() : executorContext.getDataSource().getContext().getLocalizer();
            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
            for (WhereCondition custom : def.getCustomFilterConditions()) {
                WhereCondition customCopy = new WhereCondition(custom);
                customCopy.value1 = Arrays.asList((Object[]) custom.value1.toString().split(",\\s*|;\\s*"));
                result.add(new Pair<String, String>(fieldDescriptionMap.get(custom.field), WhereConditionUtil.format(customCopy, localizer)));
            }
            return result;
        }

        return Collections.emptyList();
    }

    /**
     * generate TableModel wrapper for image
     */
    public TableModel getChartTableModel() {
        // One column named chart, with one row holding the chart object exported for this format.
        Vector<String> names = new Vector<String>(Arrays.asList(new String[]{CHART_QUERY_NAME}));
        Vector<Vector<Object>> table = new Vector<Vector<Object>>();
        Vector<Object> row = new Vector<Object>();

        row.add(new AmChartExporter(this, def).getChartObject(format));

        table.add(row);
        return new DefaultTableModel(table, names);
    }

    /**
     * generate TableModel of the report criteria and advanced filters
     */
    public TableModel getCriteriaTableModel() {
        // Report criteria rows come first, then custom filter rows, and every row repeats its
        // section header and footer. Criteria rows get an empty footer. Filter rows get the
        // filter-conditions label followed by the definition's filter expression as footer, and
        // are numbered from 1.
        Vector<String> names = new Vector<String>(Arrays.asList(new String[]
                {REPORT_ADVANCED_FILTERS_TABLE_MODEL_HEADER
                        , REPORT_ADVANCED_FILTERS_TABLE_MODEL_NUMBER
                        , REPORT_ADVANCED_FILTERS_TABLE_MODEL_NAME
                        , REPORT_ADVANCED_FILTERS_TABLE_MODEL_VALUE
                        , REPORT_ADVANCED_FILTERS_TABLE_MODEL_FOOTER
                }));
        Vector<Vector<String>> table = new Vector<Vector<String>>();

        // Add Report List Criteria
        ReportLocalizer localizer = context.getLocalizer();
        addDataToCriteriasTableModel(table, getReportCriterias(false), localizer.getValue(ReportKeys.REPORT_EXPORT_REPORT_CRITERIA), "", SHOW_EMPTY_CRITERIAS);

        // Add Advanced Filter Criteria
        addDataToCriteriasTableModel(table, getCustomFilters()
                , localizer.getValue(ReportKeys.REPORT_EXPORT_ADVANCED_FILTERS), localizer.getValue(ReportKeys.REPORT_EXPORT_FILTER_CONDITIONS) + def.getCustomFilterExpression(), true);

        return new DefaultTableModel(table, names);
    }

    /**
     * Appends one five-column row per pair. Two filters under header H and footer F become [H, 1,
     * name, value, F] and [H, 2, name, value, F] when enumerate is set, and get an empty number
     * otherwise.
     */
    private void addDataToCriteriasTableModel(Vector<Vector<String>> table, List<Pair<String, String>> newData
            , String header, String footer, boolean enumerate) {
        int i = 1;
        for (Pair<String, String> criteria : newData) {
            Vector<String> row = new Vector<String>(4);
            row.add(header);
            row.add(enumerate ? String.valueOf(i++) : "");
            row.add(criteria.first);
            row.add(criteria.second);
            row.add(footer);
            table.add(row);
        }
    }

    /**
     * Non-NORMAL reports group on every order-by field, keeping each field's intermediate-summary
     * flag; NORMAL reports get an empty list.
     */
    private ArrayList<GroupInfo> getGroupingFields(ReportDefinitionValue rdv) {
        ArrayList<GroupInfo> result = new ArrayList<GroupInfo>();
        for (FieldOrderInfo item : rdv.getOrderByFields()) {
            if (rdv.getKind() != ReportKinds.NORMAL){ //only for non-normal reports
                result.add(new GroupInfo(item.getFieldName(),item.isShowIntermediateGroupSummary()));
            }
        }
        return result;
    }

    /**
     * Writes the HTML as a zip. The page goes to the zip root under filename, and images and
     * styles go under dirName, split at slashes into nested folders; the URL rewriter points the
     * page at those files. I/O and processing errors pass through; anything else is wrapped in a
     * ReportProcessingException.
     */
    public static void createZIPHTML(MasterReport report, final OutputStream out, final String dirName, final String filename)
            throws IOException, ReportProcessingException {

        try {
            final ZipRepository zipRepository = new ZipRepository(out);

            final ContentLocation root = zipRepository.getRoot();
            final ContentLocation data = RepositoryUtilities.createLocation(zipRepository, RepositoryUtilities.split(
                    dirName, "/"));
            
            FlowHtmlOutputProcessor outputProcessor = new FlowHtmlOutputProcessor();
            HtmlPrinter printer = new AllItemsHtmlPrinter(report.getResourceManager());
            printer.setContentWriter(root, new DefaultNameGenerator(root, filename));
            printer.setDataWriter(data, new DefaultNameGenerator(data, "content"));
            printer.setUrlRewriter(new SingleRepositoryURLRewriter());

            outputProcessor.setPrinter(printer);
            FlowReportProcessor sp = new FlowReportProcessor(report, outputProcessor);
            sp.processReport();
            sp.close();

            zipRepository.close();
        } catch (IOException | ReportProcessingException re) {
            throw re;
        } catch (Exception re) {
            throw new ReportProcessingException("Failed to process the report", re);
        }
    }

    /**
     * Renders one part under a formatter permit. Export output goes to a new temporary file;
     * online output goes to memory and then into results. Marks the page completed, and in its
     * finally block releases any permit held and clears the storage caches.
     */
    private synchronized void processReport(MasterReport report, DataFactory data) throws IOException, ReportProcessingException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("processReport invoked");
            }
            try {
                // Blocks while the shared formatter limit is reached; cancel() aborts the wait,
                // which surfaces here as a ReportProcessingException.
                semaphore = formatterSemaphore.acquire();
            } catch (ReportExecutionCancelledException e1) {
                throw new ReportProcessingException("Report execution is cancelled",e1);
            }

            if (isExportRequired) {
                // Each export pass writes a fresh temporary file and points resultFile at it.
                resultFile = File.createTempFile("formatted_report_e_", ".dat");
            }

            try (final OutputStream outputStream = (isExportRequired) ? new FileOutputStream(resultFile) : new ByteArrayOutputStream()) {
                report.setDataFactory(data);
                try {
                    // Only the last part shows the report footer: with 3 parts, pages 0 and 1 hide
                    // it and page 2 keeps it.
                    if (getReportPartCount() > 1 && (getReportPartCount() != currentPage + 1)) {
                        report.getReportFooter().setVisible(false);
                    }
                } catch (ReportException e) {
                }
                log.debug("process table model");
                try {
                    createReport(report, outputStream);
                } catch (RuntimeException e) {
                    log.error("unexpected RuntimeException at processReport", e);
                    throw e;
                } finally {
                    // Storage caches are dropped after each render, whether it succeeded or not.
                    clearCache();
                }

                if (!isExportRequired) {
                    // results is shared with getDataForPage, so both reads and writes lock it.
                    // After adding, the collection swaps pages out and clears its cache.
                    synchronized (results) {
                        results.add(((ByteArrayOutputStream) outputStream).toByteArray());
                        results.swap();
                        results.clearCache();
                    }
                    // The page just added is the last element, so its index is size minus 1.
                    pageSequence.put(currentPage, results.size() - 1);
                }
                // Also set for export passes, whose single part is page 0.
                pagesCompleted[currentPage] = true;
            }
        } finally {
            if (semaphore != null) {
                semaphore.release();
                log.debug("Formatter Semaphore : " + semaphore.toString() + " stats: " + semaphore.getStats().toString());
                semaphore = null;
            }
            clearStorageCache();
        }
    }

    /**
     * Writes the report to outputStream in this task's format. Each case configures the Pentaho
     * report before calling the matching output utility, and a format without a case writes
     * nothing.
     */
    private synchronized void createReport(MasterReport report, final OutputStream outputStream) throws ReportProcessingException, IOException {
        switch (format) {
            case PDF:
                // PdfReportUtil signals failure by returning false, which is turned into an
                // exception here.
                if (!PdfReportUtil.createPDF(report, outputStream))
                    throw new ReportProcessingException("Failed to export to PDF");
                break;

            case HTML:
                // HTML uses fixed column widths, a title of the report name and description joined
                // by a dash, and a fixed author. Inline styles are set only for the zipped online
                // container.
                report.getReportConfiguration().setConfigProperty(
                        "org.pentaho.reporting.engine.classic.core.modules.output.table.html.ProportionalColumnWidths", Boolean.FALSE.toString());

                if (useZippedHtmlContainer)
                    report.getReportConfiguration().setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.html.InlineStyles", Boolean.TRUE.toString());
                report.getReportConfiguration().setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.html.Title",
                        def.getDef().getName() + " - " + def.getDef().getDescription());
                report.getReportConfiguration().setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.html.Author", "Acme");

                // Either zip flag sends the page into a zip. Otherwise plain HTML is streamed,
                // with client scripts added only online, including a charts script bound to this
                // task, for example taskId=42 in its query string.
                if (zipHtmlForExport || useZippedHtmlContainer) {
                    createZIPHTML(report, outputStream, getHtmlZipDataDir(), "report.html");
                } else {
                    List<String> scripts = null;
                    if (!isExport()) {
                        scripts = new ArrayList<String>();
                        scripts.add("/js/reporting/charts/amcharts/amcharts.js");
                        scripts.add("/js/reporting/charts/amcharts/pie.js");
                        scripts.add("/js/reporting/charts/amcharts/serial.js");
                        scripts.add("/js/reporting/recordings.js");
                        scripts.add("/js/jquery-1.12.4.min.js");
                        scripts.add("/js/jquery.cmenu.js");
                        scripts.add(String.format("/reporting/results/charts.js?taskId=%1$s", taskId));
                        scripts.add("/js/reporting/executor.js");
                    }
                    HtmlReportUtil.createStreamHTML(report, outputStream, scripts, svgChart,context.getFontUrl());
                }

                break;

            case CSV:
            case CSV_U:
            case CSV_COLON:
            case CSV_SEMICOLON:
            case CSV_PIPE:
            case CSV_DOUBLE_PIPE:
            case CSV_TAB:
            case CSV_TRICKY:
            case CSV_SPACE:
            case CSV_NEW_LINE:
            case CSV_FS:
            case CSV_QUOTES:
            case CSV_FS_QUOTES:

                // CSV formats skip layout: the report's query runs straight through its data
                // factory with the report parameters, and rows are written with the format's
                // separator, line break and quoting rule.
                CSVProcessor processor = new CSVProcessor(report.getDataFactory()
                        .queryData(report.getQuery(), report.getParameterValues()), format.getNewLineSeparator(), format
                        .getSeparator(), true, format.isForcedQuotesRequired(), outputStream);
                processor.processReport();
                break;

            case EXCEL:
                // Legacy Excel gets strict layout and dynamic colors; XLSX below gets strict
                // layout only.
                report.getReportConfiguration().setConfigProperty(
                        "org.pentaho.reporting.engine.classic.core.modules.output.table.xls.StrictLayout", "true");
                report.getReportConfiguration().setConfigProperty(
                        "org.pentaho.reporting.engine.classic.core.modules.output.table.xls.DynamicColors", "true");
                ExcelReportUtil.createXLS(report, outputStream);
                break;

            case EXCEL_XLSX:
                report.getReportConfiguration().setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.base.StrictLayout", "true");
                ExcelReportUtil.createXLSX(report, outputStream);
                break;

            case RTF:
                // RTF gets strict layout, plus the same title and a fixed author.
                report.getReportConfiguration().setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.base.StrictLayout", "true");
                report.getReportConfiguration().setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.rtf.Title",
                        def.getDef().getName() + " - " + def.getDef().getDescription());
                report.getReportConfiguration().setConfigProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.rtf.Author", "Acme");
                RTFReportUtil.createRTF(report, outputStream);
                break;

            default:
                break;
        }

    }

    /**
     * Time of the last statistics dump to the log; it stays 0 until updateStats first runs.
     */
    private static long lastStatsDumpTimestamp = 0;

    /**
     * Timing and outcome counters, with times in milliseconds and counts in rows. One instance
     * tracks a single task. add() merges task instances into the static aggregates, which keep
     * sums, maxima, the earliest start and outcome counts.
     */
    public static class ExecutionStats {
        private long startTime = 0;
        private long queueTime = 0, queryTime = 0, formattingTime = 0;
        private long maxQueueTime = 0, maxQueryTime = 0, maxFormattingTime = 0, maxTotalTime = 0;
        private long totalTime = 0;
        private long count = 0;
        private long cancelledCount = 0;
        private long readyCount = 0;
        private long errorCount = 0;
        private long rowsFetched = 0, maxRowsFetched = 0;

        public ExecutionStats() {
            startTime = System.currentTimeMillis();
        }

        public ExecutionStats(long startTime) {
            this.startTime = startTime;
        }

        /**
         * Copies every field; the static getters hand out such copies, so callers get snapshots of
         * the shared totals.
         */
        public ExecutionStats(ExecutionStats v) {
            startTime = v.startTime;
            queueTime = v.queueTime;
            queryTime = v.queryTime;
            formattingTime = v.formattingTime;
            maxQueueTime = v.maxQueueTime;
            maxQueryTime = v.maxQueryTime;
            maxFormattingTime = v.maxFormattingTime;
            maxTotalTime = v.maxTotalTime;
            totalTime = v.totalTime;
            count = v.count;
            cancelledCount = v.cancelledCount;
            readyCount = v.readyCount;
            errorCount = v.errorCount;
            rowsFetched = v.rowsFetched;
            maxRowsFetched = v.maxRowsFetched;
        }

        /**
         * Merges another set: totals and counts are summed, the larger maxima are kept, and so is
         * the earlier start time.
         */
        public void add(ExecutionStats v) {
            if (startTime > v.startTime)
                startTime = v.startTime;
            queueTime += v.queueTime;
            if (maxQueueTime < v.maxQueueTime)
                maxQueueTime = v.maxQueueTime;
            queryTime += v.queryTime;
            if (maxQueryTime < v.maxQueryTime)
                maxQueryTime = v.maxQueryTime;
            formattingTime += v.formattingTime;
            if (maxFormattingTime < v.maxFormattingTime)
                maxFormattingTime = v.maxFormattingTime;
            totalTime += v.totalTime;
            if (maxTotalTime < v.maxTotalTime)
                maxTotalTime = v.maxTotalTime;

            count += v.count;
            rowsFetched += v.rowsFetched;
            if (maxRowsFetched < v.maxRowsFetched)
                maxRowsFetched = v.maxRowsFetched;

            cancelledCount += v.cancelledCount;
            readyCount += v.readyCount;
            errorCount += v.errorCount;

        }

        /**
         * Adds one query's rows and keeps the largest single count, so 100 rows and then 40 rows
         * give a total of 140 with a max of 100.
         */
        public void addRowsFetched(long rowCount) {
            rowsFetched += rowCount;
            if (maxRowsFetched < rowCount)
                maxRowsFetched = rowCount;
        }

        /**
         * Each duration adds to its sum and raises the matching maximum when it is larger; the
         * query and formatting variants below work the same way.
         */
        public void addQueueTime(long duration) {
            queueTime += duration;
            if (maxQueueTime < duration)
                maxQueueTime = duration;
        }

        public void addQueryTime(long duration) {
            queryTime += duration;
            if (maxQueryTime < duration)
                maxQueryTime = duration;
        }

        public void addFormattingTime(long duration) {
            formattingTime += duration;
            if (maxFormattingTime < duration)
                maxFormattingTime = duration;
        }

        /**
         * Closes out a single task: the total time runs from startTime to now, the outcome counter
         * for the final stage is bumped, count goes up by one, and the maximum is set to this
         * total, which add() then compares across tasks.
         */
        public void finished(ReportExecutionStages reason) {
            totalTime = System.currentTimeMillis() - startTime;
            switch (reason) {
                case ERROR:
                    ++errorCount;
                    break;
                case CANCELLED:
                    ++cancelledCount;
                    break;
                case READY:
                    ++readyCount;
                    break;
                default: break;
            }
            ++count;
            maxTotalTime = totalTime;
        }

        @Override
        public String toString() {
            // A count of 0 or 1 prints plain totals, which also keeps the averages below from
            // dividing by zero. Larger counts add integer averages, so a totalTime of 9000 over a
            // count of 4 shows avg 2250.
            if (count <= 1)
                return
                        "ExecutionStats{ totalTime=" + totalTime +
                                ", queueTime=" + queueTime +
                                ", queryTime=" + queryTime +
                                ", formattingTime=" + formattingTime +
                                ", rowsFetched=" + rowsFetched +
                                ", error=" + errorCount +
                                ", ready=" + readyCount +
                                ", cancelled=" + cancelledCount +
                                " }";

            return "ExecutionStats{ since " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(startTime)) +
                    " totalCount=" + count +
                    ", totalTime=" + totalTime + "(avg:" + (totalTime / count) + " max:" + maxTotalTime +
                    "), queueTime=" + queueTime + "(avg:" + (queueTime / count) + " max:" + maxQueueTime +
                    "), queryTime=" + queryTime + "(avg:" + (queryTime / count) + " max:" + maxQueryTime +
                    "), formattingTime=" + formattingTime + "(avg:" + (formattingTime / count) + " max:" + maxFormattingTime +
                    "), rowsFetched=" + rowsFetched + "(avg:" + (rowsFetched / count) + " max:" + maxRowsFetched +
                    "), error=" + errorCount +
                    ", ready=" + readyCount +
                    ", cancelled=" + cancelledCount +
                    " }";
        }

        public long getCancelledCount() {
            return cancelledCount;
        }

        public long getCount() {
            return count;
        }

        public long getErrorCount() {
            return errorCount;
        }

        public long getFormattingTime() {
            return formattingTime;
        }

        public long getMaxFormattingTime() {
            return maxFormattingTime;
        }

        public long getMaxQueryTime() {
            return maxQueryTime;
        }

        public long getMaxQueueTime() {
            return maxQueueTime;
        }

        public long getMaxRowsFetched() {
            return maxRowsFetched;
        }

        public long getMaxTotalTime() {
            return maxTotalTime;
        }

        public long getQueryTime() {
            return queryTime;
        }

        public long getQueueTime() {
            return queueTime;
        }

        public long getReadyCount() {
            return readyCount;
        }

        public long getRowsFetched() {
            return rowsFetched;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getTotalTime() {
            return totalTime;
        }

    }

    /**
     * This task's statistics, fed by setStage and executeQueries and merged into the static totals
     * when a final stage is reached.
     */
    ExecutionStats stats = new ExecutionStats();

    /**
     * Totals since class load, guarded by locking the object itself.
     */
    static ExecutionStats lifetimeStats = new ExecutionStats();
    /**
     * Per-domain totals, created on a domain's first finished task and guarded by locking the map.
     */
    static HashMap<Long, ExecutionStats> lifetimeStatsByDomain = new HashMap<Long, ExecutionStats>();

    static final private long MINUTE_MS = 60000;
    static final private long STATS_DUMP_INTERVAL = MINUTE_MS * 10; // every 10 minutes
    /**
     * Twelve slices of 300000 ms (5 minutes) cover the last 60 minutes.
     */
    static final private int HOUR_SLICE_COUNT = 12;
    static final private long HOUR_STATS_SLICE = (MINUTE_MS * 5);

    /**
     * Ring of per-slice totals and their slice start times, guarded by locking lastHourStats;
     * lastHourStatsTotal is rebuilt from all slices on each update.
     */
    static ExecutionStats[] lastHourStats = new ExecutionStats[HOUR_SLICE_COUNT];
    static long[] lastHourStatsTimestamps = new long[HOUR_SLICE_COUNT];
    static ExecutionStats lastHourStatsTotal = new ExecutionStats();

    static {
        // A timestamp of 0 marks a slot that has never been used.
        for (int i = 0; i < HOUR_SLICE_COUNT; ++i)
            lastHourStatsTimestamps[i] = 0;
    }

    /**
     * Merges a finished task into the lifetime, per-domain and last-hour totals, each under its
     * own lock, then logs a full dump at most once per interval.
     */
    private static void updateStats(long domainId, ExecutionStats stats) {
        synchronized (lifetimeStats) {
            lifetimeStats.add(stats);
        }
        synchronized (lifetimeStatsByDomain) {
            ExecutionStats domainStats = lifetimeStatsByDomain.get(domainId);
            if (domainStats == null) {
                domainStats = new ExecutionStats();
                lifetimeStatsByDomain.put(domainId, domainStats);
            }
            domainStats.add(stats);
        }
        synchronized (lastHourStats) {
            // Floors the current time to its 5-minute slice and maps the slice number onto the
            // ring. For example, now = 1,000,123,456 ms gives slice 999,900,000, index 3333 mod 12
            // = 9, and window start 996,600,000.
            long currentTimeSlice = (System.currentTimeMillis() / HOUR_STATS_SLICE * HOUR_STATS_SLICE);

            long minTimestamp = currentTimeSlice - HOUR_STATS_SLICE * (HOUR_SLICE_COUNT - 1);
            int index = (int) ((currentTimeSlice / HOUR_STATS_SLICE) % HOUR_SLICE_COUNT);
            // Walks back over all 12 slots and resets each one whose timestamp is older than the
            // slice it should now hold; in the example, slot 8 must hold 999,600,000. Slots more
            // than an hour old are cleared this way.
            for (int i = 0; i < HOUR_SLICE_COUNT; ++i) {
                int nindex = (index + HOUR_SLICE_COUNT - i) % HOUR_SLICE_COUNT;
                long ts = currentTimeSlice - i * HOUR_STATS_SLICE;
                if (lastHourStatsTimestamps[nindex] == 0 || lastHourStatsTimestamps[nindex] < ts) {
                    lastHourStatsTimestamps[nindex] = ts;
                    lastHourStats[nindex] = new ExecutionStats(ts);
                }
            }
            lastHourStats[index].add(stats);
            // The hour total starts at the window start and sums all 12 slots.
            lastHourStatsTotal = new ExecutionStats(minTimestamp);
            for (int i = 0; i < HOUR_SLICE_COUNT; ++i)
                lastHourStatsTotal.add(lastHourStats[i]);

        }
        // periodically dump the statistics to the log
        if (lastStatsDumpTimestamp == 0)
            lastStatsDumpTimestamp = System.currentTimeMillis();
        else if (lastStatsDumpTimestamp < System.currentTimeMillis() - STATS_DUMP_INTERVAL) {
            // The first call only records the time; later calls dump once more than 10 minutes
            // have passed.
            lastStatsDumpTimestamp = System.currentTimeMillis();
            log.info(dumpReportServerExecutionStats());
        }
    }

    /**
     * Returns a copy, so the caller's view does not change with later updates.
     */
    public static ExecutionStats getLastHourStats() {
        synchronized (lastHourStats) {
            return new ExecutionStats(lastHourStatsTotal);
        }
    }

    public static ExecutionStats getLifetimeStats() {
        synchronized (lifetimeStats) {
            return new ExecutionStats(lifetimeStats);
        }
    }

    /**
     * One line per domain, with its totals.
     */
    public static String dumpDomainStats() {
        synchronized (lifetimeStatsByDomain) {
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<Long, ExecutionStats> e : lifetimeStatsByDomain.entrySet()) {
                buf.append("Domain " + e.getKey() + ": ");
                buf.append(e.getValue().toString());
                buf.append("\n");
            }
            return buf.toString();
        }
    }

    public static String dumpReportServerExecutionStats() {
        StringBuilder buf = new StringBuilder();
        buf.append("Report Execution Statistics:\n");
        buf.append("life time: " + getLifetimeStats() + "\n");
        buf.append("last hour: " + getLastHourStats() + "\n");
        buf.append(dumpDomainStats());
        return buf.toString();
    }

    /**
     * Moves the task to a new stage and charges the elapsed time to the stage being left as queue,
     * query or formatting time; other running stages are not timed. A task already in ERROR,
     * CANCELLED, READY or CLOSED ignores the call, message included. Reaching a final stage
     * finishes, logs and merges the statistics. Example: 2000 ms queued, then RUNNING_QUERY, adds
     * 2000 to queueTime.
     */
    private synchronized void setStage(ReportExecutionStages newStage, String message) {
        long duration = System.currentTimeMillis() - stageStartTime;
        switch (stage) {
            case IN_QUEUE:
                stats.addQueueTime(duration);
                break;
            case RUNNING_QUERY:
                stats.addQueryTime(duration);
                break;
            case FORMATTING:
                stats.addFormattingTime(duration);
                break;
            case ERROR:
            case CANCELLED:
            case READY:
            case CLOSED:
                log.debug("Report is already in a final stage. Can't change state from " + stage + " to " + newStage);
                return;
        }
        stage = newStage;
        switch (stage) {
            case ERROR:
            case CANCELLED:
            case READY:
            case CLOSED:
                stats.finished(newStage);
                log.info("Finished report task taskId=" + taskId + " reportName='" + def.getDef().getName() + "' dataSource=" + def.getDataSourceName()
                        + " reportId=" + def.getDef().getId() + " format=" + format + " isExport="
                        + isExport() + " ExecutionResult=" + newStage
                        + " " + context.getUserDomainAndPartition() + " " + stats);
                updateStats(context.getDomainId(), stats);
                // Data sources and caches are released as soon as a final stage is reached.
                // compact() skips the data sources while reportInfo is not yet set.
                compact();
                break;
            default:
                break;
        }
        // The message and stage start time change only when the stage itself changed.
        this.message = message;
        this.stageStartTime = System.currentTimeMillis();
    }

    void compact() {// releases data sources and caches
        // Can run many times: the criteria and result cache are cleared each time, and the data
        // source steps are skipped until reportInfo exists.
        criterias.clear();
        results.clearCache();
        if (reportInfo == null)
            return;
        reportInfo.get(def).setDataSource(null);

        if (def.isCompound()) {
            for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                reportInfo.get(subreportValue).setDataSource(null);
            }
        }

        clearStorageCache();
    }

    /**
     * Snapshot for pollers, with the time in the current stage and the time since creation, both
     * computed from one reading of the clock.
     */
    @Override
    public ReportExecutionState getState() throws RemoteException {
        long currentTime = System.currentTimeMillis();
        return new ReportExecutionState(taskId, stage, message, startTime, stageStartTime, currentTime - stageStartTime,
                currentTime - startTime, def.getDef(), format, isExportRequired, listUpdateParameters != null, userId,
                context.getDomainId(), isResultFileRequested);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public long getStageStartTime() {
        return stageStartTime;
    }

    @Override
    public ReportPriorityType getPriority() {
        return reportPriority;
    }

    /**
     * Order matters. The semaphore wait is cancelled first so that a formatter blocked on it gives
     * up, and running queries are cancelled with the current query id. Then close() frees the
     * results and temporary file and tells the repository. Only after that is CANCELLED set, which
     * a task already in a final stage ignores.
     */
    @Override
    public synchronized void cancel() throws RemoteException, ReportException {
        if (semaphore != null) {
            semaphore.cancel();
        }

        cancelQueries();
        close();
        setStage(ReportExecutionStages.CANCELLED, context.getLocalizer().getValue(ReportKeys.REPORT_CANCELLED));
    }

    /**
     * Passes the current queryId to the root and to each subreport that still has a data source;
     * does nothing before reportInfo exists.
     */
    private void cancelQueries() {
        if (reportInfo == null)
            return;

        if (reportInfo.get(def).getDataSource() != null) {
            reportInfo.get(def).getDataSource().cancelQuery(queryId);
        }

        if (def.isCompound()) {
            for (ReportDefinitionValue subreportValue : def.getSubreports()) {
                if (reportInfo.get(subreportValue).getDataSource() != null) {
                    reportInfo.get(subreportValue).getDataSource().cancelQuery(queryId);
                }
            }
        }
    }

    /**
     * Part 0, which for exports is the whole result.
     */
    @Override
    public synchronized RemoteInputStream getResultStream() throws ReportException, IOException {
        return getResultStream(0);
    }

    /**
     * Scans the zip stream for the entry with exactly this name, reads it fully into memory and
     * wraps it with a MIME type chosen from the extension: css, png, jpeg, otherwise HTML. A
     * missing entry or any failure gives null. Closing the zip stream at the end also closes the
     * given stream.
     */
    private ReportResultFileContainer getZippedFileContainer(InputStream inputStream, String fileName) {
        String mimeType = "text/html";
        if (fileName.endsWith(".css")) mimeType = "text/css";
        else if (fileName.endsWith(".png")) mimeType = "image/png";
        else if (fileName.endsWith(".jpeg")) mimeType = "image/jpeg";
        ZipInputStream zf = null;
        try {
            zf = new ZipInputStream(inputStream);
            ZipEntry entry = null;
            while ((entry = zf.getNextEntry()) != null && !entry.getName().equals(fileName))
                ;
            if (entry == null) {
                return null;
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[512];
                int len = 0;
                while ((len = zf.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                // Trace logging writes every byte of the entry as a number.
                if (log.isTraceEnabled()) {
                    log.trace(fileName);
                    StringBuilder deb = new StringBuilder();
                    for (byte by : out.toByteArray())
                        deb.append(by + ",");
                    log.trace(deb.toString());
                }
                return new ReportResultFileContainer(mimeType, entry.getSize(),
                        new RemoteInputStreamImpl(new ByteArrayInputStream(out.toByteArray()), remoteStreamBlockSize), null);
            }
        } catch (Exception e) {
            log.error("Cannot unzip file " + fileName + " from zip archive");
        } finally {
            try {
                if (zf != null)
                    zf.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Requires READY. Export mode opens the result file and marks it as fetched; online mode
     * renders the part if needed and streams its bytes. For the zipped online container only the
     * report.html entry is returned; when it is missing, the stream is closed and a null stream is
     * wrapped.
     */
    @Override
    public RemoteInputStream getResultStream(int partIndex) throws ReportException, IOException {
        InputStream inputStream;
        if (stage != ReportExecutionStages.READY) {
            throw new ReportException("Report is not ready yet", context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_IS_NOT_READY_YET));
        }
        waitForPart(partIndex);
        if (isExportRequired) {
            inputStream = new FileInputStream(resultFile);
            isResultFileRequested = true;
        } else {
            waitForPart(partIndex);
            inputStream = new ByteArrayInputStream(getDataForPage(partIndex));
        }

        synchronized (this) {
            if (useZippedHtmlContainer) {
                ReportResultFileContainer cont = getZippedFileContainer(inputStream, "report.html");
                if (cont != null) inputStream = cont.getMailStream();
                else {
                    inputStream.close();
                    inputStream = null;
                }
            }
        }
        return new RemoteInputStreamImpl(inputStream, remoteStreamBlockSize);
    }

    /**
     * Looks up where the page sits in results. An unrendered page throws inside the try, so
     * callers receive the wrapped cannot-get-page message with the page number. The cache is
     * cleared right after each read.
     */
    private byte[] getDataForPage(int pageNumber) throws ReportException {
        byte[] res;
        try {
            synchronized (results) {
                Integer index = pageSequence.get(pageNumber);
                if (index == null)
                    throw new ReportException("Page is not ready", context.getLocalizer().getValue(ReportKeys.ERROR_PAGE_IS_NOT_READY));
                res = results.get(index);
                results.clearCache();
            }
            return res;
        } catch (Exception e) {
            log.error("Exception while getting report page " + pageNumber, e);
            throw new ReportException("Cannot get page " + pageNumber + " data:" + e.getMessage(), MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_GET_PAGE_DATA), pageNumber));
        }
    }

    private void waitForPart(int partIndex) {
        // Exports have a single file and nothing to render on demand.
        if (isExportRequired)
            return;
        // Rendering is tried once here. A page that fails stays unfinished and its read reports it
        // as not ready.
        if (!pagesCompleted[partIndex])
            requestPageToBeGenerated(partIndex);
    }

    @Override
    public ReportFormats getOutputFormat() throws RemoteException, ReportException {
        // Like the report name below, the format is only available once the task is READY.
        if (stage != ReportExecutionStages.READY) {
            throw new ReportException("Report is not ready yet", context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_IS_NOT_READY_YET));
        }
        return format;
    }

    @Override
    public String getReportName() throws RemoteException, ReportException {
        if (stage != ReportExecutionStages.READY) {
            throw new ReportException("Report is not ready yet", context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_IS_NOT_READY_YET));
        }
        return def.getDef().getName();
    }

    /**
     * Frees the page store, tells the repository this executor is gone and deletes the export
     * file; the stage is left as it is.
     */
    @Override
    public synchronized void close() throws RemoteException {
        if (log.isDebugEnabled()) {
            log.debug("Closing ReportExecutor, taskId=" + taskId);
        }
        results.clear();
        repository.reportExecutorClosed(this);
        if (resultFile != null)
            resultFile.delete();
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalization by the garbage collector also runs close().
        log.debug("finalizing ReportExecutor");
        close();
    }

    @Override
    @Deprecated
    public long getResultSize() throws RemoteException, ReportException {
        return getResultSize(0);
    }

    /**
     * Requires READY. When partIndex is 0, a fileName of five slash-separated segments, such as
     * results/h1/t7/2/content.png from the zip data directory, selects part 2. Zipped online HTML
     * returns the named entry, report.html by default. Otherwise a container holds the content
     * stream, a second file stream for exports, the format's MIME type and the size. Failures are
     * logged and give null.
     */
    @Override
    public ReportResultFileContainer getResult(int partIndex, String fileName) throws ReportException {
        log.debug("getResult(" + partIndex + ", " + fileName + ") for report: " + def.getDef().getName() + ", user: " + context.getUserName());
        if (stage != ReportExecutionStages.READY) {
            throw new ReportException("Report is not ready yet", context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_IS_NOT_READY_YET));
        }
        if (partIndex==0 && fileName !=null) {
            String[] path = fileName.split("/");
            if (path.length == 5)
                partIndex = Integer.valueOf(path[3]);
        }
        InputStream inputStream = null;
        try {
            if (!isExportRequired)
                waitForPart(partIndex);

            inputStream = isExportRequired ? new FileInputStream(resultFile) : new ByteArrayInputStream(getDataForPage(partIndex));
            // Marked as fetched even before the container is built.
            isResultFileRequested = true;

            synchronized (this) {
                if (useZippedHtmlContainer) {
                    return getZippedFileContainer(inputStream, fileName == null ? "report.html" : fileName);
                }
            }

            InputStream ftpStream = isExportRequired ? new FileInputStream(resultFile) : null;
            long size = isExportRequired ? resultFile.length() : getDataForPage(partIndex).length;

            ReportResultFileContainer container = new ReportResultFileContainer(format.getMimeType(zipHtmlForExport),
                    size, new RemoteInputStreamImpl(inputStream, remoteStreamBlockSize), new RemoteInputStreamImpl(
                    ftpStream, remoteStreamBlockSize));

            return container;
        } catch (Exception e) {
            log.error("Exception while retrieving report results from server", e);
        }

        return null;
    }

    /**
     * For the zipped online container the size is that of its report.html entry; otherwise it is
     * the export file length or the rendered page's byte count.
     */
    @Override
    public synchronized long getResultSize(int partIndex) throws RemoteException, ReportException {
        if (stage != ReportExecutionStages.READY) {
            throw new ReportException("Report is not ready yet", context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_IS_NOT_READY_YET));
        }
        if (useZippedHtmlContainer) {
            ReportResultFileContainer cont = getResult(partIndex, "report.html");
            return cont.getSize();
        }

        if (isExportRequired)
            return resultFile.length();
        else {
            waitForPart(partIndex);
            return getDataForPage(partIndex).length;
        }
    }

    @Override
    public String getReportTaskId() {
        return taskId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Starts a new run of the same definition with new criteria, time zone, format and limits
     * through the repository; this task is left unchanged.
     */
    @Override
    public ReportExecutionMonitor run(Collection<ReportCriteria> criteria, String timezone, ReportFormats format,
                                      boolean isExportRequired, ListUpdateParameters lu, int rowsLimit , ReportPriorityType reportPriority) throws RemoteException, ReportException {
        ReportDefinitionValue rep = new ReportDefinitionValue(def);
        rep.saveRunParams(timezone, criteria);

        return repository.runReport(rep, criteria, timezone, format, isExportRequired, lu, rowsLimit , reportPriority);
    }

    /**
     * 0 until formatting starts, then the part count set by the latest pass.
     */
    @Override
    public int getReportPartCount() throws RemoteException, ReportException {
        return numberOfOnlinePages;
    }

    @Override
    public ReportDefinitionValue getReportDefinitionValue() {
        return def;
    }

    /**
     * Falls back to the raw field name when the root source had no such field.
     */
    @Override
    public String getFieldDisplayName(String fieldName) {
        String res = fieldDescriptionMap.get(fieldName);
        return res == null ? fieldName : res;
    }

    /**
     * Requires the context's customer info to be a CustomerInfoImpl, and returns the result of its
     * cloneForSend.
     */
    @Override
    public CustomerInfo getCustomerInfo() throws RemoteException {
        return ((CustomerInfoImpl) context.getCustomerInfo()).cloneForSend();
    }

    @Override
    public String getListUpdateResultDescription() {
        return listUpdateParameters == null ? null : listUpdateParameters.getListUpdateResultDescription();
    }

    /**
     * Java serialization writes the returned remote stub in place of this executor, so callers
     * receive a remote reference.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    /**
     * Hash and equality cover the task id, user, timings, stage, message, query id and the
     * delivery and export flags, several of which change while the task runs.
     */
    @Override
    public int hashCode() {
        return Objects.hash(emailAddress, isAttachmentRequested, isExportRequired, isResultFileRequested, message,
                queryId, reportPriority, reportURL, restartReportFlag, stage, stageStartTime, startTime, taskId,
                useZippedHtmlContainer, userId, zipHtmlForExport);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReportExecutor other = (ReportExecutor) obj;
        return Objects.equals(emailAddress, other.emailAddress) && isAttachmentRequested == other.isAttachmentRequested
                && isExportRequired == other.isExportRequired && isResultFileRequested == other.isResultFileRequested
                && Objects.equals(message, other.message) && queryId == other.queryId
                && reportPriority == other.reportPriority && Objects.equals(reportURL, other.reportURL)
                && restartReportFlag == other.restartReportFlag && stage == other.stage
                && stageStartTime == other.stageStartTime && startTime == other.startTime
                && Objects.equals(taskId, other.taskId) && useZippedHtmlContainer == other.useZippedHtmlContainer
                && userId == other.userId && zipHtmlForExport == other.zipHtmlForExport;
    }

    @Override
    public String getBrand() {
        return context.getBrand();
    }

    /**
     * Name of the temporary export file, or an empty string before one exists.
     */
    public String getResultFileName() {return resultFile == null? "" : resultFile.getName();}


}
