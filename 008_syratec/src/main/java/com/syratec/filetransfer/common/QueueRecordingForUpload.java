/*
 * Uploads one recording to the destination configured for its campaign or domain, as a Runnable
 * task. run calls process, and process calls it a second time only after an error. process first
 * resolves credentials, then applies the gating rules in isAllowed and skips recordings the
 * database already marks as uploaded. It then builds the remote path from a campaign layout or the
 * configured pattern, streams the file through a client, and records success or a failure flag.
 * Campaign, account, CRM table, database info and disposition lookups are cached in fields, so a
 * second attempt reuses them.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.FileExportCDRExtractor;
import com.syratec.cc.rec.FileExportConfigExtractor;
import com.syratec.cc.rec.FileExportGenericPath;
import com.syratec.cc.rec.RecordingStatus;
import com.syratec.filetransfer.export.FileExportCDRExtractorTwo;
import com.syratec.inf.DBInfo;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.upload.TransferStatus;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 *
 *         Queue recording for upload, set flag to error in case of exception
 */
public class QueueRecordingForUpload implements Runnable {
    private static final Logger LOG = Logger.getLogger(QueueRecordingForUpload.class);

    /**
     * Reason strings passed to error() by isAllowed; they end up in lastErrorMessage and the
     * summary log line.
     */
    public static final String PAUSED = "Paused";

    public static final String DISABLED = "Disabled";
    public static final String INVALID_CREDENTIALS = "Invalid credentials";
    /**
     * System property key for how long getDispositionId polls; the default is 20000 ms.
     */
    private static final String DISPOSITION_FETCH_TIMEOUT = "com.syratec.filetransfer.common.QueueRecordingForUpload.dispositionFetchTimeout";
    private static final long DISPOSITION_FETCH_TIMEOUT_DEFAULT = 20000L;

    private final FileTransferManager fileTransferManager;
    private final Long domainId;
    private final RecordingValue recordingValue;

    /**
     * Stays null until a non-NULL disposition_fk is read, so each later getDispositionId call
     * polls again until then.
     */
    private Long dispositionId;
    private Long accountId = null;
    private DBInfo dbInfo = null;
    private CRMTable crmTable = null;
    private PDCampaignValue pdCampaignValue = null;

    private String lastErrorMessage = null;
    /**
     * Static, so the value read at class load (or set through setDispositionFetchTimeout) applies
     * to every instance.
     */
    private static volatile long dispositionFetchTimeout = Long.getLong(DISPOSITION_FETCH_TIMEOUT, DISPOSITION_FETCH_TIMEOUT_DEFAULT);

    /**
     * Counts refusals and failures across both attempts; process hands it to the client as the
     * attempt number, so a retry after one failure passes 1.
     */
    private int errorCount = 0;

    /**
     * Set once in the constructor, so the elapsed time logged by cleanup after a retry includes
     * the first attempt.
     */
    private final long initTs;

    /**
     * url, remote and transferredBytes are not reset between attempts, so a failed retry still
     * logs the path and byte count of the last transfer.
     */
    private String url = null;
    private String remote = null;
    private long transferredBytes = -1;
    private String status = null;

    public QueueRecordingForUpload(FileTransferManager fileTransferManager, RecordingValue recordingValue) {
        this.fileTransferManager = fileTransferManager;
        this.domainId = fileTransferManager.getDomainId();
        this.recordingValue = recordingValue;
        this.initTs = System.currentTimeMillis();
    }

    /**
     * process returns 1, 0 or -1, and only 0 (an error) gets a second try. For example, 0 then 1
     * ends without notice, while -1 is not retried and notifies the exchange service at once.
     */
    @Override
    public void run() {
        int result = process();
        if(result == 0) {
            result = process();
        }
        if(result<=0) {
            fileTransferManager.getFilesExchangeService().notifyBuffersDelayed(domainId, recordingValue);
        }
    }

