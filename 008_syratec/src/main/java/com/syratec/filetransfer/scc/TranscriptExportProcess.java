/*
 * Exports the transcript of one multi-channel export row to a remote file-transfer destination, as
 * a task run once on an executor thread. run() first resolves credentials and options in
 * prepare(), then builds the remote name from the export table, renders the content into memory,
 * connects and uploads it, and writes status and error counters back onto the shared value. The
 * name and content steps are ordered so that the remote name decides the format. cleanup() always
 * persists the value and logs a timing line from the timestamps gathered in each phase, so those
 * fields are the state shared between run() and getStatMessage().
 */
package com.syratec.filetransfer.scc;

import com.syratec.cc.interfaces.MultiChannelExportValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.filetransfer.common.FileTransferClient;
import com.syratec.filetransfer.common.FileTransferManager;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDBTranscripts;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.scc.transcript.SccMediaConverter;
import com.syratec.scc.transcript.SccMediaConverterFactory;
import com.syratec.scc.transcript.TranscriptHtmlData;
import com.syratec.scc.transcript.TranscriptZip;
import com.syratec.service.VccServiceUtils;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.upload.FTPException;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class TranscriptExportProcess implements Runnable {
    private static final Logger LOG = Logger.getLogger(TranscriptExportProcess.class);

    /**
     * Upper bound on the suffix numbers tried by getRemoteFile when existing remote files must not
     * be overwritten.
     */
    protected static final int MAX_EXISTS_CHECKS = 10000;
    private final FileTransferManager fileTransferManager;
    private final TranscriptExportCache transcriptExportCache;
    private final MultiChannelExportValue value;
    private FTCredentials credentials = null;
    private boolean isExportTranscriptsAsSID = false;
    private TimeZone transcriptsTimeZone = null;
    /**
     * Static, so one failed naming lookup of the SCC data source turns off the database fallback
     * for every later instance in this JVM, not just this one.
     */
    private static volatile boolean sccDsNamingException = false;
    private String remoteFile = "";
    private long remoteSize = 0;
    private String lastErrorMessage = null;

    private final long initTs;
    private long processStartedTs = 0;
    private long connectStartedTs = 0;
    private long connectedTs = 0;
    private long transferFinishedTs = 0;
    private long errorTs = 0;
    private long connectFinishedTs = 0;
    private long totalTs = 0;

    public TranscriptExportProcess(final FileTransferManager fileTransferManager, final TranscriptExportCache transcriptExportCache, final MultiChannelExportValue value) {
        this.fileTransferManager = fileTransferManager;
        this.transcriptExportCache = transcriptExportCache;
        this.value = value;
        this.initTs = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // The timestamps start at zero and are set as each phase is reached, so getStatMessage can
        // tell from which of them are non-zero how far the task got.
        processStartedTs = System.currentTimeMillis();
        try {
            if (prepare()) {
                // The name is built before the stream because getInputStream picks the content
                // format from the name's extension.
                remoteFile = genRemoteFile();
                // Taken before the stream is built, so the "conn" figure in the stats covers
                // rendering the content as well as connecting.
                connectStartedTs = System.currentTimeMillis();

                // Create inputStream before fileTransferClient
                try (final InputStream is = getInputStream(remoteFile);
                        FileTransferClient fileTransferClient = fileTransferManager.getFileTransferClient(getFTPDestinationValue())) {
                    connectedTs = System.currentTimeMillis();
                    fileTransferClient.transferFile(is, getRemoteFile(fileTransferClient, remoteFile));
                    transferFinishedTs = System.currentTimeMillis();
                    // Status 2 is set only after transferFile returns; any exception before this
                    // leaves the value for the catch block, which sets status 3.
                    value.setFinishedTs(System.currentTimeMillis());
                    value.setStatus(2);
                }
            }
        } catch (Exception e) {
            errorTs = System.currentTimeMillis();
            final long errorCount = value.getErrorCount() + 1L;
            value.setLastErrorTs(errorTs);
            value.setErrorCount(errorCount);
            value.setStatus(3);
            lastErrorMessage = getErrorMessage(e);
            LOG.warn("Exception in process()", e);
        } finally {
            // Runs even when prepare returns false and nothing is sent, so the value is still
            // written back and a NONE stats line is logged.
            cleanup();
        }
    }

    /**
     * Builds the text kept as lastErrorMessage. For an UnknownHostException the class name is
     * added, since its message alone is usually only the host name. An FTPException message is
     * used as is, even when null. Any other exception falls back to toString() when it has no
     * message.
     */
    static String getErrorMessage(final Exception e) {
        if (e == null) {
            return null;
        }

        if (e instanceof UnknownHostException) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        
        if (e instanceof FTPException) {
            return e.getMessage();
        }
        
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    /**
     * Returns true only when there is a media type and non-empty credentials were found. If the
     * campaign has flag 68 set in flags2, the domain settings are not used at all, and credentials
     * come from the campaign only when the flag matching the media type (70 for email, 69 for
     * chat) is also set. Otherwise the domain switches for email or chat decide.
     */
    private boolean prepare() throws FinderException, XMLConfig.XMLConfigException {
        if (value.getMediaTypeId() == null) {
            return false;
        }

        PDCampaignValue campaign = transcriptExportCache.getCampaign(value.getCampaignId());

        if (campaign != null && FlagsUtil.isSet2(campaign.getFlags2(), 68)) {
            if (value.getMediaTypeId() == MediaType.EMAIL.getId()
                    && FlagsUtil.isSet2(campaign.getFlags2(), 70)) {
                credentials = campaign.getTranscriptsCredentials();

            } else if (value.getMediaTypeId() == MediaType.CHAT.getId()
                    && FlagsUtil.isSet2(campaign.getFlags2(), 69)) {
                credentials = campaign.getTranscriptsCredentials();
            }

        } else if (value.getMediaTypeId() == MediaType.EMAIL.getId()
                && transcriptExportCache.getDomainFtpValue().isExportEmailTranscripts()) {
            credentials = transcriptExportCache.getTranscriptCredentials();

        } else if (value.getMediaTypeId() == MediaType.CHAT.getId()
                && transcriptExportCache.getDomainFtpValue().isExportChatTranscripts()) {
            credentials = transcriptExportCache.getTranscriptCredentials();
        }

        if (campaign != null) {
            // Read whenever a campaign exists, whichever source supplied the credentials;
            // genRemoteFile passes it on when it builds the name.
            isExportTranscriptsAsSID = FlagsUtil.isSet2(campaign.getFlags2(), 72);
        }

        transcriptsTimeZone = transcriptExportCache.getDomainFtpValue().getTranscriptsTimeZone();

        return FTUtil.isCredentialNonEmpty(credentials);
    }

    /**
     * Renders the whole transcript into memory and picks the format by the remote name's
     * extension, ignoring case: ".zip" and ".html" are built from file storage, and any other name
     * is converted from the local file by a converter chosen from the media type id.
     */
    protected InputStream getInputStream(String remote) throws Exception {
        if (remote.toLowerCase().endsWith(".zip")) {
            return getZipInputStream();
        }
        
        if(remote.toLowerCase().endsWith(".html")){
            TranscriptHtmlData transcriptHtmlData = new TranscriptHtmlData(fileTransferManager.getTenantId(), fileTransferManager.getDomainId(), getFileStorage(), transcriptsTimeZone);
            
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                transcriptHtmlData.toHtmlData(value.getMediaTypeId(), value.getSessionGuid(), baos);
                return new ByteArrayInputStream(baos.toByteArray());
            }
        }

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (transcriptsTimeZone != null) {
            simpleDateFormat.setTimeZone(transcriptsTimeZone);
        }

        try (FileInputStream fis = new FileInputStream(value.getLocalFile());
                InputStreamReader reader = new InputStreamReader(fis, "UTF-8")) {

            final SccMediaConverter converter = SccMediaConverterFactory.getConverter(
                    String.valueOf(value.getMediaTypeId()),
                    reader,
                    simpleDateFormat.getTimeZone()
            );
            
            return new ByteArrayInputStream(converter.toHtml().getBytes("UTF-8"));
            
        } catch (IOException e) {
            // The database fallback is tried only for chat, only while database access is enabled,
            // and only while no earlier naming failure has occurred; in every other case the
            // original IOException is rethrown.
            if (TranscriptExportProcess.sccDsNamingException
                    || FTTaskBufferDBTranscripts.DISABLE_SCCDB_ACCESS
                    || value.getMediaTypeId() != MediaType.CHAT.getId()) {
                throw e;
            }

            LOG.info("Going to attempt SCCDB, can't open local file " + value.getLocalFile() + " exception message: " + e.getMessage());
            try (Connection conn = getSCCConnection()) {
                return new ByteArrayInputStream(FTTaskBufferDBTranscripts.fetchChatTranscriptFromSCCDB(
                        conn,
                        value.getSessionGuid(),
                        simpleDateFormat
                ).getBytes("UTF-8"));
            } catch (NamingException ne) {
                // Recorded before rethrowing so later exports skip straight to rethrowing the file
                // error.
                TranscriptExportProcess.sccDsNamingException = true;
                throw ne;
            }
        }

    }
    
    protected FileStorage getFileStorage() {
        return (FileStorage) VccServiceUtils.getService("FileStorage");
    }

    protected InputStream getZipInputStream() throws Exception{
        TranscriptZip transcriptZip = new TranscriptZip(fileTransferManager.getTenantId(), fileTransferManager.getDomainId(), getFileStorage(), transcriptsTimeZone);
        byte [] zipResult = null;
        
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()){
            transcriptZip.toZip(value.getMediaTypeId(), value.getSessionGuid(), baos);   
            zipResult = baos.toByteArray();
        }
        
        return new ByteArrayInputStream(zipResult);
    }

    protected Connection getSCCConnection() throws NamingException, SQLException {
        return DBCon.getSCCConnection();
    }

    private FTPDestinationValue getFTPDestinationValue() {
        // A destination built only to carry this task's credentials; id 0 and no other fields are
        // set.
        FTPDestinationValue ftpDestinationValue = new FTPDestinationValue(0L);
        ftpDestinationValue.setCredentials(credentials);
        return ftpDestinationValue;
    }

    /**
     * Takes the remote path of the first task the export table produces for this row's id. An
     * empty result makes next() throw, and run() records that as a failed attempt.
     */
    protected String genRemoteFile() throws NamingException, FinderException, SQLException, XMLConfig.XMLConfigException {
        remoteFile = transcriptExportCache.getMultiChannelTranscriptsExportTable()
                .getFTTasks(String.valueOf(value.getId()), isExportTranscriptsAsSID, transcriptExportCache.getDomainFtpValue().getTranscriptPattern(), transcriptExportCache.getDomainFtpValue().getTranscriptsTimeZone())
                .iterator().next().getRemoteFile().getPath();
        return remoteFile;
    }

    /**
     * Keeps the name unless the credentials forbid overwriting and the file already exists. In
     * that case a counter is put before the extension: if "t.html" exists it tries "t(1).html",
     * then "t(2).html", and so on. The loop stops at the first free name or once the counter
     * reaches MAX_EXISTS_CHECKS, and returns that last candidate without checking it again.
     */
    protected String getRemoteFile(FileTransferClient client, String remote) throws IOException {
        if (credentials != null && !credentials.isRewriteExistingFiles() && client.exists(remote)) {

            String basename = remote;
            String extension = "";
            int j = remote.lastIndexOf(".");
            // The name is split only at a dot that is neither first nor last, so ".txt" and "t."
            // get the counter at their end.
            if (j > 0 && j < remote.length() - 1) {
                basename = remote.substring(0, j);
                extension = remote.substring(j);
            }

            int i = 1;
            String candidate = basename + "(" + i + ")" + extension;
            while (client.exists(candidate) && i < MAX_EXISTS_CHECKS) {
                candidate = basename + "(" + ++i + ")" + extension;
            }
            return candidate;
        }

        return remote;
    }

    /**
     * Formats a duration only when the timestamps it depends on were set; otherwise it returns the
     * placeholder.
     */
    private String iff(final boolean condition, final long value, final String otherwise) {
        if (condition) {
            return String.valueOf(value);
        }
        
        return otherwise;
    }

    /**
     * Builds one log line: domain, session guid, id and campaign, the last phase reached, and the
     * phase durations. For example, with init 1000, process 1005, connect start 1020, connected
     * 1100, transfer done 1600 and cleanup 1610, the durations read "5/15/80/500/10 ms".
     */
    protected String getStatMessage() {
        final StringBuilder sb = new StringBuilder();
        long transferElapsedMs = 0L;
        if (transferFinishedTs > 0 && connectedTs > 0) {
            transferElapsedMs = transferFinishedTs - connectedTs;
        }
        sb.append("[D").append(fileTransferManager.getDomainId()).append("] ")
          .append(value.getSessionGuid()).append(' ')
          .append(value.getId()).append('[').append(value.getCampaignId()).append("]:");

        // Phases are checked from last to first, so the furthest one reached is reported; an error
        // after connecting still shows ERROR, because transferFinishedTs stays zero.
        if (transferFinishedTs > 0L) {
            sb.append(" FINISHED ");
        } else if (errorTs > 0L) {
            sb.append(" ERROR \"").append(lastErrorMessage).append("\" ");
        } else if (connectedTs > 0L) {
            sb.append(" TRANSFER ");
        } else if (connectStartedTs > 0) {
            sb.append(" CONNECT ");
        } else {
            sb.append(" NONE ");
        }

        sb.append("(ent/prep/conn/tx/disc) ").append(iff(processStartedTs > 0, processStartedTs - initTs, "-"))
            .append("/").append(iff(connectStartedTs > 0 && processStartedTs > 0, connectStartedTs - processStartedTs, "-"))
            .append("/").append(iff(connectedTs > 0 && connectStartedTs > 0, connectedTs - connectStartedTs, "-"));

        // The "tx" and "disc" fields fall back to error-based durations when the transfer did not
        // finish.
        sb.append("/").append(iff(transferFinishedTs > 0 && connectedTs > 0, transferFinishedTs - connectedTs, iff(errorTs > 0 && connectedTs > 0, errorTs - connectedTs, "-")))
            .append("/").append(iff(connectFinishedTs > 0 && transferFinishedTs > 0, connectFinishedTs - transferFinishedTs, iff(connectFinishedTs > 0 && errorTs > 0, connectFinishedTs - errorTs, "-")))
            .append(" ms");

        sb.append(" \"");
        if (credentials != null) {
            sb.append("[").append(credentials).append("]");
        }
        sb.append(remoteFile).append("\"");
        if (transferElapsedMs > 0) {
            // Bytes per second, scaled from milliseconds: 50000 bytes in 500 ms gives 100000 b/s.
            // It is skipped when the elapsed time is zero, so there is no division by zero.
            sb.append(" avg ").append(1000L * remoteSize / transferElapsedMs).append(" b/s");
        }
        sb.append(" total ").append(iff(totalTs > 0, totalTs - initTs, "-")).append(" ms ")
            .append(remoteSize).append(" byte(s)");

        return sb.toString();
    }

    private void cleanup() {
        // This timestamp closes the "disc" phase. The update and the logging are caught
        // separately, so a failed table update still leaves a stats line in the log.
        connectFinishedTs = System.currentTimeMillis();
        try {
            transcriptExportCache.getMultiChannelTranscriptsExportTable().update(value);
        } catch (Exception e) {
            LOG.error("Exception in cleanup()", e);
        }

        try {
            totalTs = System.currentTimeMillis();
            LOG.info(getStatMessage());
        } catch (Exception e) {
            LOG.error("Exception in cleanup(), getStatMessage", e);
        }
    }
}
