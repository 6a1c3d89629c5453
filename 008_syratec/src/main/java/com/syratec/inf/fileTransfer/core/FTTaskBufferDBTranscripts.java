/*
 * Turns transcript export rows from a customer database into file-transfer tasks and records each
 * transfer's outcome back in the same table. update() and afterTranscriptSubmitted() pick row ids,
 * drop ids already registered in the buffer, and have the export table build one task per row.
 * fetchSocialItemsData() then makes each task's source into an uploadable HTML or zip file: from
 * the local file, from a streaming converter, or, if the file is absent and allowed, from the SCC
 * database. Once a transfer finishes, updateTask() writes status, error count and timestamps, and
 * deletes any temporary file. Export flags and the domain record are reloaded by refresh() on
 * construction and on each update.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.TranscriptFileNameItem;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.impl.MultiChannelTranscriptsExportTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.database.FTCampaign;
import com.syratec.inf.fileTransfer.database.FTDomain;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.LocalFileImpl;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.scc.transcript.SccMediaConverterFactory;
import com.syratec.scc.transcript.TranscriptHtmlData;
import com.syratec.scc.transcript.TranscriptZip;
import com.syratec.service.VccServiceUtils;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.apache.commons.lang.StringEscapeUtils;
import org.jboss.logging.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One buffer instance serves either a whole domain or a single campaign, depending on the group
 * type of its buffer id. It reports a task count to the base class and adds concrete tasks through
 * addDBTaskToBuffer.
 */
public class FTTaskBufferDBTranscripts extends FTTaskBufferDB implements FTTaskBuffer, FTTaskListener {
    private static Logger LOG = Logger
            .getLogger(FTTaskBufferDBTranscripts.class);

    /**
     * Pattern for the SimpleDateFormat in addToBuffer, used for chat and email timestamps and
     * carrying the domain's transcript time zone when one is set.
     */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String BUFFER_REFRESH_PERIOD_MS_PROPERTY = "com.syratec.inf.fileTransfer.core.FTTaskBufferDBTranscripts.bufferRefreshPeriodMs";
    /**
     * Defaults to 5 * 60 * 1000 = 300000 ms when the system property is not set; update() adds up
     * to 10% random jitter on top.
     */
    private static final long BUFFER_REFRESH_PERIOD_MS = PropUtil.getSystemPropertyLong(BUFFER_REFRESH_PERIOD_MS_PROPERTY, 5 * 60 * 1000L);
    public static final String MAX_ERRORS_PROPERTY = "com.syratec.inf.fileTransfer.core.FTTaskBufferDBTranscripts.maxErrors";
    /**
     * Read as an int (default 2400) and inlined into the status update SQL; once a row's
     * error_count exceeds it, the row's status is overwritten.
     */
    private static final long MAX_ERRORS = PropUtil.getSystemPropertyInt(MAX_ERRORS_PROPERTY,2400);
    public static final String DISABLE_SCCDB_ACCESS_PROPERTY = "com.syratec.inf.fileTransfer.core.FTTaskBufferDBTranscripts.disableSCCDBAccess";
    /**
     * Defaults to true, so unless the property is set to false a missing local transcript file
     * goes straight to the error list without an SCC database lookup.
     */
    public static final boolean DISABLE_SCCDB_ACCESS = PropUtil.getSystemPropertyBoolean(DISABLE_SCCDB_ACCESS_PROPERTY, true);

    private final long accountId;
    private final long domainId;
    private final long campaignId;
    /**
     * Export switches taken from the domain FTP settings, replaced by the campaign's own values
     * when that campaign exports per campaign; they filter which ids afterTranscriptSubmitted asks
     * for.
     */
    private boolean isExportChatTranscripts = false;
    private boolean isExportEmailTranscripts = false;
    private boolean isExportSocialTranscripts = false;
    /**
     * Only a matching campaign ever sets this, so a domain-level buffer leaves it false; it is
     * passed to getFTTasks when the tasks are built.
     */
    private boolean isExportTranscriptsAsSID = false;
    private FTDomain ftDomain;
    private MultiChannelTranscriptsExportTableImpl transcriptsExportTable;
    /**
     * Static and shared by every instance; filled lazily by the first refresh() and used as the
     * fallback and scratch directory for generated HTML and zip files.
     */
    protected static volatile String vccTempDir = null;
    /**
     * Once set by a NamingException it stays true for the life of the class, so no instance tries
     * the SCC database again.
     */
    private static volatile boolean sccDsNamingException = false;
    /**
     * Line break appended after every HTML line that parseChat and parseEmail produce.
     */
    private static String br = "<br>\r\n";

    /**
     * Thrown when a transcript source is missing or can not be parsed; fetchSocialItemsData treats
     * it as a cue to try the SCC database instead.
     */
    static class JSONLoadException extends Exception {
        private static final long serialVersionUID = 1L;

        JSONLoadException(String message) {
            super(message);
        }

        JSONLoadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Thrown when the rendered HTML can not be written either next to the source file or in the
     * temp directory; such tasks are marked as errors.
     */
    static class HTMLWriteException extends Exception {
        private static final long serialVersionUID = 1L;

        HTMLWriteException(String message) {
            super(message);
        }