    /**
     * @return 1 for upploaded, 0 for error, -1 for skip
     */
    protected int process() {
        // Per-attempt state is reset here; errorCount and the cached lookups are kept.
        lastErrorMessage = null;
        status = "INIT";

        LOG.debug("process() entering " + recordingValue);
        try{
            FTPDestinationValue ftpDestinationValue = getFTPDestinationValue();
            // isAllowed has already logged the reason through error(), so the flags in the
            // database are left unchanged.
            if(!isAllowed(ftpDestinationValue)) return -1;
            // Returning 1 means run sends no delayed-buffer notice for a recording another task
            // already uploaded.
            if(isExported()) {
                lastErrorMessage = " skip, already UPLOAD_SUCCESSFUL in db";
                return 1;
            }

            // Both resources are closed on every path, the client before the stream.
            try(InputStream is = getInputStream()) {

                try (FileTransferClient client = fileTransferManager.getFileTransferClient(ftpDestinationValue)) {

                    // The raw pattern is translated first; getRemoteFile may then adjust it using
                    // the destination and the live client.
                    remote = FileNameFormat.translateRemoteFilename(pattern());
                    remote = FileTransferUtil.getRemoteFile(remote, ftpDestinationValue, client);
                    url = client.getUrl();
                    LOG.debug("process() going to export " + recordingValue + " to [" + url + "]" + remote);
                    client.setAttemptNo(errorCount);
                    transferredBytes = client.transferFile(is, remote);
                }
            }

            // The database is updated before the in-memory value, so a failed update leaves
            // recordingValue unchanged and falls into the FAIL branch.
            updateRecordingStatusAndFlags(RecordingStatus.UPLOAD_SUCCESSFUL, FlagsUtil.set(recordingValue.getFlags(), TransferStatus.OK.getBit()));
            recordingValue.setStatus(RecordingStatus.UPLOAD_SUCCESSFUL);
            recordingValue.setFlag(TransferStatus.OK.getBit());

            status="FINISHED";
            // If this throws after a successful transfer, the catch marks FAIL and returns 0. The
            // retry then finds UPLOAD_SUCCESSFUL through isExported and returns 1.
            checkDeleteRecordingOnFTPUpload();
            return 1;

        } catch (LoginFailedException e) {
            updateErrorFlag(TransferStatus.CANT_LOGIN, e);
            return -1;
        } catch (InfException | FinderException | NamingException | SQLException |
                XMLConfig.XMLConfigException | CustomizablePathXMLConfig.UnknownXMLElementException | IOException | RuntimeException e) {

            // Any other listed failure returns 0, which gives run its single retry.
            updateErrorFlag(TransferStatus.FAIL, e);
            return 0;
        }
        finally {
            // Runs on every return, including the early -1 and already-exported paths, so each
            // attempt writes one summary line.
            cleanup();
        }
    }

    /**
     * Sets the status bit on the in-memory flags, saves them, and raises the upload priority by 1.
     * Errors from these database updates are only logged, so process still returns its own code.
     */
    protected void updateErrorFlag(TransferStatus transferStatus, Exception e) {
        LOG.error("Exception in process() " + recordingValue + " " + e.getMessage(), e);
        lastErrorMessage = e.getMessage();
        status="FAIL";
        errorCount++;
        try{
            recordingValue.setFlag(transferStatus.getBit());
            fileTransferManager.getRecordingTable().updateFlags(recordingValue.getId(), recordingValue.getFlags());
            fileTransferManager.getRecordingTable().incrementUploadPriority(recordingValue.getId(), 1);
        } catch (FinderException | NamingException | SQLException | RuntimeException fe) {
            LOG.error("Supressed exception in updateRecordingFlags(" + transferStatus +")  recordingValue=" + recordingValue, fe);
        }
    }

    protected void updateRecordingStatusAndFlags(RecordingStatus recStatus, long flags) throws FinderException {
        fileTransferManager.getRecordingTable().updateRecordingStatusAndFlags(recordingValue.getId(), recStatus, flags, false);
    }

    /**
     * Does nothing unless delete-on-upload is enabled, and also waits while the recording is still
     * listed in the export queue table. Otherwise its queue entries are cleaned and the domain
     * cleanup task deletes the file.
     */
    protected void checkDeleteRecordingOnFTPUpload() throws SQLException, NamingException, FinderException {
        if(!fileTransferManager.isDeleteRecordingOnFTPUpload()) return;
        //  we want to be done and delete files after copiing to FTP host, only
        if(fileTransferManager.getFileExportQueueTable().contains(recordingValue.getId())) return;
        fileTransferManager.getFileExportQueueTable().cleanup(recordingValue.getId());
        fileTransferManager.getDomainCleanupTask().deleteFileFromFtpHost(recordingValue);
    }

