/*
 * Exports multi-channel session transcripts for one domain by finding finished sessions in the
 * customer database, queuing them in a backlog and handing each queued item to a pooled
 * TranscriptExportRun on the shared executor. process() drives all of it and loops until
 * isActive() reports that the granted period has run out; grant() extends that period from
 * outside, and onConnect/onFlush wake the loop early through the change flag and notify. Each pass
 * refreshes the session end-time bounds, the persisted scan cursors and the per-campaign flags and
 * credentials. It then scans one slice of time into the backlog, collects results from finished
 * runs and dispatches new items while the per-destination connection limits allow. periodEnd,
 * active, change and watchdogCounter are read and written under the object monitor, while the
 * backlog, run slots and credential containers are used from the process() path.
 */
package com.syratec.filetransfer.scc;

import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.MultiChannelExportValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.TranscriptBacklogRunValue;
import com.syratec.cc.interfaces.TranscriptBacklogValue;
import com.syratec.cc.interfaces.TranscriptFileNameItem;
import com.syratec.datamodel.impl.MultiChannelTranscriptsExportTableImpl;
import com.syratec.datamodel.impl.TranscriptBacklogImpl;
import com.syratec.filetransfer.common.FileTransferManager;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptDataSource;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptFieldDefImpl;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptsExportXMLConfig;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.scc.sync.MultiChannelDataSync;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class TranscriptExport implements Runnable {

    private static final Logger LOG = Logger.getLogger(TranscriptExport.class);

    /**
     * Upper bound on the number of run slots process() allocates, whatever the configured maximum
     * agent count is.
     */
    public static final int MAX_CONNECTIONS = 200;
    private final FileTransferManager fileTransferManager;
    private final ExecutorService executor;
    private final TranscriptExportCache transcriptExportCache;

    /**
     * Epoch millis until which process() may keep looping; set by the constructor and grant(), and
     * reset to 0 when run() ends.
     */
    private volatile long periodEnd;

    /**
     * Cleared when the period expires, when the watchdog in grant() trips, or when run() finishes;
     * nothing in this class sets it back to true.
     */
    private volatile boolean active = true;

    /**
     * Both created at the start of process(), so they are null for any method called before it.
     */
    private TranscriptBacklogImpl backlog;
    private MultiChannelTranscriptsExportTableImpl table;
    /**
     * Per-destination counters keyed by credentials id; entries are added as runs appear and are
     * reset, not removed, on each refresh, so an id stays here after its runs are gone.
     */
    private HashMap<Long, FTCredentialsContainer> credentialsContainers = new HashMap<Long, FTCredentialsContainer>();
    /**
     * Set by the run callbacks so the next wait in process() is skipped once, and a callback that
     * fires while the loop is busy is not lost.
     */
    private volatile boolean change = false;

    /**
     * Key 0 holds the domain-level flags and every other key is a campaign id;
     * refreshPdCampaignMtime replaces the whole map instead of editing it.
     */
    private HashMap<Long, Long> flags2PerCampaign = new HashMap<Long, Long>();
    /**
     * Same keys as flags2PerCampaign; a campaign whose credentials are empty and which has no
     * usable default has no entry, so getCredentials returns null for it.
     */
    private HashMap<Long, FTCredentials> credentialsPerCampaign = new HashMap<Long, FTCredentials>();
    /**
     * Modification time of the export configuration; backlog items queued before it get their
     * remote file path rebuilt in process().
     */
    private long transcriptsExportConfigMtime = 0;
    private boolean enabled = false;

    /**
     * Counts grant() calls since isActive() last ran; see grant() for the limit.
     */
    private int watchdogCounter = 0;

    public TranscriptExport(TranscriptExportService transcriptExportService,
                            FileTransferManager fileTransferManager,
                            TranscriptExportCache transcriptExportCache,
                            ExecutorService executor,
                            long periodEnd) {
        this.fileTransferManager = fileTransferManager;
        this.executor = executor;
        this.periodEnd = periodEnd;
        // The service is consulted only when no cache is passed in, to look one up for this
        // manager's domain.
        if (transcriptExportCache == null) {
            this.transcriptExportCache = transcriptExportService.getTranscriptExportCache(fileTransferManager.getDomainId());
        } else {
            this.transcriptExportCache = transcriptExportCache;
        }
    }

    @Override
    public void run() {
        try {
            // Checked exceptions and runtime exceptions from process() are logged and swallowed,
            // so the executor thread never sees them.
            process();
        } catch (InterruptedException | RuntimeException | FinderException | SQLException | NamingException | XMLConfig.XMLConfigException | CustomizablePathXMLConfig.UnknownXMLElementException ignore) {
            LOG.error("Exception in process()", ignore);
        } finally {
            // Marking the task inactive under the monitor makes any later grant() return false,
            // which tells the caller to start a new instance.
            synchronized (this) {
                active = false;
                periodEnd = 0;
            }
        }
    }

    /**
     * Extends the period only while the task is active. The test counter++ < 7 passes for counter
     * values 0 through 6, so seven calls in a row succeed; the eighth call with no isActive() call
     * in between deactivates the task and returns false, which stops a loop that has stopped
     * polling from being kept alive.
     */
    public boolean grant(long periodEnd) {
        synchronized (this) {
            if (active) {
                if (watchdogCounter++ < 1 + 6) {
                    this.periodEnd = periodEnd;
                    return true;
                } else {
                    active = false;
                }
            }
            return false;
        }
    }

    /**
     * @return > 0 if till the end of shift
     */
    public long isActive() {
        // Each call resets the watchdog, so every loop pass in process() proves liveness to
        // grant(). Returns the millis left, e.g. periodEnd = now + 5000 gives 5000, and returns 0
        // once the period has passed, after which active stays false.
        long remaining = 0;
        long ts = System.currentTimeMillis();
        synchronized (this) {
            if (active) {
                watchdogCounter = 0;
                if (periodEnd <= ts) {
                    active = false;
                } else {
                    remaining = periodEnd - ts;
                }
            }

        }
        return remaining;
    }

    /**
     * True only when every campaign entry agrees with the domain entry on flags 69, 70 and 71. The
     * key-0 entry compares equal to itself, and an empty map returns false because there is no
     * domain entry. When true, fill queries drop the campaign filter and fill1 scans with a single
     * entry.
     */
    protected boolean optimized() {
        Long dFlags2L = flags2PerCampaign.get(0L);
        if (dFlags2L == null) {
            return false;
        }
        long dFlags2 = dFlags2L;

        int[] flags = new int[]{69, 70, 71};
        for (Long cflags2L : flags2PerCampaign.values()) {
            if (cflags2L == null) {
                return false;
            }
            long cflags2 = cflags2L;
            for (int flag : flags) {
                if (FlagsUtil.isSet2(dFlags2, flag) != FlagsUtil.isSet2(cflags2, flag)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void process() throws FinderException, InterruptedException, SQLException, NamingException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        // Returns at once unless at least one of extents flags 41 or 42 is set; no backlog or
        // connection work happens in that case.
        Long flags = LocalHomes.getExtentsHome(false).findByPrimaryKey(transcriptExportCache.getExtentsId()).getFlags();
        if (!FlagsUtil.isSetAny(flags, new int[]{41, 42})) {
            // disabled at extents level
            return;
        }

        backlog = new TranscriptBacklogImpl(transcriptExportCache.getDBInfo());
        table = transcriptExportCache.getMultiChannelTranscriptsExportTable();

        // Clamps the slot count to 1..MAX_CONNECTIONS, e.g. maxAgents 0 gives 1 and 500 gives 200.
        final int n = Math.min(Math.max(1, transcriptExportCache.getMaxAgents()), MAX_CONNECTIONS);
        // Parallel arrays indexed by slot: runs holds the worker and inProgress holds the item
        // last handed to that slot.
        TranscriptExportRun runs[] = new TranscriptExportRun[n];
        TranscriptBacklogValue inProgress[] = new TranscriptBacklogValue[n];
        TranscriptBacklogValue v;
        TranscriptBacklogRunValue transcriptBacklogRunValue = null;
        long endTimeTs = 0;
        long minEndTime = 0;
        long maxEndTime = 0;
        boolean endTimeWasNull = false;
        long transcriptBacklogRunPollTs = 0;
        long pdCampaignMtimeTs = 0;
        boolean optimized = false;
        long t = 0;
        while ((t = isActive()) > 0) {
            long ts = System.currentTimeMillis();
            boolean lowmem = fileTransferManager.getFilesExchangeService().getRuntimeCheck().isLowMem();
            // The end-time bounds are re-read at most every 10 seconds rather than on every pass.
            if (endTimeTs + 10000L < ts) {
                String table2 = "account_" + transcriptExportCache.getAccountId() + "_multi_channel_data";
                try (Connection conn = DBCon.getCustomerConnection(transcriptExportCache.getDBInfo())) {
                    // Only rows with a positive end time count. MIN and MAX over no rows give
                    // NULL, which getLong reads as 0 and wasNull then reports.
                    try (PreparedStatement st = conn.prepareStatement("SELECT MIN(session_end_time) as minEndTime, MAX(session_end_time) as maxEndTime FROM `" + table2 + "` WHERE session_end_time > 0")) {
                        try (ResultSet rs = st.executeQuery()) {
                            if (rs.next()) {
                                minEndTime = rs.getLong("minEndTime");
                                maxEndTime = rs.getLong("maxEndTime");
                                endTimeWasNull = rs.wasNull();
                            }
                        }
                    }
                }

                endTimeTs = ts;
                // Keeps the scan window at least 10 s behind the current time, e.g. ts = 100000
                // and a newest end time of 95000 gives 90000.
                if (maxEndTime > ts - 10000L) {
                    maxEndTime = ts - 10000L;
                }
                if (minEndTime > ts - 10000L) {
                    minEndTime = ts - 10000L;
                }
            }
            // Under memory pressure with no finished sessions at all, the loop ends instead of
            // waiting.
            if (lowmem && endTimeWasNull) {
                LOG.warn("process() low memory and multi_channel_data empty");
                break;
            }
            // The persisted cursor record is polled at most once a minute; if none exists, a fresh
            // one is created and failed export rows are cleared.
            if (!endTimeWasNull &&
                    (transcriptBacklogRunValue == null || (transcriptBacklogRunPollTs + 60000 < ts))
            ) {
                transcriptBacklogRunValue = transcriptExportCache.getTranscriptBacklogRunImpl().poll();
                transcriptBacklogRunPollTs = ts;
                if (transcriptBacklogRunValue == null) {
                    transcriptBacklogRunValue = initTranscriptBacklogRunValue(ts);
                }
            }

            // Configuration, flags and credentials are reloaded every five minutes, and
            // optimized() is recomputed from the new flags.
            if (!endTimeWasNull && pdCampaignMtimeTs + 5 * 60 * 1000 < ts) {
                transcriptBacklogRunValue = refreshPdCampaignMtime(transcriptBacklogRunValue, ts);
                optimized = optimized();
                pdCampaignMtimeTs = ts;
            }
            long delay = 1000;
            // When nothing is enabled, queued sync rows are cleaned up and the loop sleeps 30
            // seconds; under memory pressure it stops instead.
            if (!enabled) {
                if (lowmem) {
                    LOG.warn("process() low memory and not enabled");
                    break;
                }
                try (Connection conn = getConnection()) {
                    MultiChannelDataSync.cleanupQueued(conn);
                }
                delay = 30000;
            } else if (endTimeWasNull) {
                delay = 15000;
            } else {
                // Adds at most one time slice of new sessions to the backlog per pass before
                // dispatching.
                boolean updated = scan(transcriptBacklogRunValue, n, ts, minEndTime, maxEndTime, optimized);
                boolean hasMore = false;

                // The test i++ <= n allows up to n + 1 items per pass, and the loop stops earlier
                // when poll returns null. Under memory pressure the destination limits are
                // computed as if only one connection per destination were allowed.
                for (int i = 0; i++ <= n && (v = poll(runs, lowmem ? 1 : n)) != null; ) {
                    hasMore = true;
                    // An item whose queued time is 0 is re-read from the session tables by its
                    // guid; if the row is found, the fresh value takes over the backlog id, and if
                    // not, the item is deleted and skipped.
                    if (v.getQueuedTs() == 0) {
                        List<TranscriptFileNameItem> pattern = transcriptExportCache.getTranscriptPattern();
                        // Passing the session guid selects the single-session form of the query,
                        // with one parameter and LIMIT 1.
                        String fillSQL = getFillSQL(pattern, v.getCampaignId() != null ? v.getCampaignId() : 0L, v.getSessionGuid(), optimized);
                        boolean found = false;

                        try (Connection conn = getConnection()) {
                            try (PreparedStatement st = conn.prepareStatement(fillSQL)) {
                                st.setString(1, v.getSessionGuid());
                                try (ResultSet rs = st.executeQuery()) {
                                    if (rs.next()) {
                                        TranscriptBacklogValue v1 = buildBacklogValue(pattern, rs);
                                        v1.setId(v.getId());
                                        v = v1;
                                        found = true;
                                    }
                                }
                            }
                        }
                        if (found) {
                            backlog.update(v);
                        } else {
                            backlog.delete(v);
                            v = null;
                        }
                    }

                    FTCredentials credentials = null;
                    if (v != null) {
                        credentials = getCredentials(v);
                        // Items of a media type that is switched off, of an unknown campaign, or
                        // without usable credentials are removed from the backlog here.
                        if (cancel(credentials, v)) {
                            backlog.delete(v);
                            v = null;
                        }
                    }
                    // credentials is non-null here because cancel() returns true for null
                    // credentials. A destination that is currently limited gets the item written
                    // back with its credentials id and the current attempt time, instead of a
                    // transfer being started.
                    if (v != null && getLimitedDestinationIds(lowmem ? 1 : n).contains(credentials.getId())) {
                        v.setFileTransferCredentialsId(credentials.getId());
                        v.setNextAttemptTs(ts);
                        backlog.update(v);
                        v = null;
                    }
                    // Items queued before the last configuration change get a recomputed remote
                    // path and a new queued time, unless flag 72 is set on the item.
                    if (v != null && v.getQueuedTs() < transcriptsExportConfigMtime && !isSid(v.getFlags())) {
                        backlog.update(pattern(v));
                    }
                    // export() hands the item to an existing run or a new slot, or leaves it in
                    // the backlog when all slots are busy.
                    if (v != null && export(credentials, v, n, runs, inProgress)) {
                        backlog.update(v);
                    }
                }
                // When the scan added nothing and no item was polled, the next wait grows to 10
                // seconds.
                if (!updated && !hasMore) {
                    delay = 10000;
                }
            }
            LOG.debug("process() " + t + " ms remaining, " + (lowmem ? " low memory, " : "") + "going to sleep " + delay + " ms");
            // wait releases the monitor, so onConnect/onFlush can set change and notify; a change
            // raised earlier in the pass skips the wait once.
            synchronized (this) {
                if (change) {
                    change = false;
                } else {
                    this.wait(delay);
                }
            }
        }
    }

    /**
     * Advances at most one of three cursors per call, in priority order. ts1 moves forward toward
     * maxEndTime in 2-hour steps; failing that, ts0 moves back toward minEndTime in 2-hour steps;
     * failing that, ts2 re-scans in 1-hour steps, but only while it is more than 2 hours old, and
     * it is kept at least 1 hour behind now. For example, ts1 = 10:00 and maxEndTime = 11:30 fills
     * 10:00–11:30 and sets ts1 to 11:30.
     */
    protected boolean scan(TranscriptBacklogRunValue transcriptBacklogRunValue, int n, long ts, long minEndTime, long maxEndTime, boolean optimized) throws FinderException, SQLException, NamingException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        boolean updated = false;
        if (transcriptBacklogRunValue.getTs1() < maxEndTime) {
            long tsa = transcriptBacklogRunValue.getTs1();
            long tsb = tsa + 2 * 3600L * 1000L;
            if (tsb > maxEndTime) {
                tsb = maxEndTime;
            }
            long n1 = fill1(n, tsa, tsb, optimized);
            transcriptBacklogRunValue.setTs1(tsb);
            LOG.debug("process() fill1 between " + tsa + " and " + tsb + " selected " + n1 + " rows");
            updated = true;
        } else if (minEndTime < transcriptBacklogRunValue.getTs0()) {
            long tsb = transcriptBacklogRunValue.getTs0();
            long tsa = tsb - 2 * 3600L * 1000L;
            if (tsa < minEndTime) {
                tsa = minEndTime;
            }
            long n0 = fill1(n, tsa, tsb, optimized);
            transcriptBacklogRunValue.setTs0(tsa);
            LOG.debug("process() fill0 between " + tsa + " and " + tsb + " selected " + n0 + " rows");
            updated = true;
        } else if (transcriptBacklogRunValue.getTs2() < maxEndTime &&
                transcriptBacklogRunValue.getTs2() < ts - 2 * 60 * 60 * 1000
        ) {
            long tsa = transcriptBacklogRunValue.getTs2();
            long tsb = tsa + 60 * 60 * 1000;
            if (tsb > maxEndTime) {
                tsb = maxEndTime;
            }
            if (tsb > ts - 60 * 60 * 1000) {
                tsb = ts - 60 * 60 * 1000;
            }
            long n2 = fill1(n, tsa, tsb, optimized);
            transcriptBacklogRunValue.setTs2(tsb);
            LOG.debug("process() fill2 between " + tsa + " and " + tsb + " selected " + n2 + " rows");
            updated = true;
        }

        if (updated) {
            // The cursor record is saved only when a phase moved, so a restart resumes from the
            // last completed slice.
            transcriptExportCache.getTranscriptBacklogRunImpl().update(transcriptBacklogRunValue);
        }
        return updated;
    }

    /**
     * Rebuilds the remote file from the first task the export table computes for the session,
     * using the domain's current pattern and time zone. Setting queuedTs to now keeps the item
     * from being rebuilt again until the configuration changes once more.
     */
    protected TranscriptBacklogValue pattern(TranscriptBacklogValue v) throws FinderException, NamingException, SQLException, XMLConfig.XMLConfigException {
        v.setRemoteFile(transcriptExportCache.getMultiChannelTranscriptsExportTable().getFTTasks(
                        String.valueOf(v.getSessionGuid()),
                        true,
                        transcriptExportCache.getDomainFtpValue().getTranscriptPattern(),
                        transcriptExportCache.getDomainFtpValue().getTranscriptsTimeZone())
                .iterator().next().getRemoteFile().getPath());
        v.setQueuedTs(System.currentTimeMillis());
        return v;
    }

    /**
     * Items without a campaign use the domain entry under key 0; a campaign missing from the map
     * yields null, which cancel() treats as grounds to drop the item.
     */
    protected FTCredentials getCredentials(TranscriptBacklogValue v) {
        Long campaignId = v.getCampaignId();
        if (campaignId != null) {
            return credentialsPerCampaign.get(campaignId);
        }
        return credentialsPerCampaign.get(0L);
    }

    /**
     * Builds the comma-separated id list for the SQL IN clause from flags 69, 70 and 71, e.g. 69
     * and 71 set gives the chat id, a comma and the social id. It returns an empty string when no
     * flag is set, which fill() treats as nothing to scan.
     */
    protected String getMediaTypeIn(long flags2) {
        final StringBuilder mediaTypeIds = new StringBuilder();
        if (FlagsUtil.isSet2(flags2, 69)) {
            mediaTypeIds.append(MediaType.CHAT.getId());
        }
        if (FlagsUtil.isSet2(flags2, 70)) {
            if (mediaTypeIds.length() > 0) {
                mediaTypeIds.append(", ");
            }
            mediaTypeIds.append(MediaType.EMAIL.getId());
        }
        if (FlagsUtil.isSet2(flags2, 71)) {
            if (mediaTypeIds.length() > 0) {
                mediaTypeIds.append(", ");
            }
            mediaTypeIds.append(MediaType.SOCIAL.getId());
        }
        if (mediaTypeIds.length() == 0) {
            return "";
        }
        return mediaTypeIds.toString();
    }

    /**
     * Form used for time-window scans: two parameters for the end-time bounds and the given row
     * limit.
     */
    protected String getFillSQL(List<TranscriptFileNameItem> pattern, long campaignId, String mediaTypeIds, int limit, boolean optimized) throws FinderException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        return getFillSQL(pattern, campaignId, mediaTypeIds, limit, optimized, null);
    }

    /**
     * Form used to re-read one session: no media filter, LIMIT 1, and one parameter for the
     * session guid.
     */
    private String getFillSQL(List<TranscriptFileNameItem> pattern, long campaignId, String interactionId, boolean optimized) throws FinderException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        return getFillSQL(pattern, campaignId, null, 1, optimized, interactionId);
    }

    /**
     * The returned SQL has fixed columns (guid, campaign, json path, alternative remote path,
     * media type) plus one column per pattern variable the data source knows. It also has lookup
     * joins, joins to the export table and the backlog table, and a WHERE clause whose
     * placeholders depend on interactionId. The campaign id and media type ids are written into
     * the text, not bound, so the caller binds only the guid or the two bounds.
     */
    private String getFillSQL(List<TranscriptFileNameItem> pattern, long campaignId, String mediaTypeIds, int limit, boolean optimized, String interactionId) throws FinderException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        MultiChannelTranscriptsExportTableImpl table = transcriptExportCache.getMultiChannelTranscriptsExportTable();
        final long accountId = transcriptExportCache.getAccountId();
        final long domainId = fileTransferManager.getDomainId();
        final long partitionId = transcriptExportCache.getTenantId();

        final String timeZoneId = transcriptExportCache.getTranscriptsTimeZone().getID();

        String tableName = table.getTableName();
        StringBuilder sql = new StringBuilder();
        final ArrayList<String> joinTables = new ArrayList<>();
        final TranscriptDataSource transcriptDataSource = new TranscriptDataSource(accountId, domainId, partitionId);

        // json_file groups sessions by their UTC start hour. remote_file_as_sid formats the start
        // date in the configured time zone and falls back to the unconverted time when convert_tz
        // yields NULL.
        sql.append(
                "SELECT t.session_guid " +
                        ",   t.campaign_fk," +
                        "   concat( " +
                        "   'user/text/transcript/D', " + domainId + " , " +
                        "   '/', lower(sm.name)," +
                        "'/', " +
                        "    date_format(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', 'UTC'), '%Y-%m-%d-%H')," +
                        "    '/', t.session_guid," +
                        "'.json'" +
                        "  ) as json_file, " +
                        " concat('transcripts/', " +
                        "    sm.name, " +
                        "    '/', campaign.name, " +
                        "    '/', date_format(ifnull(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', '" +
                        timeZoneId + "'), from_unixtime(t.session_start_time div 1000)), '%c_%e_%Y'), " +
                        "    '/', t.session_guid,'.html'   ) as remote_file_as_sid," +
                        "   t.media_type_fk ");

        // columns for the variables used in the file name pattern
        HashMap<String, TranscriptFieldDefImpl> items = new HashMap<>();
        // Indexes the data source fields by name so pattern variables can be matched to their
        // column definitions.
        for (TranscriptFieldDefImpl transcriptFieldDefImpl : transcriptDataSource.getAllFields()) {
            items.put(transcriptFieldDefImpl.getName(), transcriptFieldDefImpl);
        }
        for (TranscriptFileNameItem i : pattern) {
            // Variables the data source does not know add no column; getRemoteFile later finds no
            // column for them and leaves them out of the path.
            if (i.getType().equals(TranscriptFileNameItem.Type.Variable) && items.containsKey(i.getValue())) {
                TranscriptFieldDefImpl transcriptFieldDefImpl = items.get(i.getValue());
                String dbfWithLookup;
                if (transcriptFieldDefImpl.getLookupTable() == null) {
                    dbfWithLookup = transcriptFieldDefImpl.getDBField();
                } else {
                    // A lookup value that already contains the table alias is used as written;
                    // otherwise it is qualified with the alias.
                    if (transcriptFieldDefImpl.getLookupValue().contains(
                            transcriptFieldDefImpl.getLookupTableAlias() + '.')) {
                        dbfWithLookup = transcriptFieldDefImpl.getLookupValue();
                    } else {
                        dbfWithLookup = transcriptFieldDefImpl.getLookupTableAlias() + "." +
                                transcriptFieldDefImpl.getLookupValue();
                    }
                }
                // Date-typed fields are wrapped in an expression for the configured time zone;
                // other types pass through as the helper decides.
                dbfWithLookup = TranscriptFieldDefImpl.getDateFieldSQLExpressionStatic(
                        timeZoneId,
                        dbfWithLookup,
                        transcriptFieldDefImpl.getType(),
                        true);
                sql.append(" ,\n  ").append(dbfWithLookup).append(" as ").append(transcriptFieldDefImpl.getName());
                String lookupTable = transcriptFieldDefImpl.getLookupTable();

                // cdr_media_type and pd_campaign are joined unconditionally below as sm and
                // campaign, so they are skipped here. Identical join strings are added only once
                // when several variables share a lookup table.
                if (lookupTable != null && !"cdr_media_type".equals(lookupTable) && !"pd_campaign".equals(lookupTable)) {
                    String join = "\n  LEFT JOIN " + transcriptFieldDefImpl.getLookupTableSQL() + " ON " +
                            transcriptFieldDefImpl.getDBField() + " = " +
                            transcriptFieldDefImpl.getLookupTableAlias() + "." + transcriptFieldDefImpl.getLookupKey();

                    if (!joinTables.contains(join)) {
                        joinTables.add(join);
                    }
                }
            }
        }

        sql.append("\n FROM ").append(transcriptDataSource.getMainTableSQL());
        sql.append("\n  LEFT JOIN cdr_media_type sm ON sm.id=t.media_type_fk ");
        sql.append("\n  LEFT JOIN pd_campaign campaign ON t.campaign_fk = campaign.id ");
        for (String j : joinTables) sql.append(j);
        // Alias e is the export table and multi_channel_backlog the backlog table; the window
        // query keeps only sessions with no row in either.
        sql.append("\n  LEFT JOIN ").append(tableName).append(" e ON t.session_guid=e.session_guid ");
        sql.append("\n  LEFT JOIN ").append("multi_channel_backlog").append(" multi_channel_backlog ON t.session_guid=multi_channel_backlog.session_guid ");

        if (interactionId != null) {
            sql.append("\n WHERE t.session_guid=?");
        } else {
            // only sessions neither exported nor already in the backlog
            sql.append("\n  WHERE t.session_end_time BETWEEN ? AND ? AND e.id IS NULL AND multi_channel_backlog.id IS NULL");
        }

        // With optimized flags one query covers every campaign; otherwise campaign 0 also matches
        // sessions with a NULL campaign.
        if (!optimized) {
            if (campaignId == 0) {
                sql.append(" AND (t.campaign_fk=0 OR t.campaign_fk IS NULL)");
            } else {
                sql.append(" AND t.campaign_fk=").append(campaignId);
            }
        }
        if (mediaTypeIds != null) {
            sql.append("    AND t.media_type_fk IN (" + mediaTypeIds + ")");
        }
        sql.append(" LIMIT ").append(limit);

        LOG.debug("getFillSQL = " + sql.toString());
        return sql.toString();
    }


    /**
     * Unboxes a nullable Integer, returning fallback when it is null.
     */
    private int ifnull(Integer value, int fallback) {
        if (value != null) {
            return value;
        } else {
            return fallback;
        }
    }

    private long ifnull(Long value, long fallback) {
        if (value != null) {
            return value.intValue();
        } else {
            return fallback;
        }
    }

    /**
     * Tests flag 72 on an item's flags; such items keep their remote path when the configuration
     * changes.
     */
    protected boolean isSid(final long flags2) {
        return FlagsUtil.isSet2(flags2, 72);
    }

    /**
     * Builds the credentials map with the default under key 0. A campaign with its own credentials
     * gets them only if they are non-empty and have an id, with no fallback; only a campaign whose
     * credentials are null falls back to the default. refreshPdCampaignMtime applies a different
     * fallback rule.
     */
    protected HashMap<Long, FTCredentials> credentialsPerCampaign() throws FinderException {
        HashMap<Long, FTCredentials> result = new HashMap<Long, FTCredentials>();
        FTCredentials defaultCredentials = transcriptExportCache.getTranscriptCredentials();
        if (FTUtil.isCredentialNonEmpty(defaultCredentials) && defaultCredentials.getId() != null) {
            result.put(0L, defaultCredentials);
        } else {
            defaultCredentials = null;
        }
        Long partitionId = transcriptExportCache.getTenantId();
        Long domainId = fileTransferManager.getDomainId();
        FTCredentials campaignCredentials = null;
        for (PDCampaignLocal pdCampaignLocal : CustomerLocalHomes.getPDCampaignHome(partitionId).findByDomainId(domainId)) {
            campaignCredentials = pdCampaignLocal.getTranscriptsCredentials();
            if (campaignCredentials != null) {
                if (FTUtil.isCredentialNonEmpty(campaignCredentials) && campaignCredentials.getId() != null) {
                    result.put(pdCampaignLocal.getId(), campaignCredentials);
                }
            } else if (defaultCredentials != null) {
                result.put(pdCampaignLocal.getId(), defaultCredentials);
            }
        }
        return result;
    }

    /**
     * Calls fill repeatedly per flags entry and adds each batch to the backlog until a query
     * returns no rows, and returns the total added; a window with ts0 >= ts1 adds nothing. When
     * optimized, only the first map entry is used, which is enough because the query then ignores
     * campaigns and all entries share flags 69–71.
     */
    protected long fill1(int n, long ts0, long ts1, boolean optimized) throws FinderException, NamingException, SQLException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        if (ts0 >= ts1) {
            return 0;
        }

        long result = 0;
        TranscriptBacklogValue[] batch = new TranscriptBacklogValue[n];
        for (Map.Entry<Long, Long> e : flags2PerCampaign.entrySet()) {
            int m;
            while ((m = fill(batch, e.getKey(), e.getValue(), optimized, ts0, ts1)) > 0) {
                for (int i = 0; i < m; i++) {
                    backlog.add(batch[i]);
                }
                result += m;
            }
            if (optimized) {
                break;
            }
        }
        return result;
    }

    /**
     * Reads at most batch.length matching sessions into batch and returns how many it read. Only
     * slots 0..count-1 are valid; later slots may hold values from an earlier call.
     */
    protected int fill(TranscriptBacklogValue[] batch, long campaignId, long flags2, boolean optimized, long ts0, long ts1) throws FinderException, NamingException, SQLException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        if (ts0 >= ts1) {
            return 0;
        }

        String mediaTypeIds = getMediaTypeIn(flags2);
        if (mediaTypeIds == null || mediaTypeIds.isEmpty()) {
            return 0;
        }

        List<TranscriptFileNameItem> pattern = transcriptExportCache.getTranscriptPattern();
        int i = 0;

        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(getFillSQL(pattern, campaignId, mediaTypeIds, batch.length, optimized))) {
                st.setLong(1, ts0);
                st.setLong(2, ts1);
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next() && i < batch.length) {
                        TranscriptBacklogValue v = buildBacklogValue(pattern, rs);
                        batch[i] = v;
                        i++;
                    }
                }
            }
        }

        return i;
    }

    /**
     * Fills a new backlog value from the current row. Credentials id and flag 72 come from the
     * campaign entry or key 0, and queued and remote-file times are set to now. nextAttemptTs is
     * one millisecond in the past so the item is already due.
     */
    private TranscriptBacklogValue buildBacklogValue(List<TranscriptFileNameItem> pattern, ResultSet rs) throws SQLException {
        final HashMap<Long, Long> campaignFlags2 = flags2PerCampaign;
        final HashMap<Long, FTCredentials> credentialsMap = credentialsPerCampaign;
        final long ts = System.currentTimeMillis();
        FTCredentials credentials = null;
        TranscriptBacklogValue v = new TranscriptBacklogValue();
        v.setSessionGuid(rs.getString("session_guid"));
        // getLong returns 0 for SQL NULL, so wasNull is needed to tell a missing campaign from
        // campaign 0.
        Long campaignId = rs.getLong("campaign_fk");
        if (rs.wasNull()) {
            campaignId = null;
        }
        v.setCampaignId(campaignId);
        credentials = credentialsMap.get(ifnull(campaignId, 0));
        if (credentials != null) {
            v.setFileTransferCredentialsId(ifnull(credentials.getId(), 0));
        }
        long vflags2 = 0;
        Long cflags2 = campaignFlags2.get(ifnull(campaignId, 0));
        if (cflags2 != null) {
            vflags2 = FlagsUtil.setFlags2(vflags2, FlagsUtil.isSet2(cflags2, 72), new int[]{72});
        }
        v.setFlags(vflags2);
        v.setMediaTypeId(rs.getInt("media_type_fk"));
        v.setJsonFile(rs.getString("json_file"));
        v.setRemoteFile(getRemoteFile(pattern, rs));
        v.setRemoteFileAsSID(rs.getString("remote_file_as_sid"));
        v.setRemoteFileTs(ts);
        v.setNextAttemptTs(ts - 1);
        v.setQueuedTs(ts);
        return v;
    }

    /**
     * Concatenates the pattern: constants as written, variables from the column with the same
     * name, and delimiters as "/". For example, a constant "chat", a delimiter and the variable
     * session_guid give "chat/" plus the guid before the file name translation. A variable with no
     * column is logged and skipped.
     */
    private String getRemoteFile(List<TranscriptFileNameItem> transcriptPattern, ResultSet rs) {
        StringBuilder remoteFileStrBld = new StringBuilder();
        for (TranscriptFileNameItem i : transcriptPattern) {
            switch (i.getType()) {
                case Constant:
                    remoteFileStrBld.append(i.getValue());
                    break;
                case Variable:
                    try {
                        int columnIndex = rs.findColumn(i.getValue());
                        if (columnIndex > 0) {
                            remoteFileStrBld.append(rs.getString(columnIndex));
                        }

                    } catch (SQLException ecol) {
                        LOG.debug("getFTTasks() column " + i.getValue() + " not found");
                    }
                    break;
                case DirectoryDelimiter:
                    remoteFileStrBld.append("/");
                    break;
            }
        }
        return FileNameFormat.translateRemoteFilename(remoteFileStrBld.toString());
    }

    /**
     * Opens a new customer connection on each call; every caller here closes it through
     * try-with-resources.
     */
    protected Connection getConnection() throws FinderException, NamingException, SQLException {
        return DBCon.getCustomerConnection(transcriptExportCache.getDBInfo());
    }

    /**
     * Copies the transfer timestamps and error data into an export-table row with status 2.
     */
    private MultiChannelExportValue getMultiChannelExportValue(TranscriptBacklogValue v) {
        MultiChannelExportValue m = new MultiChannelExportValue();
        m.setSessionGuid(v.getSessionGuid());
        m.setCampaignId(v.getCampaignId());
        m.setStatus(2);
        m.setQueuedTs(v.getQueuedTs());
        m.setTransferStartedTs(v.getTransferStartedTs());
        m.setLastErrorTs(v.getLastErrorTs());
        m.setErrorCount(v.getErrorCount());
        m.setFinishedTs(v.getTransferFinishedTs());
        m.setMediaTypeId(v.getMediaTypeId());
        return m;
    }

    /**
     * Collects the result of every run slot first. A nextAttemptTs of Long.MAX_VALUE marks a
     * finished transfer, which is recorded in the export table and removed from the backlog; any
     * other result is written back for a retry. It then returns null when no slot is empty or
     * idle, and otherwise the next backlog item outside the limited destinations.
     */
    protected TranscriptBacklogValue poll(TranscriptExportRun[] runs, int n) throws SQLException, NamingException {

        TranscriptBacklogValue v = null;

        for (int i = 0; i < runs.length; i++) {
            if (runs[i] != null && (v = runs[i].join()) != null) {
                if (v.getNextAttemptTs() == Long.MAX_VALUE) {
                    table.add(getMultiChannelExportValue(v));
                    backlog.delete(v);
                    LOG.info("[" + i + "] FINISHED " + v.getJsonFile() + " \"" + v.getRemoteUrl() + v.getRemoteFile() + "\" " +
                            (v.getTransferFinishedTs() - v.getTransferStartedTs()) + " ms " + v.getRemoteSize() + " byte(s)");
                } else {
                    LOG.debug("[" + i + "] RETRY " + v);
                    backlog.update(v);
                }
            }
            if (runs[i] != null) {
                LOG.debug("poll() " + i + ": " + runs[i]);
            }
        }
        if (!refreshFTCredentialsContainers(runs)) {
            // no idle run and no free slot
            return null;
        }
        ArrayList<Long> limitedDestinationIds = getLimitedDestinationIds(n);
        if (!limitedDestinationIds.isEmpty()) {
            LOG.debug("poll() limitedDestinationIds=" + limitedDestinationIds);
        }
        return backlog.poll(limitedDestinationIds);
    }

    /**
     * A destination is limited only when it has no idle run and it had an error in the last 31
     * seconds, has at least n runs, or has too many connecting. A destination with all counters 0
     * passes the count tests (0 >= n is false for n >= 1, and 0 > 0 is false), so only a recent
     * error limits it.
     */
    protected ArrayList<Long> getLimitedDestinationIds(int n) {

        ArrayList<Long> limitedDestinationIds = new ArrayList<Long>(credentialsContainers.size());
        long ts = System.currentTimeMillis();
        for (FTCredentialsContainer dc : credentialsContainers.values()) {
            if (dc.getIdle() <= 0 && (
                    hasError(dc, ts) || isConnectionLimited(dc, n) || isConnectingLimited(dc, n)
            )) {
                limitedDestinationIds.add(dc.getCredentialsId());
            }
        }
        return limitedDestinationIds;
    }

    private int getMaxConnections(FTCredentialsContainer dc, int n) {
        if (dc == null) {
            return 0;
        }
        return n;
    }

    /**
     * A missing container counts as limited; otherwise the total over all states is compared with
     * n.
     */
    protected boolean isConnectionLimited(FTCredentialsContainer dc, int n) {
        if (dc == null) {
            return true;
        }
        return dc.total() >= getMaxConnections(dc, n);
    }

    protected boolean isConnectingLimited(FTCredentialsContainer dc, int n) {
        if (dc == null) {
            return true;
        }
        // Integer division, e.g. 25 active, 0 idle and 3 connecting gives 3 > 2, so it is limited;
        // with fewer than 10 active plus idle, a single connecting run already limits it.
        return dc.getConnecting() > (dc.getActive() + dc.getIdle()) / 10;
    }

    /**
     * Recounts each destination's runs by state: 0 connecting, 1 active, 2 idle, 3 closing. State
     * 4 frees the slot and keeps the newest error time and message on the container. The result is
     * true if a slot was already empty or a run is idle; a slot freed in this pass counts as empty
     * only on the next call.
     */
    private boolean refreshFTCredentialsContainers(TranscriptExportRun[] runs) {

        for (FTCredentialsContainer dc : credentialsContainers.values()) {
            dc.reset();

        }
        boolean result = false;

        for (int i = 0; i < runs.length; i++) {
            if (runs[i] != null) {
                int state = runs[i].getState();
                Long credentialsId = runs[i].getFTCredentialsId();
                FTCredentialsContainer dc = credentialsContainers.get(credentialsId);
                if (dc == null) {
                    dc = new FTCredentialsContainer(credentialsId);
                    credentialsContainers.put(credentialsId, dc);
                }
                if (state == 0) {
                    dc.incrementConnecting();
                } else if (state == 1) {
                    dc.incrementActive();
                } else if (state == 2) {
                    dc.incrementIdle();
                    result = true;
                } else if (state == 3) {
                    dc.incrementClosing();
                } else if (state == 4) {
                    long errorTs = runs[i].getErrorTs();
                    if (errorTs > 0 && dc.getErrorTs() < errorTs) {
                        dc.setErrorTs(errorTs);
                        dc.setErrorMessage(runs[i].getErrorMessage());
                    }
                    runs[i] = null;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true (drop the item) when its campaign has no flags entry, when it is chat, email or
     * social and the matching flag 69, 70 or 71 is off, or when credentials are null or empty.
     * Otherwise it copies the campaign's flag 72 onto the item. A media type outside those three
     * passes the media check.
     */
    protected boolean cancel(FTCredentials credentials, TranscriptBacklogValue v) {
        Long flags2 = flags2PerCampaign.get(v.getCampaignId() != null ? v.getCampaignId() : 0L);
        if (flags2 == null) {
            return true;
        } else {
            int mediaTypeId = ifnull(v.getMediaTypeId(), 0);
            if (MediaType.CHAT.getId() == mediaTypeId && !FlagsUtil.isSet2(flags2, 69)) {
                return true;
            } else if (MediaType.EMAIL.getId() == mediaTypeId && !FlagsUtil.isSet2(flags2, 70)) {
                return true;
            } else if (MediaType.SOCIAL.getId() == mediaTypeId && !FlagsUtil.isSet2(flags2, 71)) {
                return true;
            }
            v.setFlags(FlagsUtil.setFlags2(v.getFlags(), FlagsUtil.isSet2(flags2, 72), new int[]{72}));
        }
        return credentials == null || !FTUtil.isCredentialNonEmpty(credentials);
    }

    /**
     * An item already recorded in a slot is skipped. Otherwise the first existing run whose ack
     * accepts it takes it, and if none does, a new run starts in the first empty slot. With no
     * empty slot the item stays in the backlog for a later pass.
     */
    protected boolean export(FTCredentials credentials, TranscriptBacklogValue v, int n, TranscriptExportRun[] runs, TranscriptBacklogValue[] inProgress) throws FinderException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        LOG.debug("export() entering => " + v);
        for (int i = 0; i < n; i++) {
            if (inProgress[i] != null && inProgress[i].getId() == v.getId()) {
                LOG.debug("export() already is being processed [" + i + "] => " + v.getId());
                return false;
            }
        }
        v.setFileTransferCredentialsId(credentials.getId());
        int freeSlot = -1;
        for (int i = 0; i < n; i++) {
            if (runs[i] != null && runs[i].ack(v)) {
                LOG.debug("export() reusing [" + i + "] => " + v.getId());
                inProgress[i] = v;
                return false;
            }
            if (runs[i] == null && freeSlot == -1) {
                freeSlot = i;
            }
        }

        if (freeSlot == -1) {
            LOG.debug("export() can't start new connection, no slots available => " + v.getId());
            return false;
        }

        runs[freeSlot] = new TranscriptExportRun(fileTransferManager, this, credentials, transcriptExportCache.getTranscriptsTimeZone(), v, freeSlot);
        inProgress[freeSlot] = v;
        executor.submit(runs[freeSlot]);
        LOG.debug("export() start new [" + freeSlot + "] => " + v.getId());
        return false;
    }

    /**
     * Errors stay in effect for 31 seconds, e.g. an error at t gives true until t + 31000; an
     * error time of 0 is far in the past.
     */
    protected boolean hasError(FTCredentialsContainer dc, long ts) {
        return dc.getErrorTs() + 31 * 1000 > ts;
    }

    /**
     * Wakes process() from its wait so it reacts to a run's progress at once instead of after the
     * full delay.
     */
    public void onConnect(TranscriptExportRun r, TranscriptBacklogValue v) {
        synchronized (this) {
            change = true;
            this.notify();
        }
    }

    /**
     * Same wake-up as onConnect.
     */
    public void onFlush(TranscriptExportRun r, TranscriptBacklogValue v) {
        synchronized (this) {
            change = true;
            this.notify();
        }
    }

    /**
     * Starts a new cursor record with all three cursors at now. Because maxEndTime is kept 10 s
     * behind now, the first scans run the backward phase from now toward the oldest session. It
     * also deletes export-table rows with status 3 so those sessions are no longer excluded by the
     * fill query.
     */
    protected TranscriptBacklogRunValue initTranscriptBacklogRunValue(long ts) throws FinderException, SQLException, NamingException {
        TranscriptBacklogRunValue transcriptBacklogRunValue;
        transcriptBacklogRunValue = new TranscriptBacklogRunValue();
        transcriptBacklogRunValue.setId(0L);
        transcriptBacklogRunValue.setMtime(ts);
        transcriptBacklogRunValue.setTs0(ts);
        transcriptBacklogRunValue.setTs1(ts);
        transcriptBacklogRunValue.setTs2(ts);
        transcriptExportCache.getTranscriptBacklogRunImpl().insert(transcriptBacklogRunValue);

        int i = 0;
        // remove failed export rows
        String table1 = "account_" + transcriptExportCache.getAccountId() + "_" +
                "multi_channel_transcripts_export";

        try (Connection conn = DBCon.getCustomerConnection(transcriptExportCache.getDBInfo())) {
            try (PreparedStatement st = conn.prepareStatement("DELETE FROM `" + table1 + "` WHERE status = 3")) {
                st.executeUpdate();
            }
        }

        if (i > 0) {
            LOG.info("Deleted " + i + " rows from " + table1 + " where status = 3");
        }
        return transcriptBacklogRunValue;
    }

    /**
     * Rebuilds the domain and campaign flags and credentials from the settings and campaign
     * records, and replaces the shared maps and the enabled flag. Export counts as enabled when
     * the default credentials are usable and a domain media flag is set, or when some campaign has
     * credentials with an id and a media flag. If the newest configuration or campaign time is
     * later than the cursor record's, a fresh record starting at the poll time is inserted, so
     * sessions are scanned again from there.
     */
    protected TranscriptBacklogRunValue refreshPdCampaignMtime(TranscriptBacklogRunValue transcriptBacklogRunValue, final long transcriptBacklogRunPollTs) throws FinderException, NamingException, SQLException, XMLConfig.XMLConfigException {

        boolean enabled1 = false;
        Long partitionId = transcriptExportCache.getTenantId();
        Long domainId = fileTransferManager.getDomainId();
        final DomainSettingsLocal domainSettingsLocal =
                DomainSettingsUtil.getLocalHome(partitionId).findByDomainId(domainId);

        DomainFtpValue domainFtpValue = new DomainFtpValue();
        TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(domainSettingsLocal.getSettings());
        xmlConfig.fillDomainFtpValue(domainFtpValue);

        long mtime = domainFtpValue.getTranscriptMtime();
        transcriptsExportConfigMtime = mtime;
        long dFlags2 = 0L;
        dFlags2 = FlagsUtil.setFlags2(dFlags2, domainFtpValue.isExportChatTranscripts(), new int[]{69});
        dFlags2 = FlagsUtil.setFlags2(dFlags2, domainFtpValue.isExportEmailTranscripts(), new int[]{70});
        dFlags2 = FlagsUtil.setFlags2(dFlags2, domainFtpValue.isExportSocialTranscripts(), new int[]{71});
        HashMap<Long, Long> newFlags2PerCampaign = new HashMap<Long, Long>();
        newFlags2PerCampaign.put(0L, dFlags2);

        HashMap<Long, FTCredentials> newCredentialsPerCampaign = new HashMap<Long, FTCredentials>();
        FTCredentials defaultCredentials = transcriptExportCache.getTranscriptCredentials();
        if (FTUtil.isCredentialNonEmpty(defaultCredentials) && defaultCredentials.getId() != null) {
            newCredentialsPerCampaign.put(0L, defaultCredentials);
        } else {
            defaultCredentials = null;
        }
        enabled1 = (defaultCredentials != null && dFlags2 > 0);

        FTCredentials campaignCredentials = null;
        for (PDCampaignLocal pdCampaignLocal : CustomerLocalHomes.getPDCampaignHome(partitionId).findByDomainId(domainId)) {
            mtime = Math.max(pdCampaignLocal.getMtime(), mtime);
            long flags2 = pdCampaignLocal.getFlags2();

            long fflags2 = 0L;
            // With campaign flag 68 set, the campaign's own flags 69–71 apply; otherwise it
            // inherits the domain's flags.
            if (FlagsUtil.isSet2(flags2, 68)) {
                fflags2 = FlagsUtil.setFlags2(fflags2, FlagsUtil.isSet2(flags2, 69),
                        new int[]{69});
                fflags2 = FlagsUtil.setFlags2(fflags2, FlagsUtil.isSet2(flags2, 70),
                        new int[]{70});
                fflags2 = FlagsUtil.setFlags2(fflags2, FlagsUtil.isSet2(flags2, 71),
                        new int[]{71});
            } else {
                fflags2 = dFlags2;
            }
            // Flag 72 always comes from the campaign itself, even when the media flags are
            // inherited.
            fflags2 = FlagsUtil.setFlags2(fflags2, FlagsUtil.isSet2(flags2, 72),
                    new int[]{72});
            newFlags2PerCampaign.put(pdCampaignLocal.getId(), fflags2);

            campaignCredentials = pdCampaignLocal.getTranscriptsCredentials();
            // Empty campaign credentials fall back to the default, which may itself be null.
            if (!FTUtil.isCredentialNonEmpty(campaignCredentials)) {
                campaignCredentials = defaultCredentials;
            }

            if (campaignCredentials != null && campaignCredentials.getId() != null) {
                newCredentialsPerCampaign.put(pdCampaignLocal.getId(), campaignCredentials);
                enabled1 = enabled1 ||
                        FlagsUtil.isSet2(fflags2, 69) ||
                        FlagsUtil.isSet2(fflags2, 70) ||
                        FlagsUtil.isSet2(fflags2, 71);
            }
        }

        // The maps are swapped in whole after the loop finishes, so the dispatch code never sees
        // them half built.
        flags2PerCampaign = newFlags2PerCampaign;
        credentialsPerCampaign = newCredentialsPerCampaign;
        enabled = enabled1;

        if (enabled1 && mtime > transcriptBacklogRunValue.getMtime()) {
            transcriptBacklogRunValue = new TranscriptBacklogRunValue();
            transcriptBacklogRunValue.setId(0L);
            transcriptBacklogRunValue.setMtime(transcriptBacklogRunPollTs);
            transcriptBacklogRunValue.setTs0(transcriptBacklogRunPollTs);
            transcriptBacklogRunValue.setTs1(transcriptBacklogRunPollTs);
            transcriptBacklogRunValue.setTs2(transcriptBacklogRunPollTs);
            transcriptExportCache.getTranscriptBacklogRunImpl().insert(transcriptBacklogRunValue);
        }
        return transcriptBacklogRunValue;
    }

}