        HTMLWriteException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The null checks run after the super call, so the base constructor has already received
     * custInfo. A CAMPAIGN buffer id must carry a Long id, which is unboxed into campaignId.
     */
    public FTTaskBufferDBTranscripts(final FTAssistant assistant, FTTaskBufferId bufferId, AtomicReference<CustomerInfo> custInfo, long accountId) {
        super(assistant, bufferId, custInfo);
        if (custInfo == null) {
            throw new IllegalArgumentException("custInfo can not be null");
        }
        if (custInfo.get() == null) {
            throw new IllegalArgumentException("custInfo.get() can not be null");
        }
        this.accountId = accountId;
        this.domainId = custInfo.get().getDomainId();

        // Zero stands for no campaign: refresh() skips the campaign loop and the export-table
        // queries receive 0.
        if (bufferId.getGroupType() == FTTaskBufferId.GroupType.DOMAIN) {
            this.campaignId = 0;
        } else if (bufferId.getGroupType() == FTTaskBufferId.GroupType.CAMPAIGN) {
            Long tmpCampaignId = (Long) bufferId.getId();
            this.campaignId = tmpCampaignId;
        } else {
            throw new IllegalArgumentException("unknown group type: " + bufferId);
        }
        // Loads the export flags at once, so that they are in place before the first update() or
        // afterTranscriptSubmitted().
        refresh();
    }

    /**
     * Reloads the domain each time it is called, so settings changed in the database apply on the
     * next update. On a DatabaseException only a log entry is written and the flags keep their
     * earlier values.
     */
    private void refresh() {
        try {
            // The check and the assignment are not atomic, but every caller would store the same
            // directory path.
            if (vccTempDir == null) {
                vccTempDir = FileUtils.getVccTempDir().toString();
            }

            ftDomain = dbAssistant.getDomainById(domainId);

            DomainFtpValue domainFtpValue = ftDomain.getDomainFtpValue();
            isExportChatTranscripts = domainFtpValue.isExportChatTranscripts();
            isExportEmailTranscripts = domainFtpValue.isExportEmailTranscripts();
            isExportSocialTranscripts = domainFtpValue.isExportSocialTranscripts();

            if (campaignId > 0) {
                // campaign-level settings override the domain ones when enabled per campaign
                for (FTCampaign ftCampaign : ftDomain.getCampaigns()) {
                    if (ftCampaign.id == campaignId) {
                        if (ftCampaign.isExportTranscriptsPerCampaign()) {
                            isExportChatTranscripts = ftCampaign.isExportChatTranscripts();
                            isExportEmailTranscripts = ftCampaign.isExportEmailTranscripts();
                            isExportSocialTranscripts = ftCampaign.isExportSocialTranscripts();
                        }
                        // Set whether or not per-campaign export is enabled, so a campaign buffer
                        // always takes this flag from its campaign.
                        isExportTranscriptsAsSID = ftCampaign.isExportTranscriptsAsSID();
                        // Stops at the first campaign whose id matches; if none matches, the
                        // domain flags stay and isExportTranscriptsAsSID keeps its previous value.
                        return;
                    }
                }
            }
        } catch (DatabaseException e) {
            // toString() takes the buffer lock, so this log line briefly locks the buffer too.
            LOG.error("DatabaseException in FTTaskBufferDBTranscripts constructor, this=" + toString(), e);
        }
    }

    /**
     * Called per interaction: asks the export table for ids of rows still waiting for upload under
     * the current export flags, and returns how many tasks addToBuffer really added, which can be
     * fewer than the ids returned.
     */
    public int afterTranscriptSubmitted(String interactionId)
            throws NamingException, SQLException {
        log.debugf("afterTranscriptSubmitted(%s)", interactionId);

        MultiChannelTranscriptsExportTableImpl exportTable = getMultiChannelTranscriptsExportTable();
        return addToBuffer(exportTable,
                exportTable.getIdsWaitingForUpload(campaignId, isExportChatTranscripts, isExportEmailTranscripts, isExportSocialTranscripts, interactionId));
    }