    private void cleanup() {
        // Example: 1,000,000 bytes over 2000 ms logs 1000*1000000/2000 = 500000 b/s. The elapsed>0
        // check avoids dividing by zero, and transferredBytes starts at -1 to mean nothing was
        // sent.
        long elapsed = System.currentTimeMillis() - initTs;
        StringBuilder sb = new StringBuilder();
        sb.append("process()");
        if(status!=null) sb.append(" ").append(status);
        sb.append(" ").append(recordingValue);
        if(remote!=null) sb.append(" => \"[").append(url ).append("]").append(remote).append("\"");
        if(lastErrorMessage!=null) sb.append(" ").append(lastErrorMessage);
        if(transferredBytes >= 0) sb.append(" ").append(transferredBytes).append(" bytes");
        if(elapsed>0 && transferredBytes >= 0) sb.append(" avg ").append(1000 * transferredBytes /elapsed).append(" b/s");
        sb.append(" total ").append(elapsed).append(" ms");
        LOG.info(sb.toString());
    }

    /**
     * Checks run in order and the first refusal wins. Domain flag bit 46 blocks everything, and
     * recent recordings without a disposition are refused when the path needs CDR data or enhanced
     * delete-on-upload is on. Missing credentials, empty credentials and a paused upload each
     * refuse. Unless 24-hour mode is on, the current hour must fall in the night window.
     */
    protected boolean isAllowed(FTPDestinationValue ftpDestinationValue) throws FinderException, NamingException, SQLException, XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
        if(FlagsUtil.isSet(fileTransferManager.getDomainFlags(), 46)) {
            error("FTP Customization (non-default FTP export)");
            return false;
        }
        // Counts as recent when younger than MAX_MINUTES_CALL_DURATION minutes. While the
        // disposition stays null, each getDispositionId call here and below polls for the full
        // timeout, so up to three waits (about 60 s by default).
        if(recordingValue.getCreated() > fileTransferManager.currentTimeMillis() - CallManagerImpl.MAX_MINUTES_CALL_DURATION * 60000L
                && getDispositionId() == null) {
            if(isPatternCDRDependent(fileTransferManager.getFileExportConfigExtractor().getRecordingPathPattern().getPatternAsList()) && getDispositionId() == null) {
                error("Disposition is not set"); //  Disposition may still be NULL for recent recordings
                return false;
            }
            if( fileTransferManager.isDeleteRecordingOnFTPUpload() && fileTransferManager.isEnhancedRecordingsExport() && getDispositionId() == null) {
                error("Enhanced enabled");
                return false;
            }
        }
        if(ftpDestinationValue == null) {
            error(DISABLED);
            return false;
        }
        if(!FTUtil.isCredentialNonEmpty(ftpDestinationValue.getCredentials())) {
            error(INVALID_CREDENTIALS);
            return false;
        }
        if(fileTransferManager.isFtpUploadPaused()) {
            error(PAUSED);
            return false;
        }
        if(fileTransferManager.isTwentyFourHourFtp()) return true;