    /**
     * Compares item by item: the same size, an equal type at each index and values that are both
     * null or equal. A null pattern counts as default and a null default matches nothing, so for
     * two one-item lists with the same type and null values the result is true.
     */
    protected boolean isTranscriptPatternDefault(
            List<TranscriptFileNameItem> transcriptPattern,
            List<TranscriptFileNameItem> transcriptPatternDefault) {

        if (transcriptPattern == null) {
            return true;
        }
        if (transcriptPatternDefault == null) {
            return false;
        }
        if (transcriptPattern.size() != transcriptPatternDefault.size()) {
            return false;
        }

        // Order matters: lists with the same items in different positions are not treated as
        // default.
        for (int i = 0; i < transcriptPattern.size(); i++) {
            TranscriptFileNameItem p1 = transcriptPattern.get(i);
            TranscriptFileNameItem p2 = transcriptPatternDefault.get(i);
            if (!p1.getType().equals(p2.getType())) {
                return false;
            }
            if (p1.getValue() == null) {
                if (p2.getValue() != null) {
                    return false;
                }
            } else if (!p1.getValue().equals(p2.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats only Long values, read as seconds since the epoch: 60 becomes 60000 ms before
     * formatting. Null, Integer or String values give an empty string, not null.
     */
    public static String formatTimestamp(DateFormat dateFormat,
                                         Object timestamp) {
        String strTimestamp = "";
        if (timestamp != null && timestamp instanceof Long) {
            strTimestamp = dateFormat
                    .format(new Date(((Long) timestamp).longValue() * 1000));
        }
        return strTimestamp;
    }

    /**
     * The JSON object must carry a "replyData" array of key/value headers and a "fullData" array
     * of messages. Each header becomes a bold "key: value" line, a blank line follows, then one
     * line per message with its time, italic display name and content, all HTML-escaped.
     */
    private static String parseChat(JSONObject jsonobj, DateFormat dateFormat) {
        JSONArray headers = (JSONArray) jsonobj.get("replyData");
        JSONArray messages = (JSONArray) jsonobj.get("fullData");
        StringBuilder result = new StringBuilder();
        // Either array may be missing; its section is then empty, but the blank separator line and
        // the html/body wrapper are still written.
        if (headers != null) {
            for (Object h : headers) {
                if (h == null || !(h instanceof JSONObject)) {
                    continue;
                }
                JSONObject header = (JSONObject) h;
                result.append(
                                String.format("<b>%s:</b> %s", escapeText(header.get("key")),
                                        escapeText(header.get("value"))))
                        .append(br);
            }
        }

        result.append(br);
        if (messages != null) {
            for (Object m : messages) {
                if (m == null || !(m instanceof JSONObject)) {
                    continue;
                }
                JSONObject messageObject = (JSONObject) m;

                String strTimestamp = formatTimestamp(dateFormat,
                        messageObject.get("timestamp"));

                Object displayName = messageObject.get("displayName");
                String strDisplayName = "";
                if (displayName != null) {
                    // displayName and content must be strings when present, as they are cast; they
                    // are trimmed before escaping.
                    strDisplayName = ((String) displayName).trim();
                }

                Object content = messageObject.get("content");
                String strContent = "";
                if (content != null) {
                    strContent = ((String) content).trim();
                }

                result.append(
                                String.format("%s <i>%s:</i> %s", strTimestamp,
                                        StringEscapeUtils.escapeHtml(strDisplayName),
                                        StringEscapeUtils.escapeHtml(strContent)))
                        .append(br);
            }
        }
        return "<html>\r\n<body>\r\n" + result.toString() + "</body>\r\n</html>\r\n";
    }

    /**
     * String.valueOf turns a missing key into the text "null", so a header without a value shows
     * "null" and does not throw.
     */
    private static String escapeText(Object value) {
        return StringEscapeUtils.escapeHtml(String.valueOf(value));
    }

    /**
     * Builds one block per email object in the array: From, To, Subject and Date lines, a blank
     * line, then the body or an attachment link, closed by a horizontal rule. Entries that are not
     * JSON objects are skipped.
     */
    private static String parseEmail(JSONArray jsonarray, DateFormat dateFormat) {
        StringBuilder result = new StringBuilder();
        for (Object o : jsonarray) {
            if (o == null || !(o instanceof JSONObject)) {
                continue;
            }

            JSONObject emailObj = (JSONObject) o;

            String from = (String) emailObj.get("from");
            if (from != null) {
                result.append("<b>From:</b> ").append(StringEscapeUtils.escapeHtml(from)).append(br);
            }

            String to = (String) emailObj.get("to");
            if (to != null) {
                result.append("<b>To:</b> ").append(StringEscapeUtils.escapeHtml(to)).append(br);
            }

            String title = (String) emailObj.get("title");
            if (title != null) {
                result.append("<b>Subject:</b> ").append(StringEscapeUtils.escapeHtml(title)).append(br);
            }

            String timestamp = formatTimestamp(dateFormat, emailObj.get("timestamp"));
            // formatTimestamp gives an empty string, not null, for a missing or non-Long
            // timestamp, so the Date line is written with empty text in that case.
            if (timestamp != null) {
                result.append("<b>Date:</b> ").append(timestamp).append(br);
            }

            result.append(br);

            String content = (String) emailObj.get("textBodyPart");
            // When "filename" and "textBodyPart" are both present, the body holds the attachment
            // location and is rendered as a link labelled with the file name, not as text.
            if (emailObj.get("filename") != null && emailObj.get("textBodyPart") != null) {
                // Plus signs are replaced by %20 before the link is escaped; for example "a+b"
                // becomes "a%20b".
                String attachmentUrl = content.replace("+", "%20");
                content = "<a href=\"" + StringEscapeUtils.escapeHtml(attachmentUrl) + "\">" + StringEscapeUtils.escapeHtml((String) emailObj.get("filename")) + "</a>";
                result.append(content);
            } else {
                if (content != null) {
                    result.append(StringEscapeUtils.escapeHtml(content));
                }
            }
            // Each email ends with a rule, so several emails in one array appear as separate
            // sections of one page.
            result.append(br).append("<hr/>").append(br);
        }
        return "<html>\r\n<body>\r\n" + result.toString() + "</body>\r\n</html>\r\n";
    }

    /**
     * Chooses the renderer by the JSON root: an object is taken as a chat, an array as an email
     * list, and any other root throws.
     */
    @Deprecated
    public static String parse(Reader reader, DateFormat dateFormat) throws Exception {
        JSONParser parser = new JSONParser();
        Object obj = parser.parse(reader);

        if (obj instanceof JSONObject) {
            return parseChat((JSONObject) obj, dateFormat);
        }
        if (obj instanceof JSONArray) {
            return parseEmail((JSONArray) obj, dateFormat);
        }
        throw new Exception("Unknown format");
    }

    /**
     * Kept as an overridable method so the SCC connection can be supplied by a subclass.
     */
    protected Connection getSCCConnection() throws NamingException, SQLException {
        return DBCon.getSCCConnection();
    }

    /**
     * Two passes: each task is first converted from its local file; tasks whose file is missing or
     * unparseable are then retried from the SCC database over one shared connection. Tasks that
     * still fail are marked in the export table, and only converted replacement tasks are
     * returned; a null list gives an empty one.
     */
    protected ArrayList<FTTask> fetchSocialItemsData(final ArrayList<FTTask> tasks, DateFormat dateFormat) {
        ArrayList<FTTask> returnTasks = new ArrayList<>();
        if (tasks == null) {
            return returnTasks;
        }
        LinkedList<FTTask> fileNotExistsTasks = new LinkedList<>();
        LinkedList<FTTask> errorTasks = new LinkedList<>();
        // A JSONLoadException sends the task to the database retry list; any other failure marks
        // it as an error at once.
        for (FTTask task : tasks) {
            try {
                returnTasks.add(loadTranscriptFromFile(task, dateFormat));
            } catch (JSONLoadException jsonLoadException) {
                LOG.info("JSONLoadException in fetchSocialItemsData() while loadTranscriptFromFile : " + jsonLoadException.getMessage());
                fileNotExistsTasks.add(task);
            } catch (HTMLWriteException we) {
                LOG.info("HTMLWriteException in fetchSocialItemsData() while loadTranscriptFromFile : " + we.getMessage());
                errorTasks.add(task);
            } catch (Exception e) {
                LOG.info("Exception in fetchSocialItemsData() while loadTranscriptFromFile : " + e.getMessage(), e);
                errorTasks.add(task);
            }
        }
        // With the default DISABLE_SCCDB_ACCESS of true, or after any earlier NamingException, no
        // connection is opened and every retry task becomes an error.
        if (!fileNotExistsTasks.isEmpty()) {
            if (sccDsNamingException || DISABLE_SCCDB_ACCESS) {
                errorTasks.addAll(fileNotExistsTasks);
            } else {
                // The try-with-resources closes the one connection after the whole retry loop, not
                // after each task.
                try (Connection sccconn = getSCCConnection();) {
                    // Tasks are taken off the queue as they are processed, so the catch blocks
                    // below move only the untried ones to errorTasks.
                    while (!fileNotExistsTasks.isEmpty()) {
                        FTTask task = fileNotExistsTasks.remove();
                        try {
                            returnTasks.add(fetchTranscriptFromSCCDB(sccconn, task, dateFormat));
                        }catch( JSONLoadException | HTMLWriteException ee){
                            LOG.debug("Exception in fetchSocialItemsData() while fetchTranscriptFromSCCDB : " + ee.getMessage());
                            errorTasks.add(task);
                        }
                    }
                } catch (javax.naming.NamingException ne) {
                    // Set in a static field, so every instance stops using the SCC database until
                    // the class is loaded again.
                    sccDsNamingException = true;
                    errorTasks.addAll(fileNotExistsTasks);
                    LOG.warn("NamingException in fetchSocialItemsData() during DBCon.getSCCConnection(), SCCDS will be disabled till next restart", ne);
                } catch (Exception e) {
                    errorTasks.addAll(fileNotExistsTasks);
                    LOG.warn("Exception in fetchSocialItemsData() during DBCon.getSCCConnection(): " + e.getMessage());
                }
            }
        }
        // Runs even when every task succeeded; an empty list returns at once.
        markFileNotFoundError(errorTasks);
        return returnTasks;
    }

    /**
     * Records a failed preparation the same way as a failed transfer: error_count is incremented,
     * timestamps are set, and status becomes 1 once error_count exceeds MAX_ERRORS. A failing
     * update is logged at debug level and the loop moves on to the next task.
     */
    private void markFileNotFoundError(LinkedList<FTTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        MultiChannelTranscriptsExportTableImpl exportTable = getMultiChannelTranscriptsExportTable();
        for (FTTask task : tasks) {
            try {
                // The SQL text is built from numeric values only: MAX_ERRORS, the task's creation
                // time, the current time in ms and the task id.
                exportTable.genericUpdate(
                        new StringBuilder()
                                .append(" status=if(error_count>")
                                .append(MAX_ERRORS)
                                .append(", ")
                                .append(1).append(", status), transfer_started_ts=")
                                .append(task.getCreated())
                                .append(", last_error_ts = ")
                                .append(System.currentTimeMillis())
                                .append(", error_count=error_count+1 , finished_ts = ")
                                .append(System.currentTimeMillis())
                                .append(" WHERE id=")
                                .append(task.getId())
                                .toString()
                );
            } catch (EJBException e) {
                LOG.debug("EJBException in markFileNotFoundError() task.id = " + task.getId() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Reads the fullData and replyData columns of one socialitemsdata row and renders them with
     * parseChat. Every failure, including a missing row or null JSON, surfaces as a
     * JSONLoadException with the cause attached; the result set and statement are always closed.
     */
    public static String fetchChatTranscriptFromSCCDB(Connection sccconn, String uuid, DateFormat dateFormat) throws JSONLoadException {
        PreparedStatement st = null;
        ResultSet rs = null;
        String result = null;
        try {
            st = sccconn.prepareStatement("SELECT fullData, replyData FROM socialitemsdata WHERE id=?");
            st.setString(1, uuid);
            rs = st.executeQuery();
            if (!rs.next()) {
                throw new JSONLoadException("Can not find chat transcript with uuid = " + uuid);
            }
            String jsonFD = rs.getString("fullData");
            // parseChat iterates fullData as an array, so a single stored object such as
            // {"content":"hi"} is wrapped as [{"content":"hi"}].
            if (jsonFD != null && !jsonFD.startsWith("[")) {
                jsonFD = String.format("[%s]", jsonFD);
            }
            JSONObject jsonObject = new JSONObject();
            JSONParser parser = new JSONParser();

            Object jsonfullData = parser.parse(new StringReader(jsonFD));
            jsonObject.put("fullData", jsonfullData);
            jsonObject.put("replyData", parser.parse(new StringReader(rs.getString("replyData"))));

            result = parseChat(jsonObject, dateFormat);

        } catch (Exception e) {
            throw new JSONLoadException("Can not fetchChatTranscriptFromSCCDB", e);
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(st);
        }
        return result;
    }

    private String fetchEmailTranscriptFromSCCDB(Connection sccconn, String uuid) throws JSONLoadException {
        throw new JSONLoadException("fetchEmailTranscriptFromSCCDB is not implemented");
    }

    /**
     * The uuid is the local file name between the last '/' and the last '.', so
     * ".../chat/abc.json" gives "abc". The name has to contain "/chat/" or "/email/"; any other
     * path throws JSONLoadException, and a rendered result is written to HTML like a local
     * conversion.
     */
    private FTTask fetchTranscriptFromSCCDB(Connection sccconn, FTTask task, DateFormat dateFormat) throws JSONLoadException, HTMLWriteException {
        String jsonFilename = task.getLocalFile().getName();
        String uuid = jsonFilename.substring(jsonFilename.lastIndexOf("/") + 1, jsonFilename.lastIndexOf("."));
        if (LOG.isDebugEnabled()) {
            LOG.debug("fetchTranscriptFromSCCDB() file = " + jsonFilename + ", uuid = " + uuid);
        }
        String res = null;
        if (jsonFilename.contains("/chat/")) {
            res = fetchChatTranscriptFromSCCDB(sccconn, uuid, dateFormat);
        } else if (jsonFilename.contains("/email/")) {
            res = fetchEmailTranscriptFromSCCDB(sccconn, uuid);
        } else {
            throw new JSONLoadException("Only chat transcripts are implemented");
        }
        return writeTranscriptIntoHtml(task, res);
    }

    /**
     * Looks the storage service up by its simple class name on each call; it is a method so a
     * subclass can override it.
     */
    protected FileStorage getFileStorage() {
        return (FileStorage) VccServiceUtils.getService(FileStorage.class.getSimpleName());
    }

    /**
     * The zip builder is tied to this customer's partition and this domain and formats times in
     * the given zone.
     */
    protected TranscriptZip getTranscriptZip(TimeZone transcriptsTimeZone) {
        return new TranscriptZip(getCustomerInfo().getPartitionId(), domainId, getFileStorage(), transcriptsTimeZone);
    }

    /**
     * Unlike writeTranscriptIntoZip, this takes the uuid after the last '/', not File.separator;
     * the name must contain a '.' after it, or substring throws.
     */
    protected void writeZip(FTTask task, TimeZone transcriptsTimeZone, FileOutputStream os) throws IOException {
        String jsonFilename = task.getLocalFile().getName();
        String uuid = jsonFilename.substring(jsonFilename.lastIndexOf("/") + 1, jsonFilename.lastIndexOf("."));
        TranscriptZip transcriptZip = getTranscriptZip(transcriptsTimeZone);
        transcriptZip.toZip(task.getMediaTypeId(), uuid, os);
    }

    /**
     * Streams a zip for the task's media type and uuid to vccTempDir/<uuid>.zip; "x/abc.json" with
     * '/' as separator gives "<tempdir>/abc.zip". A file left by an earlier run with that uuid is
     * overwritten.
     */
    protected FTTask writeTranscriptIntoZip(FTTask task, DateFormat dateFormat) throws IOException {
        String jsonFilename = task.getLocalFile().getName();
        String uuid = jsonFilename.substring(jsonFilename.lastIndexOf(File.separator) + 1, jsonFilename.lastIndexOf("."));
        String zipFilename = vccTempDir + File.separator + uuid + ".zip";
        try (FileOutputStream os = new FileOutputStream(zipFilename);) {
            writeZip(task, dateFormat.getTimeZone(), os);
        }
        // The replacement task keeps type, id and remote file, so the result is stored on the
        // original export row while the zip is uploaded.
        FTTask tmpTask = new FTTask(task.getTaskType(), new LocalFileImpl(zipFilename), task.getRemoteFile());
        tmpTask.setId(task.getId());
        // Temporary marks the local file for deletion in updateTask after the outcome is recorded.
        tmpTask.setTemporary(true);
        return tmpTask;
    }

    /**
     * Same wiring as getTranscriptZip, but produces HTML content from file storage, not an
     * archive.
     */
    protected TranscriptHtmlData getTranscriptHtmlData(TimeZone timeZone) {
        return new TranscriptHtmlData(getCustomerInfo().getPartitionId(), domainId, getFileStorage(), timeZone);
    }

    /**
     * Writes the HTML rendering of the task's media type and uuid to vccTempDir/<uuid>.html and
     * returns a temporary task with the same id and remote file, which updateTask later deletes.
     */
    protected FTTask writeTranscriptIntoHtmlData(FTTask task, DateFormat dateFormat) throws IOException {
        String jsonFilename = task.getLocalFile().getName();
        String uuid = jsonFilename.substring(jsonFilename.lastIndexOf(File.separator) + 1, jsonFilename.lastIndexOf("."));
        String htmlFilename = vccTempDir + File.separator + uuid + ".html";

        TranscriptHtmlData transcriptHtmlData = getTranscriptHtmlData(dateFormat.getTimeZone());

        try (FileOutputStream os = new FileOutputStream(htmlFilename);) {
            transcriptHtmlData.toHtmlData(task.getMediaTypeId(), uuid, os);
        }
        FTTask tmpTask = new FTTask(task.getTaskType(), new LocalFileImpl(htmlFilename), task.getRemoteFile());
        tmpTask.setId(task.getId());
        tmpTask.setTemporary(true);
        return tmpTask;
    }

    /**
     * The remote file extension decides the output: ".zip" and ".html" (in any case) are rebuilt
     * from file storage, anything else is converted from the local JSON file. A missing local file
     * or a failed conversion throws JSONLoadException, which makes the caller try the SCC
     * database.
     */
    private FTTask loadTranscriptFromFile(FTTask task, DateFormat dateFormat)
            throws IOException, JSONLoadException, HTMLWriteException {
        // Checked first, so even zip and HTML tasks need their local file to exist before being
        // built from file storage.
        if (!task.getLocalFile().exists()) {
            throw new JSONLoadException("File not exists: " + task.getLocalFile());
        }

        if (task.getRemoteFile().getName().toLowerCase().endsWith(".zip")) {
            return writeTranscriptIntoZip(task, dateFormat);
        }

        if (task.getRemoteFile().getName().toLowerCase().endsWith(".html")) {
            return writeTranscriptIntoHtmlData(task, dateFormat);
        }

        String jsonFilename = task.getLocalFile().getName();
        String res = null;
        try (
                FileInputStream fis = new FileInputStream(jsonFilename);
                InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
        ) {
            // The converter is chosen by the media type id as a string and reads the file as
            // UTF-8, so a media type with no converter also ends up as JSONLoadException.
            res = SccMediaConverterFactory.getConverter(String.valueOf(task.getMediaTypeId()), reader, dateFormat.getTimeZone()).toHtml();
        } catch (Exception e) {
            throw new JSONLoadException("Can not parse " + jsonFilename, e);
        }
        return writeTranscriptIntoHtml(task, res);
    }

    /**
     * Writes the HTML beside the source first, "dir/abc.json" giving "dir/abc.html". If that fails
     * it writes "<tempdir>/abc.html" with the uuid taken after the last '/'; if both fail it
     * throws HTMLWriteException. The returned task is temporary and keeps the original id.
     */
    private static FTTask writeTranscriptIntoHtml(FTTask task, String res) throws HTMLWriteException {
        String jsonFilename = task.getLocalFile().getName();
        String htmlFilename = jsonFilename.substring(0, jsonFilename.lastIndexOf(".")) + ".html";
        try (FileOutputStream writer = new FileOutputStream(new File(htmlFilename));) {
            // getBytes() encodes with the platform default charset.
            writer.write(res.getBytes());
        } catch (FileNotFoundException fnfe) {
            LOG.warn("Can not write to file " + htmlFilename + ": " + fnfe.getMessage());
            htmlFilename = null;
        } catch (IOException ioe) {
            LOG.warn("IOException with file " + htmlFilename, ioe);
            htmlFilename = null;
        }

        // fall back to the temp directory when the file can not be written next to the source
        if (htmlFilename == null) {
            String uuid = jsonFilename.substring(jsonFilename.lastIndexOf("/") + 1, jsonFilename.lastIndexOf("."));
            htmlFilename = vccTempDir + File.separator + uuid + ".html";
            try (FileOutputStream writer = new FileOutputStream(new File(htmlFilename));) {
                writer.write(res.getBytes());
            } catch (FileNotFoundException fnfe) {
                LOG.warn("Can not write to tmp " + htmlFilename, fnfe);
                htmlFilename = null;
            } catch (IOException ioe) {
                LOG.warn("IOException with in tmp file " + htmlFilename, ioe);
                htmlFilename = null;
            }
        }
        // Reached only when both the source directory and the temp directory refused the write.
        if (htmlFilename == null) {
            throw new HTMLWriteException("Can write transcript conteints into HTML");
        }

        LOG.debug("Transcript contents are written into " + htmlFilename);
        FTTask tmpTask = new FTTask(task.getTaskType(), new LocalFileImpl(htmlFilename), task.getRemoteFile());
        tmpTask.setId(task.getId());
        tmpTask.setTemporary(true);
        return tmpTask;
    }

    /**
     * Turns candidate row ids into buffered tasks and returns how many were added. Ids already
     * registered are dropped first; the domain's time zone and file-name pattern then shape the
     * tasks, and only tasks whose files were prepared reach the buffer.
     */
    private int addToBuffer(
            MultiChannelTranscriptsExportTableImpl exportTable,
            List<Long> rows) throws NamingException, SQLException {
        int tCount = 0;
        StringBuilder ids = filterRegisteredIds(rows);
        // Zero when every id was already registered or the list was empty, so no export-table
        // query runs.
        if (ids == null || ids.length() == 0) {
            return 0;
        }
        DomainFtpValue domainFtpValue = ftDomain.getDomainFtpValue();
        List<TranscriptFileNameItem> transcriptPattern = null;
        TimeZone transcriptsTimeZone = null;
        if (domainFtpValue != null) {
            transcriptsTimeZone = domainFtpValue.getTranscriptsTimeZone();
            transcriptPattern = domainFtpValue.getTranscriptPattern();
            // A pattern equal to the domain default is passed on as null, so getFTTasks gets null
            // both for no pattern and for the default one.
            if(domainFtpValue.getTranscriptPatternDefault()!=null
                    && isTranscriptPatternDefault(transcriptPattern,domainFtpValue.getTranscriptPatternDefault()) ){
                transcriptPattern = null;
            }
        }
        // A new formatter per call, as SimpleDateFormat keeps internal state; without a configured
        // zone it uses the JVM default.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);
        if (transcriptsTimeZone != null) {
            simpleDateFormat.setTimeZone(transcriptsTimeZone);
        }
        ArrayList<FTTask> tasks = exportTable.getFTTasks(ids.toString(),
                isExportTranscriptsAsSID, transcriptPattern, transcriptsTimeZone);

        // Only converted replacement tasks come back here, with the export row id each one kept.
        for (FTTask task : fetchSocialItemsData(tasks, simpleDateFormat)) {
            task.setPartitionId(getCustomerInfo().getPartitionId());
            task.setTaskTable(FTTask.TaskTable.DB_TRANSCRIPTS);
            task.setShaperEnabled(false);
            tCount++;
            // Priority comes from the task's creation time, and the row id is the key later passed
            // to updateTask as dbRecordId.
            addDBTaskToBuffer(task, task.getId(), FTUtil.getPriorityByTime(task.getCreated(), true));
        }
        return tCount;
    }

    /**
     * Reads and writes the cached accessor under the instance lock, but builds a new one outside
     * it, so two callers that both see a changed DBInfo can each build one and the later
     * assignment stays.
     */
    private MultiChannelTranscriptsExportTableImpl getMultiChannelTranscriptsExportTable(){
        MultiChannelTranscriptsExportTableImpl exportTable;
        synchronized (this) {
            exportTable = transcriptsExportTable;
        }
        // recreate the table accessor when the customer's DB info has changed
        if (exportTable == null
                || !Objects.equals(exportTable.getDBInfo(), getCustomerInfo().getDBInfo())) {

            // The accessor is bound to the account, domain, partition and DB info current at
            // creation.
            exportTable = new MultiChannelTranscriptsExportTableImpl(
                    accountId, domainId,
                    getCustomerInfo().getPartitionId(), getCustomerInfo().getDBInfo());
            synchronized (this) {
                transcriptsExportTable = exportTable;
            }
        }
        return exportTable;
    }



    /**
     * Builds a comma-separated id list for the SQL IN-style query: rows [5, 7, 9] with 7 already
     * registered give "5, 9". Empty input gives an empty builder.
     */
    private StringBuilder filterRegisteredIds(List<Long> rows) {
        StringBuilder ids = new StringBuilder();
        for (Long taskId : rows) {
            if (isRecordRegistered(taskId)) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(", ");
            }
            ids.append(taskId);
        }
        return ids;
    }

    /**
     * Reschedules itself, skips the work while the buffer still holds several tasks, and otherwise
     * fetches up to TransferConstants.dbTaskBuffer new ids and reports the count to the base
     * class.
     */
    @Override
    protected void update() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("update() entering, this=" + toString());
        }
        // With the default period of 300000 ms, the next invalidation falls between 300000 and
        // 330000 ms from now; the random part keeps buffers from refreshing at the same moment.
        setInvalidateMoment(System.currentTimeMillis() + BUFFER_REFRESH_PERIOD_MS + (long) (Math.random() / 10. * BUFFER_REFRESH_PERIOD_MS));

        // Returns while more than one task is still buffered, so no new rows are fetched while
        // older ones wait.
        if (getTaskCountInnerBuffer() > 1) {
            return;
        }
        // Reloaded before the query so that changed export flags and domain data affect this
        // round.
        refresh();
        boolean hasMore = false;
        int tCount = 0;
        int limit = TransferConstants.dbTaskBuffer;
        try {
            MultiChannelTranscriptsExportTableImpl exportTable = getMultiChannelTranscriptsExportTable();
            // One extra row is requested to learn whether more are waiting without a separate
            // count query.
            List<Long> rows = exportTable.selectIdsForExport(campaignId, limit + 1);
            tCount = rows.size();
            // For example with a limit of 100 and 101 rows returned, the 101st is dropped and
            // hasMore is set.
            if (tCount > limit) {
                hasMore = true;
                rows.remove(tCount - 1);
            }
            // From here tCount is the number of tasks really added, which can be lower than the
            // rows kept.
            tCount = addToBuffer(exportTable, rows);
            LOG.debug("rows=" + rows + ", added " + tCount);
        } catch (NamingException e) {
            LOG.warn("NamingException in update(), this=" + toString(), e);
            return;
        } catch (SQLException e) {
            LOG.warn("SQLException in update(), this=" + toString(), e);
            return;
        }
        // Adding one when rows remain keeps the reported count above zero, so the buffer is not
        // postponed while work is left.
        if (hasMore) {
            tCount++;
        }
        lock();
        try {
            setTaskCount(tCount);
        } finally {
            unlock();
        }
        // Nothing added and nothing left: the next update is pushed back by the refresh period
        // plus jitter.
        if (tCount == 0) {
            postponeUpdate(BUFFER_REFRESH_PERIOD_MS + (long) (Math.random() / 10. * BUFFER_REFRESH_PERIOD_MS));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("update() finished, getTaskBufferId=" + getTaskBufferId() + ", tCount=" + tCount + ", at the moment buffer contains "
                    + getTaskCountInnerBuffer() + " tasks");
        }
    }

    /**
     * Only the count changes here: it goes to the larger of the old count plus one and the
     * buffered count plus one, and listeners are then notified. The task and priority arguments
     * are not used in this method.
     */
    @Override
    public void addTask(FTTask task, Priority priority) {
        int oldTaskCount = getTaskCount();
        lock();
        try {
            // The old count is read before the lock is taken.
            setTaskCount(Math.max(oldTaskCount + 1, getTaskCountInnerBuffer() + 1));
        } finally {
            unlock();
        }

        notifyListeners();
    }

    /**
     * Records a transfer outcome on the export row keyed by the task id, deletes the temporary
     * local file, and when the buffer has run empty signals a change and postpones the next
     * update. A null result or a result without a code is treated as FAIL.
     */
    @Override
    protected void updateTask(FTTask task, FTTaskExecutionResult result, Long dbRecordId) {
        LOG.debug("updateTask(task=" + task + ", result=" + result + ", dbRecordId=" + dbRecordId + " ) entering");
        // Replacing the result here means the code is never null in the branches below.
        if (result == null || result.getCode() == null) {
            LOG.info("onTaskFinished: workaround for : got null result for task " + task);
            result = new FTTaskExecutionResult(TransferStatus.FAIL, 0L);
        }
        MultiChannelTranscriptsExportTableImpl exportTable = getMultiChannelTranscriptsExportTable();
        // On success status becomes 2 and finished_ts is set; error_count is not touched.
        if (result.getCode() == TransferStatus.OK) {
            exportTable.genericUpdate(" status=2, transfer_started_ts=" + task.getCreated() + ", finished_ts = " + System.currentTimeMillis() + " WHERE id="
                            + task.getId());
        } else if (result.getCode() == TransferStatus.FILE_DOES_NOT_EXIST || result.getCode() == TransferStatus.PATH_ERROR) {
            // For a missing file or a path error, status becomes 0 once error_count exceeds
            // MAX_ERRORS (default 2400), otherwise it is kept; the error count and both timestamps
            // are updated.
            exportTable.genericUpdate(
                    new StringBuilder()
                            .append(" status=if(error_count>")
                            .append(MAX_ERRORS)
                            .append(", ")
                            .append(0).append(", status), transfer_started_ts=")
                            .append(task.getCreated())
                            .append(", last_error_ts = ")
                            .append(System.currentTimeMillis())
                            .append(", error_count=error_count+1 , finished_ts = ")
                            .append(System.currentTimeMillis())
                            .append(" WHERE id=")
                            .append(task.getId())
                            .toString()
            );
        } else {
            // Any other failure sets status 1 past the limit and increments error_count, but
            // unlike the branch above it leaves finished_ts unchanged.
            exportTable.genericUpdate(
                    new StringBuilder()
                            .append(" status=if(error_count>")
                            .append(MAX_ERRORS)
                            .append(", ")
                            .append(1).append(", status), transfer_started_ts=")
                            .append(task.getCreated())
                            .append(", error_count=error_count+1, last_error_ts = ")
                            .append(System.currentTimeMillis())
                            .append(" WHERE id=")
                            .append(task.getId())
                            .toString()
            );
        }

        // Only the replacement tasks built in this class are temporary; the file is deleted after
        // the database update, and a failed delete is only logged at debug level.
        if (task.isTemporary()) {
            File file = new File(task.getLocalFile().getName());
            boolean delResult = file.delete();
            if (LOG.isDebugEnabled()) {
                LOG.debug("updateTask(task=" + task + ", result=" + result + ", dbRecordId=" + dbRecordId + " )  task marked as temporary, delete result = " + delResult);
            }
        }
        // When the buffer is empty, longestQueryToDB from the base class is used as the delay
        // before the next update.
        if (getTaskCountInnerBuffer() == 0) {
            onChange();
            postponeUpdate(longestQueryToDB);
        }
    }

    public long getCampaignId() {
        return campaignId;
    }

    /**
     * Takes the buffer lock only for the inner task count. The invalidation moment is shown
     * relative to now: with invalidateMoment 1500 ms ahead it prints "(will expire after 1500
     * ms)", and a value of 0 or less prints no suffix.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName()).append(":{")
                .append(" isEnabled=").append(isEnabled()).append(", switch=" + getSwitch());
        lock();
        try {
            buf.append(", taskCount=").append(getTaskCountInner());
        } finally {
            unlock();
        }
        buf.append(", isExportChatTranscripts=").append(isExportChatTranscripts).append(", isExportEmailTranscripts=").append(isExportEmailTranscripts)
                .append(", isExportSocialTranscripts=").append(isExportSocialTranscripts);
        long invalidateMoment = getInvalidateMoment();
        buf.append(", headOfAwaitingTasks.size=").append(getTaskCountInnerBuffer())
                .append(", getTaskBufferId=").append(getTaskBufferId())
                .append(", invalidateMoment=").append(invalidateMoment);
        // A non-positive moment is treated as never set, so no expiry text is added.
        if (invalidateMoment > 0) {
            long ts = System.currentTimeMillis();
            if (invalidateMoment > ts) {
                buf.append(" (will expire after ").append(invalidateMoment - ts).append(" ms)");
            } else {
                buf.append(" (expired ").append(ts - invalidateMoment).append(" ms ago)");
            }
        }
        buf.append(" }");
        return buf.toString();
    }
}