        TimeZone tz = ftpDestinationValue.getTimeZone();
        // The destination's own time zone comes first, then the zone configured for the recording
        // path pattern.
        if(tz == null) tz = fileTransferManager.getRecordingPathPatternTimeZone();
        long ts = fileTransferManager.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        simpleDateFormat.setCalendar(Calendar.getInstance(tz));
        // The hour is 0 to 23 in that zone, and uploads are allowed from 22:00 through 06:59. For
        // example, 06:45 gives 6 and is allowed, while 07:00 gives 7 and is refused.
        int hh = Integer.valueOf(simpleDateFormat.format(new Date(ts)));
        return hh<=6 || hh >=22;
    }

    protected boolean isExported() throws FinderException {
        // Reads the status fresh from the table rather than from recordingValue, so an upload
        // finished by another task is seen.
        return RecordingStatus.UPLOAD_SUCCESSFUL.equals(fileTransferManager.getRecordingTable().findById(recordingValue.getId()).getStatus());
    }

    /**
     * True if any pattern item needs session disposition, skill or CRM data, which may not be
     * available yet for a recent call.
     */
    private boolean isPatternCDRDependent(List<RecordingFileNameItem> pattern) {
        for (RecordingFileNameItem recordingFileNameItem : pattern) {
            if (RecordingPathMatterId.Call_DispositionName.equals(recordingFileNameItem.getType()) ||
                    RecordingPathMatterId.Recording_SkillName.equals(recordingFileNameItem.getType()) ||
                    RecordingPathMatterId.CRM_FirstName.equals(recordingFileNameItem.getType()) ||
                    RecordingPathMatterId.CRM_LastName.equals(recordingFileNameItem.getType()) ||
                    RecordingPathMatterId.CRM_Number1.equals(recordingFileNameItem.getType()) ||
                    RecordingPathMatterId.CRM_Number2.equals(recordingFileNameItem.getType()) ||
                    RecordingPathMatterId.CRM_Number3.equals(recordingFileNameItem.getType())) {

                    return true;
            }
        }
        return false;
    }

    /**
     * Unlike updateErrorFlag, this leaves the database flags and upload priority unchanged.
     */
    private void error(String message) {
        LOG.error(""+recordingValue + " " + message);
        lastErrorMessage = message;
        errorCount++;
    }

    protected CRMTable getCrmTable() throws InfException, FinderException {
        // Created lazily and cached; setCrmTable can set it beforehand.
        CRMTable table = crmTable;
        if (table == null) {
            table = CRMTableImpl.createInstance(fileTransferManager.getTenantId(), fileTransferManager.getDBInfo());
            crmTable = table;
        }
        return table;
    }

    protected void setCrmTable(CRMTable crmTable) {
        this.crmTable = crmTable;
    }

    /**
     * @return FTP Credentials for given campaign or account.
     */
    protected FTPDestinationValue getFTPDestinationValue() throws FinderException {
        // Campaign credentials are used only when campaign flag bit 23 is set; otherwise the
        // domain's recordings credentials apply. If both are null, the method returns null and
        // isAllowed reports DISABLED. Otherwise they are wrapped in a destination value created
        // with id 0.
        FTCredentials ftCredentials = null;
        PDCampaignValue campaign = getPDCampaignValue();
        if (campaign != null && FlagsUtil.isSet(campaign.getFlags(), 23)) {
            ftCredentials = campaign.getFtCredentials();
        }
        if (ftCredentials == null) ftCredentials = CustomerLocalHomes.getCustomerSettingsHome(fileTransferManager.getTenantId()).findByDomainId(fileTransferManager.getDomainId()).getRecordingsCredentials();
        if (ftCredentials == null) {
            return null;
        }
        FTPDestinationValue ftpDestinationValue = new FTPDestinationValue(0L);
        ftpDestinationValue.setCredentials(ftCredentials);
        return ftpDestinationValue;
    }


    protected InputStream getInputStream() throws IOException {
        return fileTransferManager.getRecordingInputStream(recordingValue);
    }

    protected PDCampaignValue getPDCampaignValue() throws FinderException {
        // A null or 0 campaign id means no campaign, and that case is never cached. Any loaded
        // campaign is kept for the later pattern() call.
        if(recordingValue.getCampaignId()==null || recordingValue.getCampaignId()==0L) return null;
        PDCampaignValue pdCampaign = pdCampaignValue;
        if(pdCampaign == null) {
            pdCampaign = CustomerLocalHomes.getPDCampaignHome(fileTransferManager.getTenantId()).findById(domainId, recordingValue.getCampaignId()).getPDCampaignValue();
            pdCampaignValue = pdCampaign;
        }
        return pdCampaign;
    }

    protected void setPDCampaignValue(PDCampaignValue pdCampaignValue) {
        this.pdCampaignValue = pdCampaignValue;
    }

    protected String pattern() throws InfException, FinderException, NamingException, SQLException {
        PDCampaignValue campaign = getPDCampaignValue();
        // Campaign flag bit 25 selects a fixed layout: recordings/<campaign>/<day>/<session> @
        // <time>.wav. An empty or null recording name adds no "_name" suffix, while a name "abc"
        // gives "..._abc.wav".
        if (campaign != null && FlagsUtil.isSet(campaign.getFlags(), 25)) {
            return
                    "recordings/" + campaign.getName()
                            + "/" + FilesExchangeService.getDayOfUploadFmt().format(new Date(recordingValue.getCreated()))
                            + "/" + recordingValue.getCallSessionId() + " @ "  + FilesExchangeService.getTimeOfCreateFmt().format(new Date(recordingValue.getCreated()))
                            + ((recordingValue.getName()!=null && recordingValue.getName().length()> 0) ? "_" + recordingValue.getName() : "")
                            + ".wav";
        }
        return getFileExportGenericPath(fileTransferManager.getFileExportConfigExtractor()).pattern1(recordingValue, getFileExportCDRExtractor());
    }

    protected FileExportCDRExtractor getFileExportCDRExtractor() throws InfException, FinderException {
        FileExportCDRExtractorTwo fileExportCDRExtractorTwo = new FileExportCDRExtractorTwo(
                recordingValue.getCallSessionFk(), getAccountId(), domainId, fileTransferManager.getTenantId(), getCrmTable(),
                fileTransferManager.getFileExportConfigExtractor());
        // A failed CRM id lookup is logged and the extractor is returned without it, so the path
        // is still built.
        try{
            fileExportCDRExtractorTwo.setCrmId(getCrmId());
        } catch (Exception e) {
            LOG.error("Failed to get CRM record id", e);
        }
        return fileExportCDRExtractorTwo;
    }

    protected FileExportGenericPath getFileExportGenericPath(FileExportConfigExtractor fileExportConfigExtractor) {
        return new FileExportGenericPath(fileExportConfigExtractor);
    }

    protected Long getAccountId() throws FinderException {
        // Cached; getCustomerConnection also fills this field.
        Long accountIdValue = accountId;
        if(accountIdValue == null) {
            accountIdValue= LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().getAccount().getId();
            accountId = accountIdValue;
        }
        return accountIdValue;
    }

    protected Connection getCustomerConnection() throws FinderException, NamingException, SQLException {
        // dbInfo and accountId are loaded together because the session table name in the queries
        // depends on accountId. Each call opens a new connection, which the callers close with
        // try-with-resources.
        if(dbInfo==null || accountId==null) {
            PartitionLocal partitionLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
            dbInfo = partitionLocal.getDBInfo();
            accountId = partitionLocal.getAccount().getId();
        }
        return getCustomerConnection1(dbInfo);
    }

    protected Connection getCustomerConnection1(DBInfo dbInfo) throws NamingException, SQLException {
        return DBCon.getCustomerConnection(dbInfo);
    }

    protected Long getDispositionId() throws FinderException, NamingException, SQLException {
        // Polls the session row about every 100 ms until disposition_fk is non-NULL or the timeout
        // passes. At the 20000 ms default that is up to about 200 queries, each on a new
        // connection. A missing row also keeps polling, and a timeout of 0 or less skips the query
        // and returns the cached value.
        Long dispositionIdValue = dispositionId;
        long fetchStart= System.currentTimeMillis();
        while(dispositionIdValue == null && System.currentTimeMillis()-fetchStart < dispositionFetchTimeout ) {
            try (Connection conn = getCustomerConnection();
                 PreparedStatement st = conn.prepareStatement("SELECT disposition_fk FROM `" + CDRUtil.getSessionTableName(accountId) + "` session WHERE id=?");) {
                st.setLong(1, recordingValue.getCallSessionFk());

                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        // getLong gives 0 for a SQL NULL, so a NULL disposition_fk is turned back
                        // into null and polling continues.
                        dispositionIdValue = rs.getLong(1);
                        if(rs.wasNull()) dispositionIdValue = null;
                    }
                }
            }
            if(dispositionIdValue==null) FTUtil.sleepIgnoreExceptions(100);
            dispositionId = dispositionIdValue;
        }
        return dispositionIdValue;
    }

    /**
     * Returns this so the value can be set while chaining.
     */
    protected QueueRecordingForUpload setDispositionId(Long dispositionId) {
        this.dispositionId = dispositionId;
        return this;
    }

    /**
     * @return crm_id of the crm record for the call session
     */

    private Long getCrmId() throws FinderException, NamingException, SQLException {
        // One query with no polling. No row and a NULL column both give null.
        Long crmId = null;
        try (Connection conn = getCustomerConnection();
             PreparedStatement st = conn.prepareStatement("SELECT crm_fk FROM `" + CDRUtil.getSessionTableName(accountId) + "` session WHERE id=?");) {
            st.setLong(1, recordingValue.getCallSessionFk());

            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    crmId = rs.getLong(1);
                    // As in the disposition lookup, a SQL NULL crm_fk is turned back into null
                    // here.
                    if(rs.wasNull()) crmId = null;
                }
            }

        }
        return crmId;
    }

    protected CRMRecordValue getCrmRecord() throws FinderException, NamingException, SQLException {
        Long crmId = getCrmId();
        // A null or 0 id gives a value carrying that id without querying the CRM table. A missing
        // record or an InfException gives a value with a null id, and other exceptions propagate.
        if(crmId==null || crmId==0) return new CRMRecordValue(crmId);
        try {
            return getCrmTable().getRecord(crmId);
        } catch (CRMRecordDoesNotExistException ne) {
            LOG.debug("getCrmRecord() not found " + crmId +", return null ");
        } catch (InfException e) {
            LOG.warn("getCrmRecord(" + crmTable + ", " + crmId+ ") InfException ", e);
        }
        return new CRMRecordValue(null);
    }

    public static long getDispositionFetchTimeout() {
        return dispositionFetchTimeout;
    }

    public static void setDispositionFetchTimeout(long dispositionFetchTimeout) {
        QueueRecordingForUpload.dispositionFetchTimeout = dispositionFetchTimeout;
    }
}
