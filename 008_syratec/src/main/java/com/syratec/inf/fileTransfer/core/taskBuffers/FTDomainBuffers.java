/*
 * Manages one customer domain's file-transfer task buffers: it creates buffers on demand, attaches
 * each to a switch that gates its traffic, and binds them to line managers chosen by credentials.
 * At construction a scheduled-traffic switch is made a child of the main switch, and the main
 * switch starts disabled; the mandate handler receives that main switch. Per-role enumerators read
 * the domain and its campaigns and return buffer ids with credentials for recordings, transcripts
 * and file requests. Configuration change events arrive through onChange, which rereads schedules
 * or data sources, invalidates cached domain data, rebinds buffers to new credentials or tells
 * buffers to reload their rows, and then runs the transcript-specific handling.
 */
package com.syratec.inf.fileTransfer.core.taskBuffers;

import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.FileRequestTable;
import com.syratec.datamodel.impl.MultiChannelTranscriptsExportTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.core.FTDomainConfig;
import com.syratec.inf.fileTransfer.core.FTSwitchImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDB;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDBFileRequest;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDBFileRequestBDC;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDBRecordings;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDBTranscripts;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.FTTaskBufferMemBuf;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.core.connection.FTLineManagerImpl;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.node.FTMandate;
import com.syratec.inf.fileTransfer.core.node.FTMandateHandler;
import com.syratec.inf.fileTransfer.database.FTCampaign;
import com.syratec.inf.fileTransfer.database.FTDomain;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.interfaces.TaskBufferListener;
import com.syratec.inf.fileTransfer.util.FTPRecordingFilename;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.media.shaperConf.ParseConfigException;
import com.syratec.upload.TransferStatus;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.logging.Logger;

public class FTDomainBuffers extends FTBufferGroup {
    private static Logger log = Logger.getLogger(FTDomainBuffers.class);

    /**
     * Holds null if the constructor's database read failed; configureDomainSchedule creates it
     * lazily in that case, and rereadDomainSchedule replaces it.
     */
    private FTDomainConfig domainConfig;
    /**
     * Child of the main switch that gates the database-backed recording, transcript and
     * file-request buffers, so the domain schedule applies only to them while memory buffers hang
     * off the main switch directly.
     */
    private FTSwitch scheduledTrafficSwitch;
    private final Long domainId;
    /**
     * The same AtomicReference object is handed to the recordings, transcripts and file-request
     * buffers, so a replacement made by rereadDataSourceConfigs is seen by any of them that reads
     * it afterwards.
     */
    private AtomicReference<CustomerInfo> customerInfo;
    /**
     * Keyed by a pair of ids and owned by this object; it is passed to countRequests on every
     * file-request enumeration rather than rebuilt each time.
     */
    private Map<Pair<Long, Long>, FTCredentials> credentialsCache = new HashMap<Pair<Long, Long>, FTCredentials>();
    private final FTMandateHandler mandateHandler;
    /**
     * System property that, when false, stops a Pattern change from clearing awaiting tasks in
     * recording buffers; the lookup defaults to true.
     */
    public static final String clearAwaitingTasksPropertyName =
        "com.syratec.inf.fileTransfer.core.taskBuffers.FTDomainBuffers.clearAwaitingTasks";
    /**
     * Filled lazily the first time a transcripts buffer is created; until then
     * afterTranscriptSubmitted returns false for every interaction.
     */
    private volatile Long accountId = null;

    /**
     * The main switch is disabled here on purpose, so nothing transfers until something later
     * enables it; a failed config read is logged and leaves domainConfig null without aborting
     * construction.
     */
    public FTDomainBuffers(FTCommonInterface ci, CustomerInfo custInfo) {
        super(ci);

        customerInfo = new AtomicReference<CustomerInfo>(custInfo);
        domainId = custInfo.getDomainId();
        scheduledTrafficSwitch = new FTSwitchImpl();
        // Linking the scheduled switch under the main one means disabling the main switch also
        // stops scheduled traffic.
        getMainSwitch().addChild(scheduledTrafficSwitch);
        getMainSwitch().setTransferEnabled(false, "FTDomainBuffers: transfer disabled by default");
        // The handler shares the main switch, so granting or revoking a mandate acts on the same
        // switch that gates all this domain's buffers.
        mandateHandler = new FTMandateHandler(getMainSwitch(), ci.getDefaultAssistant().getScheduledExecutor());

        try {
            domainConfig = new FTDomainConfig(domainId, getAssistant());
            scheduledTrafficSwitch.setSchedule(domainConfig.getSchedule());
            getLogger().info("loaded domain config for domain#" + domainId + ", schedule = " + domainConfig.getSchedule().toString());
        } catch (DatabaseException th) {
            getLogger().warn("failed to read domain settings from database while constructing the domain object for domain#" + domainId, th);
        }
    }

    public FTDomainConfig getDomainConfig() {
        return domainConfig;
    }

    public Long getDomainId() {
        return domainId;
    }

    /**
     * Parses the given text into the domain config, pushes the resulting schedule onto the
     * scheduled switch, and returns the schedule's text form; ParseConfigException propagates to
     * the caller.
     */
    public String configureDomainSchedule(String config) throws ParseConfigException, DatabaseException {
        log.info("configureDomainSchedule(" + config + ")");

        if (domainConfig == null)
            domainConfig = new FTDomainConfig(domainId, getAssistant());

        // The false argument is passed straight to setConfig; its meaning lives in FTDomainConfig.
        domainConfig.setConfig(config, false);
        setEffectiveSchedule(domainConfig);

        return domainConfig.getSchedule().toString();
    }

    /**
     * Rebuilds the config from the database; if that read fails the previous domainConfig object
     * stays in place and its schedule is applied again.
     */
    private void rereadDomainSchedule() {
        log.info("rereadDomainSchedule()");
        try {
            domainConfig = new FTDomainConfig(domainId, getAssistant());
        } catch (DatabaseException e) {
            log.warn("failed to rereadDomainSchedule()", e);
        }
        setEffectiveSchedule(domainConfig);
        log.info("effective schedule = " + domainConfig.getSchedule().toString());
    }

    /**
     * Swaps in a freshly loaded CustomerInfo; any failure, not only database ones, is caught and
     * logged, with the stack trace kept only when debug logging is on, and the old value stays in
     * the reference.
     */
    private void rereadDataSourceConfigs() {
        log.info("rereadDataSourceConfigs()");

        try {
            CustomerInfo newValue = LocalHomes.getDomainHome(false).findById(getDomainId()).getCustomerInfo();
            // getAndSet returns the previous value so the log line can show both the old and new
            // info in one atomic swap.
            CustomerInfo oldValue = customerInfo.getAndSet(newValue);
            log.info(String.format("rereadDataSourceConfigs() succeed for domainId=%s; replaced '%s' to '%s'", getDomainId(), oldValue, newValue));
        } catch (Throwable e) {
            String message = String.format("rereadDataSourceConfigs() failed for domainId=%s", getDomainId());
            if (log.isDebugEnabled()) {
                log.warn(message, e);
            } else {
                log.warn(message);
            }
        }
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    /**
     * Looks up a buffer by id and, when asked, builds one of the type named by its access type; a
     * failed build returns null, which addTask turns into a BAD_CONFIGURATION finish.
     */
    @Override
    protected synchronized FTTaskBuffer getTaskBuffer(FTTaskBufferId taskBufferId, boolean createIfNotExist) {
        FTTaskBuffer taskBuffer;
        // The map is locked only around the lookup, so the expensive database-backed construction
        // below runs outside this lock.
        synchronized (taskBuffers) {
            taskBuffer = taskBuffers.get(taskBufferId);
        }
        if (taskBuffer != null || !createIfNotExist)
            return taskBuffer;

        switch (taskBufferId.getAccessType()) {
            case MEMORY:
                taskBuffer = new FTTaskBufferMemBuf();
                break;
            case DB_RECORDINGS: {
                try {
                    FTTaskBufferDB taskBufferDB = new FTTaskBufferDBRecordings(getAssistant(), taskBufferId, customerInfo);
                    taskBuffer = taskBufferDB;
                } catch (Throwable th) {
                    getLogger().warn("failed to create DB task", th);
                    return null;
                }
            }
            break;

            case DB_TRANSCRIPTS: {
                log.debug(String.format("getTaskBuffer(taskBufferId=%s, createIfNotExist=%s) case DB_TRANSCRIPTS", taskBufferId, createIfNotExist));
                try {
                    // Resolves the account through domain, partition and account once; later
                    // transcript buffers and afterTranscriptSubmitted reuse the cached id.
                    if (accountId == null) {
                        accountId = LocalHomes.getDomainHome(false).findById(getDomainId()).getPartition().getAccount().getId();
                    }
                    FTTaskBufferDB taskBufferDB = new FTTaskBufferDBTranscripts(getAssistant(), taskBufferId, customerInfo, accountId);
                    taskBuffer = taskBufferDB;
                } catch (Throwable th) {
                    getLogger().warn("failed to create DB task", th);
                    return null;
                }
            }
            break;

            case DB_FILE_REQUEST: {
                try {
                    FTTaskBufferDBFileRequest taskBufferDB = new FTTaskBufferDBFileRequest(getAssistant(), taskBufferId, customerInfo);
                    taskBuffer = taskBufferDB;
                } catch (Throwable th) {
                    getLogger().warn("failed to create DB task buffer", th);
                    return null;
                }
            }
            break;

            case DB_FILE_REQUEST_BDC: {
                try {
                    FTTaskBufferDBFileRequestBDC taskBufferDB = new FTTaskBufferDBFileRequestBDC(getAssistant(), taskBufferId);
                    taskBuffer = taskBufferDB;
                } catch (Throwable th) {
                    getLogger().warn("failed to create DB task buffer for BDC", th);
                    return null;
                }
            }
            break;

        }

        taskBuffer.setAssistant(getAssistant());
        getLogger().info("addTask: new FTTaskBuffer has been created for taskBufferId " + taskBufferId);

        // Second check under the lock: if another caller stored a buffer for the same id
        // meanwhile, the newly built one is detached from any switch and the stored one is
        // returned, so one id maps to exactly one buffer.
        synchronized (taskBuffers) {
            if (taskBuffers.get(taskBufferId) == null) {
                taskBuffers.put(taskBufferId, taskBuffer);
                linkBufferAndSwitcher(taskBufferId, taskBuffer);
            } else {
                taskBuffer.setSwitch(null);
                getLogger().info("race on creating buffer with same bufferId: " + taskBufferId);
                taskBuffer = taskBuffers.get(taskBufferId);
            }
        }

        return taskBuffer;
    }

    /**
     * Records the buffer in the map and picks its switch by access type: memory buffers use the
     * main switch, recordings, transcripts and plain file requests use the scheduled switch.
     */
    @Override
    protected void linkBufferAndSwitcher(FTTaskBufferId taskBufferId, FTTaskBuffer taskBuffer) {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug("linkBufferAndSwitcher(" + taskBufferId + "," + taskBuffer + ")");
        }

        taskBuffers.put(taskBufferId, taskBuffer);

        FTSwitch switcher = null;
        switch (taskBufferId.getAccessType()) {
            case MEMORY:
                taskBuffer.setSwitch(switcher = getMainSwitch());
                break;
            case DB_RECORDINGS:
                // fall through
            case DB_TRANSCRIPTS:
            case DB_FILE_REQUEST:
                taskBuffer.setSwitch(switcher = scheduledTrafficSwitch);
                break;
            // Any other access type is logged and still given the main switch, so the buffer
            // always ends up with a switch.
            default:
                getLogger().warn("unexpected buffer type: " + taskBufferId.getAccessType());
            {
                taskBuffer.setSwitch(switcher = getMainSwitch());
            }
            break;
        }

        if (getLogger().isDebugEnabled()) {
            getLogger().debug("linkBufferAndSwitcher: switcher = " + switcher);
        }
    }

    /**
     * Removes the buffer as a schedule listener from both switches, since it may be attached to
     * either one.
     */
    @Override
    protected void unlinkBufferAndSwitcher(FTTaskBuffer taskBuffer) {
        if (getLogger().isTraceEnabled()) {
            getLogger().trace("unlinkBufferAndSwitcher(" + taskBuffer + ")");
        }

        scheduledTrafficSwitch.removeScheduleListener(taskBuffer);
        getMainSwitch().removeScheduleListener(taskBuffer);
    }

    private FTDomain getDomain() throws DatabaseException {
        return getDBAssistant().getDomainById(domainId);
    }

    /**
     * Enumerates the buffers needed for the recordings upload role, covering both recording and
     * transcript exports for the domain and each campaign; a database failure reading the domain
     * yields an empty list.
     */
    protected class RecordingsBuffers extends AbstractBufferEnumerator implements BufferEnumerator {
        @Override
        public List<FTTaskBufferAndConnectionDescriptor> getBuffersToAdd() {
            FTDomain domain = null;
            try {
                domain = getDomain();
            } catch (DatabaseException th) {
                getLogger().warn("failed to get domain info for domain#" + domainId, th);
                return new ArrayList<FTTaskBufferAndConnectionDescriptor>(1);
            }
            // Capacity is campaigns plus one for the domain buffer; the list grows past that when
            // transcript buffers are added too.
            List<FTTaskBufferAndConnectionDescriptor> result = new ArrayList<FTTaskBufferAndConnectionDescriptor>(domain.getCampaigns().length + 1);

            // if domain credential is specified, add it
            if (FTUtil.isCredentialNonEmpty(domain.getCredential())) {
                result.add(new FTTaskBufferAndConnectionDescriptor(new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
                    FTTaskBufferId.GroupType.DOMAIN, domainId,
                    domain.name, domainId),
                    domain.getCredential(), FTConnectionConfig.getDefaultConnectionConfig()));
            }

            // add to final result buffer for each campaign
            for (FTCampaign campaign : domain.getCampaigns()) {
                FTTaskBufferId bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
                    FTTaskBufferId.GroupType.CAMPAIGN, campaign.id,
                    campaign.name, domainId);
                // A campaign with its own FTP setting uses its own credential, otherwise the
                // domain's; campaigns whose resulting credential is empty get no recording buffer.
                FTCredentials credentials = campaign.hasOwnFTP() ? campaign.credential : domain.credential;
                if (FTUtil.isCredentialNonEmpty(credentials)) {
                    result.add(new FTTaskBufferAndConnectionDescriptor(bufferId,
                        credentials, FTConnectionConfig.getDefaultConnectionConfig()));
                }
            }

            {
                DomainFtpValue domainFtpValue = domain.getDomainFtpValue();
                FTCredentials domainTranscriptsCredential = null;
                FTCredentials campaignTranscriptsCredentials = null;
                if (domainFtpValue != null) {
                    domainTranscriptsCredential = domainFtpValue.getFtTranscriptsCredentials();
                    log.debug(String.format("getBuffersToAdd() domainTranscriptsCredential=%s", domainTranscriptsCredential));
                    if (FTUtil.isCredentialNonEmpty(domainTranscriptsCredential)) {
                        result.add(new FTTaskBufferAndConnectionDescriptor(
                            new FTTaskBufferId(FTTaskBufferId.AccessType.DB_TRANSCRIPTS,
                                FTTaskBufferId.GroupType.DOMAIN, domainId,
                                domain.name, domainId),
                            domainTranscriptsCredential, FTConnectionConfig.getDefaultConnectionConfig()));
                    } else {
                        // Clearing an empty credential to null lets the campaign loop treat "no
                        // domain transcript credential" uniformly, so campaigns without their own
                        // credential are skipped instead of inheriting an empty one.
                        domainTranscriptsCredential = null;
                    }
                }

                for (FTCampaign campaign : domain.getCampaigns()) {
                    // Each campaign starts with its own transcript credential and falls back to
                    // the domain's when its own is empty; example: no campaign credential, domain
                    // credential set, per-campaign export off and domain chat export on gives a
                    // campaign transcripts buffer using the domain credential.
                    campaignTranscriptsCredentials = campaign.getTranscriptsCredentials();
                    if (!FTUtil.isCredentialNonEmpty(campaign.getTranscriptsCredentials())) {
                        campaignTranscriptsCredentials = domainTranscriptsCredential;
                    }
                    if (campaignTranscriptsCredentials != null) {
                        log.debug(String.format("getBuffersToAdd() campaign=%s campaignTranscriptsCredentials=%s",
                            campaign.name, campaignTranscriptsCredentials));
                        // With per-campaign export the campaign's own flag alone decides;
                        // otherwise any of the domain's chat, email or social export flags turns
                        // export on, and a missing domain FTP value means no export.
                        boolean isExport = false;
                        if (campaign.isExportTranscriptsPerCampaign()) {
                            if (campaign.isExportTranscripts()) {
                                isExport = true;
                            }
                        } else {
                            if (domainFtpValue != null && (domainFtpValue.isExportChatTranscripts() || domainFtpValue.isExportEmailTranscripts() || domainFtpValue.isExportSocialTranscripts())) {
                                isExport = true;
                            }
                        }
                        if (isExport) {
                            FTTaskBufferId transcriptsBufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_TRANSCRIPTS,
                                FTTaskBufferId.GroupType.CAMPAIGN, campaign.id,
                                campaign.name, domainId
                            );
                            result.add(new FTTaskBufferAndConnectionDescriptor(transcriptsBufferId,
                                campaignTranscriptsCredentials, FTConnectionConfig.getDefaultConnectionConfig()));
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public FTCommonInterface.Roles getRole() {
            return FTCommonInterface.Roles.UPLOAD_RECORDINGS;
        }
    }


    /**
     * Enumerates file-request buffers for the upload-files role by grouping pending requests by
     * credentials; the request table is fetched once and kept for later calls.
     */
    private class UploadFilesBuffers extends AbstractBufferEnumerator implements BufferEnumerator {
        private FileRequestTable fileRequestTable = null;
        /**
         * Upper bound on how many ids are linked per table call and on how many ids one buffer id
         * may carry before they are merged; read once from a system property, default 512.
         */
        private final int maxBunch = PropUtil.getSystemPropertyInt("com.syratec.db.maxBunch", 512);

        /**
         * move tasks in bunches (limited by <code>maxBunch</code>) to
         * already existing CRED with <code>linkTo</code> id and ready
         * to be uploaded.
         *
         * @param linkTo Id of CRED to which tasks to link
         * @param slice  set of task id's which should be linked to CRED
         * @throws DatabaseException
         */
        private void linkToOne(Long linkTo, Set<Long> slice) throws DatabaseException {
            // Example with maxBunch 512 and a slice of 1200 ids: the loop sends batches of 512 and
            // 512, and the trailing check sends the remaining 176.
            ArrayList<Long> partSlice = new ArrayList<Long>(maxBunch);

            for (Long val : slice) {
                partSlice.add(val);
                if (partSlice.size() >= maxBunch) {
                    fileRequestTable.linkToOneCredentials(linkTo, partSlice);
                    partSlice.clear();
                }
            }

            if (partSlice.size() > 0)
                fileRequestTable.linkToOneCredentials(linkTo, partSlice);
        }

        @Override
        public List<FTTaskBufferAndConnectionDescriptor> getBuffersToAdd() {
            List<FTTaskBufferAndConnectionDescriptor> result = new ArrayList<FTTaskBufferAndConnectionDescriptor>();

            try {
                // The table is only cached after a successful fetch, so a failed fetch is retried
                // on the next enumeration.
                if (fileRequestTable == null)
                    try {
                        fileRequestTable = getDBAssistant().getFileRequestTableByDomainId(domainId);
                    } catch (DatabaseException th) {
                        log.error("can't get the FileRequestTable for domain#" + domainId, th);
                        return result;
                    }

                // Counts requests in the states the file-request buffer handles, one pair per
                // credentials entry; the cache map is passed along with the query.
                List<Pair<FTCredentials, Integer>> fileRequestGroups = fileRequestTable.countRequests(FTTaskBufferDBFileRequest.getFileRequestStates(), credentialsCache);

                // taskBufferId and task IDs
                Map<FTCredentials, Set<Long>> taskBufferIds = new HashMap<FTCredentials, Set<Long>>();

                for (Pair<FTCredentials, Integer> pair : fileRequestGroups) {
                    // Entries with empty credentials cannot be uploaded and produce no buffer.
                    if (false == FTUtil.isCredentialNonEmpty(pair.first))
                        continue;

                    // Groups entries by credentials equality, collecting each entry's credentials
                    // id; example: three equal credentials with ids 7, 9 and 12 give one key with
                    // the set {7, 9, 12}.
                    Set<Long> slice = taskBufferIds.get(pair.first);
                    if (null == slice) {
                        slice = new HashSet<Long>();
                        taskBufferIds.put(pair.first, slice);
                    }

                    slice.add(pair.first.getId());
                }

                for (FTCredentials credentials : taskBufferIds.keySet()) {
                    Set<Long> slice = taskBufferIds.get(credentials);
                    // A group larger than maxBunch is collapsed: all its ids are linked to the
                    // first one in batches, then the set is reduced to that single id so the
                    // buffer id stays small.
                    if (slice.size() > maxBunch) {
                        Long linkTo = slice.iterator().next();
                        log.info("Going to link many tasks (" + slice.size() + " tasks) to single file_transfer_credentials: " + linkTo);
                        linkToOne(linkTo, slice);
                        slice.clear();
                        slice.add(linkTo);
                    }
                    // The buffer id is derived from the credentials, the domain and the id set, so
                    // the same grouping yields the same id on the next enumeration.
                    FTTaskBufferId taskBufferId = FTTaskBufferId.getDBFileRequest(credentials, domainId, slice);

                    result.add(
                        new FTTaskBufferAndConnectionDescriptor(taskBufferId, credentials, FTConnectionConfig.getDefaultConnectionConfig()));

                    log.debug("added a taskBuffer with " + slice.size() + " elements");
                }
            } catch (DatabaseException th) {
                log.error("can't fetch from FileRequestTable for domain#" + domainId, th);
            }

            return result;
        }

        @Override
        public FTCommonInterface.Roles getRole() {
            return FTCommonInterface.Roles.UPLOAD_FILES;
        }
    }

    /**
     * Fills the download-lists role with nothing, so the domain contributes no buffers for that
     * role.
     */
    private class MemoryBuffers extends AbstractBufferEnumerator implements BufferEnumerator {
        @Override
        public List<FTTaskBufferAndConnectionDescriptor> getBuffersToAdd() {
            List<FTTaskBufferAndConnectionDescriptor> result = new ArrayList<FTTaskBufferAndConnectionDescriptor>();

            // no buffers in memory for domain, only general purpose one

            return result;
        }

        @Override
        public FTCommonInterface.Roles getRole() {
            return FTCommonInterface.Roles.DOWNLOAD_LISTS;
        }
    }

    /**
     * Guarded against a null switch; domainConfig must be non-null here or getSchedule fails.
     */
    private void setEffectiveSchedule(FTDomainConfig domainConfig) {
        if (scheduledTrafficSwitch != null) {
            scheduledTrafficSwitch.setSchedule(domainConfig.getSchedule());
        }
    }

    /**
     * One enumerator per role; a later enumerator with the same role would replace an earlier one
     * in the map.
     */
    @Override
    protected void fillRoleBufferEnumerators() {
        BufferEnumerator[] enumerators = new BufferEnumerator[]{new MemoryBuffers(), new RecordingsBuffers(), new UploadFilesBuffers()};

        for (BufferEnumerator enumerator : enumerators)
            roleBuffersEnumerators.put(enumerator.getRole(), enumerator);
    }

    /**
     * Gets or creates the buffer, binds it to the line manager for the given credentials, then
     * queues the task with its priority; binding happens before queuing so the task lands in a
     * buffer that already has a handler.
     */
    @Override
    public void addTask(FTTask task, FTTaskBufferId taskBufferId, Priority priority, FTCredentials credentials) {
        FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, true);
        if (taskBuffer == null) {
            getLogger().warn("break executing task because of :failed to create task buffer for task " + task);
            FTUtil.finishTask(getAssistant(), task, TransferStatus.BAD_CONFIGURATION);
            return;
        }

        // Line managers are looked up per credentials, so buffers with equal credentials share one
        // manager.
        FTLineManager lineManager = getLineManager(credentials);

        bind(lineManager, taskBuffer);

        taskBuffer.addTask(task, priority);
    }

    /**
     * Handles a configuration change for the domain or one of its campaigns, then always runs the
     * transcript handling, except on the early return below.
     */
    @Override
    public void onChange(FTDataPart changedPart) {
        log.info("onChange(" + changedPart + ")");
        switch (changedPart.getMajor()) {
            case Domain: {
                // Recording filename settings are refreshed for any domain change before the
                // individual parts are examined.
                FTPRecordingFilename.onSettingsUpdate(changedPart);

                if (changedPart.getParts().contains(FTDataPart.Part.DataSource))
                    rereadDataSourceConfigs();

                if (changedPart.getParts().contains(FTDataPart.Part.Schedule))
                    rereadDomainSchedule();

                if (changedPart.getParts().contains(FTDataPart.Part.Flags) ||
                    changedPart.getParts().contains(FTDataPart.Part.Credentials)) {
                    // Flags and credential changes drop the cached domain so the next getDomain
                    // reads fresh data from the database.
                    getDBAssistant().invalidateDomain(changedPart.getDomainId());
                }

                if (changedPart.getParts().contains(FTDataPart.Part.Pattern)
                    && PropUtil.getSystemPropertyBoolean(clearAwaitingTasksPropertyName, true)) {
                    // Holding the map lock keeps the set of buffers fixed while awaiting recording
                    // tasks are cleared after a filename pattern change.
                    synchronized (taskBuffers) {
                        for (FTTaskBuffer buffer : taskBuffers.values()) {
                            if (buffer instanceof FTTaskBufferDBRecordings) {
                                log.debug("onChage() going to clean all buffers related to " + buffer
                                    + ",  getTaskCount()=" + buffer.getTaskCount());
                                buffer.clearAwaitingTasks();
                                log.debug("onChage() " + buffer + " buffers cleared");
                            }
                        }
                    }
                }

                if (changedPart.getParts().contains(FTDataPart.Part.RowSet)
                    || changedPart.getParts().contains(FTDataPart.Part.RowSetEveryCampaign)) {
                    // Rebuilds the id of the domain-level recordings buffer; the name is set from
                    // the database before lookup since the id is built with the name.
                    FTTaskBufferId taskBufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
                        FTTaskBufferId.GroupType.DOMAIN, domainId, domainId);
                    try {
                        taskBufferId.setName(getAssistant().getDBAssistant().getDomainById(domainId).name);
                    } catch (DatabaseException e) {
                        log.warn("failed to access DB while getting domain name for  domain#" + domainId, e);
                        // Returning here also skips onChangeTranscripts for this change, unlike
                        // the break used in the campaign loop below.
                        return;
                    }
                    // The lookup never creates a buffer; only an existing one is told to reload.
                    FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, false);
                    if (taskBuffer != null)
                        taskBuffer.onChange();
                    if (changedPart.getParts().contains(FTDataPart.Part.RowSetEveryCampaign)) {
                        FTDomain domain;
                        try {
                            domain = getDomain();
                        } catch (DatabaseException e) {
                            log.error("failed to load the domain while handling onChange(RowSetEveryCampaign)", e);
                            // The break leaves the switch, so transcript handling still runs for
                            // this change.
                            break;
                        }
                        for (FTCampaign campaign : domain.getCampaigns()) {
                            // Each campaign is handled by a recursive call with a Campaign RowSet
                            // change, which reloads its recording buffer and then runs the
                            // campaign transcript path as well.
                            FTDataPart cp = FTDataPart.campaign(domainId, campaign.id, EnumSet.of(FTDataPart.Part.RowSet));
                            onChange(cp);
                        }
                    }
                }

                // Credential changes rebuild all role buffers: the current roles are copied, every
                // role is removed, then the copy is applied again under the roles lock so no other
                // role change interleaves.
                if (changedPart.getParts().contains(FTDataPart.Part.Credentials)) {
                    rolesLock.lock();
                    try {
                        // The clone is needed because applying an empty set may change the live
                        // set that getEffectiveRoles returns.
                        EnumSet<FTCommonInterface.Roles> roles = getEffectiveRoles().clone();
                        applyRoles(EnumSet.noneOf(FTCommonInterface.Roles.class));
                        applyRoles(roles);
                    } finally {
                        rolesLock.unlock();
                    }
                }
            }
            break;
            case Campaign: {
                // Flags or credential changes reload the campaign into the database assistant's
                // cache before the buffer is rebound below.
                if (changedPart.getParts().contains(FTDataPart.Part.Flags) ||
                    changedPart.getParts().contains(FTDataPart.Part.Credentials)) {
                    FTPRecordingFilename.onSettingsUpdate(changedPart);
                    try {
                        getDBAssistant().reloadCampaign(getDBAssistant().getCustomerInfoByDomainId(changedPart.getDomainId()), changedPart.getCampaignId());
                    } catch (DatabaseException e) {
                        log.warn("failed to reload campaign#" + changedPart.getCampaignId(), e);
                    }
                }

                // Stays empty when the campaign cannot be found, and that empty name is then used
                // in the buffer id lookup.
                String campaignName = "";
                if (changedPart.getParts().contains(FTDataPart.Part.RowSet)
                    || changedPart.getParts().contains(FTDataPart.Part.Credentials)
                    || changedPart.getParts().contains(FTDataPart.Part.Pattern)) {
                    try {
                        CustomerInfo custInfo = getDBAssistant().getCustomerInfoByDomainId(changedPart.getDomainId());
                        if (null != custInfo) {
                            // Starts with the domain credential and switches to the campaign's own
                            // only when it has its own FTP setting, matching how RecordingsBuffers
                            // picks credentials.
                            FTCredentials credentials = getDomain().credential;
                            FTCampaign campaign = getDBAssistant().getCampaignById(custInfo, changedPart.getCampaignId());
                            if (null != campaign) {
                                campaignName = campaign.name;
                            }
                            if (null != campaign && campaign.hasOwnFTP())
                                credentials = campaign.getCredential();

                            FTTaskBufferId taskBufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
                                FTTaskBufferId.GroupType.CAMPAIGN, changedPart.getCampaignId(),
                                campaignName, changedPart.getDomainId());
                            FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, false);
                            if (null != taskBuffer) {
                                // A non-empty credential rebinds the existing campaign buffer to
                                // that credential's line manager; an empty one detaches it from
                                // any line manager.
                                if (FTUtil.isCredentialNonEmpty(credentials))
                                    bind(getLineManager(credentials), taskBuffer);
                                else
                                    unbind(taskBuffer);
                            }
                        }
                    } catch (DatabaseException e) {
                        log.info("exception while get campaign name for campaign#" + changedPart.getCampaignId() + "; Part=" + changedPart, e);
                    }
                }

                // RowSet tells the existing campaign recording buffer to reload; it is looked up
                // by the name resolved above.
                if (changedPart.getParts().contains(FTDataPart.Part.RowSet)) {
                    FTTaskBufferId taskBufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
                        FTTaskBufferId.GroupType.CAMPAIGN, changedPart.getCampaignId(),
                        campaignName, changedPart.getDomainId());
                    FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, false);
                    if (taskBuffer != null) {
                        taskBuffer.onChange();
                    }
                }
            }
            break;
            default:
                log.debugf("onChange(%s) unexpected part %s", changedPart, changedPart.getMajor());
                break;
        }
        onChangeTranscripts(changedPart);
    }

    /**
     * Dispatches the change to the domain or campaign transcript handlers; other change kinds are
     * only logged.
     */
    private void onChangeTranscripts(FTDataPart changedPart) {
        log.info("onChangeTranscripts(" + changedPart + ")");
        switch (changedPart.getMajor()) {
            case Domain: {
                onChangeTranscriptsDomain(changedPart.getParts());
            }
            break;
            case Campaign: {
                onChangeTranscriptsCampaign(changedPart.getCampaignId(), changedPart.getParts());
            }
            break;
            default:
                log.debugf("onChangeTranscripts(%s) unexpected part %s", changedPart, changedPart.getMajor());
                break;
        }
    }

    /**
     * Reloads the first domain-group transcripts buffer found in the map; the reload runs after
     * the lock is released.
     */
    private void onChangeTranscriptsDomainRowSet() {
        FTTaskBuffer tb = null;
        synchronized (taskBuffers) {
            for (Map.Entry<FTTaskBufferId, FTTaskBuffer> b : taskBuffers.entrySet()) {
                if (b.getKey().getAccessType().equals(FTTaskBufferId.AccessType.DB_TRANSCRIPTS)
                    && b.getKey().getGroupType().equals(FTTaskBufferId.GroupType.DOMAIN)) {
                    tb = b.getValue();
                    break;
                }
            }
        }
        if (tb != null) {
            tb.onChange();
        }
    }

    /**
     * Collects every transcripts buffer, domain and campaign alike, under the lock and reloads
     * them outside it, so reloads never run while the map is locked.
     */
    private void onChangeTranscriptsDomainRowSetEveryCampaign() {
        ArrayList<FTTaskBuffer> tbs = new ArrayList<>();
        synchronized (taskBuffers) {
            for (Map.Entry<FTTaskBufferId, FTTaskBuffer> b : taskBuffers.entrySet()) {
                if (b.getKey().getAccessType().equals(FTTaskBufferId.AccessType.DB_TRANSCRIPTS)) {
                    tbs.add(b.getValue());
                }
            }
        }
        for (FTTaskBuffer tb : tbs) {
            tb.onChange();
        }
    }

    /**
     * Handles each part of the set in turn; a null or empty set does nothing, and parts not listed
     * are ignored.
     */
    private void onChangeTranscriptsDomain(EnumSet<FTDataPart.Part> parts) {
        log.debugf("onChangeTranscriptsDomain(parts=%s) entering, domainId=%s", parts, domainId);
        if (parts != null && !parts.isEmpty()) {
            for (FTDataPart.Part part : parts) {
                switch (part) {
                    case RowSet:
                        onChangeTranscriptsDomainRowSet();
                        break;
                    case RowSetEveryCampaign:
                        onChangeTranscriptsDomainRowSetEveryCampaign();
                        break;
                    case Pattern:
                        getDBAssistant().invalidateDomain(domainId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Finds the campaign-group transcripts buffer whose campaign id matches; a null, zero or
     * negative id returns null without scanning.
     */
    private FTTaskBuffer getFTTaskBufferDBTranscript(Long campaignId) {
        if (campaignId != null && campaignId > 0L) {
            FTTaskBuffer tb = null;
            synchronized (taskBuffers) {
                for (Map.Entry<FTTaskBufferId, FTTaskBuffer> b : taskBuffers.entrySet()) {
                    if (!b.getKey().getAccessType().equals(FTTaskBufferId.AccessType.DB_TRANSCRIPTS)
                        || !b.getKey().getGroupType().equals(FTTaskBufferId.GroupType.CAMPAIGN)
                        || !(b.getValue() instanceof FTTaskBufferDBTranscripts)) {
                        continue;
                    }
                    FTTaskBufferDBTranscripts ttb = (FTTaskBufferDBTranscripts) b.getValue();
                    if (ttb.getCampaignId() == campaignId.longValue()) {
                        tb = b.getValue();
                        break;
                    }
                }
                return tb;
            }
        }
        return null;
    }

    /**
     * Rebinds a campaign's transcripts buffer when its effective credential changes; nothing
     * happens if no such buffer exists or the campaign is no longer in the domain.
     */
    private void onChangeTranscriptsCampaignCredentials(Long campaignId) {
        try {
            FTTaskBuffer tb = getFTTaskBufferDBTranscript(campaignId);
            if (tb == null) {
                return;
            }
            FTCredentials oldCredentials = null;
            // The current credential is read from the buffer's handler only when it is a line
            // manager implementation; otherwise the old value stays null.
            TaskBufferListener taskBufferListener = tb.getHandler();
            if (taskBufferListener instanceof FTLineManagerImpl) {
                FTLineManagerImpl ftLineManagerImpl = (FTLineManagerImpl) taskBufferListener;
                oldCredentials = ftLineManagerImpl.getCredential();
                log.debug("onChangeTranscriptsCampaignCredentials(" + campaignId + ") oldCredentials = " + oldCredentials);
            }
            FTDomain ftDomain = getDBAssistant().getDomainById(domainId);
            FTCampaign ftCampaign = null;
            for (FTCampaign domainCampaign : ftDomain.getCampaigns()) {
                if (domainCampaign.id == campaignId.longValue()) {
                    ftCampaign = domainCampaign;
                    break;
                }
            }
            if (ftCampaign == null) {
                return;
            }
            DomainFtpValue domainFtpValue = ftDomain.getDomainFtpValue();
            // The campaign's own transcript credential is used unless empty, then the domain
            // transcript credential if the domain has FTP settings.
            FTCredentials newCredentials = ftCampaign.getTranscriptsCredentials();
            if (!FTUtil.isCredentialNonEmpty(newCredentials) && domainFtpValue != null) {
                newCredentials = domainFtpValue.getFtTranscriptsCredentials();
            }
            boolean isExport = false;
            // When per-campaign export is set, only the campaign's own flag counts. Otherwise the
            // domain export flags decide.
            if (ftCampaign.isExportTranscriptsPerCampaign()) {
                isExport = ftCampaign.isExportTranscripts();
            } else {
                if (domainFtpValue != null && (domainFtpValue.isExportChatTranscripts() || domainFtpValue.isExportEmailTranscripts() || domainFtpValue.isExportSocialTranscripts())) {
                    isExport = true;
                }
            }
            log.debug("onChangeTranscriptsCampaignCredentials(" + campaignId + ") newCredentials = " + newCredentials + ", isExport = " + isExport);
            if (!isExport) {
                // With export off the target becomes null, so a bound buffer is unbound and left
                // without a line manager.
                newCredentials = null;
            }
            // Example: old credential A, new credential A with export on gives no change; with
            // export turned off the new value is null, differs from A, and the buffer is unbound.
            if (Objects.equals(oldCredentials, newCredentials)) {
                return;
            }
            unbind(tb);
            // Binding again only with a non-empty credential means an empty target leaves the
            // buffer unbound after the unbind above.
            if (FTUtil.isCredentialNonEmpty(newCredentials)) {
                bind(getLineManager(newCredentials), tb);
            }
            return;
        } catch (DatabaseException de) {
            log.error("DatabaseException in onChangeTranscriptsDomainCredentials(), domainId=" + domainId, de);
        }
    }

    private void onChangeTranscriptsCampaignRowSet(Long campaignId) {
        FTTaskBuffer tb = getFTTaskBufferDBTranscript(campaignId);
        if (tb != null) {
            tb.onChange();
        }
    }

    /**
     * Only RowSet and Credentials parts matter for campaign transcripts; a null campaign id or an
     * empty part set does nothing.
     */
    private void onChangeTranscriptsCampaign(Long campaignId, EnumSet<FTDataPart.Part> parts) {
        log.debugf("onChangeTranscriptsCampaign(campaignId=%s, parts=%s) entering, domainId=%s", campaignId, parts, domainId);
        if (campaignId != null && (parts != null && !parts.isEmpty())) {
            for (FTDataPart.Part part : parts) {
                switch (part) {
                    case RowSet:
                        onChangeTranscriptsCampaignRowSet(campaignId);
                        break;
                    case Credentials:
                        onChangeTranscriptsCampaignCredentials(campaignId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hands the mandate to the handler and, when it turns an expired or missing mandate into a
     * current one, triggers a RowSetEveryCampaign reload so every buffer rereads its rows.
     */
    @Override
    public void grantMandate(FTMandate mandate) {
        log.debug("grantMandate:" + mandate);
        // Example: the held mandate ended at time 1000 and now is 2000, so the domain was
        // inactive; a new mandate ending at 5000 becomes active and fires the reload, while one
        // ending at 1500 does not.
        boolean wasInactive = mandateHandler.getMandate() == null
            || mandateHandler.getMandate().getPeriodEnd() <= System.currentTimeMillis();
        boolean becomeActive = mandate.getPeriodEnd() > System.currentTimeMillis();
        mandateHandler.grantMandate(mandate);
        if (wasInactive && becomeActive) {
            onChange(FTDataPart.domain(getDomainId(), EnumSet.of(FTDataPart.Part.RowSetEveryCampaign)));
        }
    }

    @Override
    public void revokeMandate(FTMandate mandate) {
        log.debug("revokeMandate" + mandate);
        mandateHandler.revoke();
    }

    public FTMandate getMandate() {
        return mandateHandler == null ? null : mandateHandler.getMandate();
    }

    /**
     * Routes a newly submitted transcript to the transcripts buffer of its campaign, or of the
     * domain when the campaign id is null or zero, and returns true once one buffer accepts it.
     */
    public boolean afterTranscriptSubmitted(String interactionId) {
        log.debugf("afterTranscriptSubmitted(%s)", interactionId);
        // accountId is set only when a transcripts buffer has been created, so without one there
        // is nothing to notify.
        if (accountId == null) {
            log.debugf("afterTranscriptSubmitted(%s) accountId == null, return false", interactionId);
            return false;
        }
        MultiChannelTranscriptsExportTableImpl transcriptsExportTable = new MultiChannelTranscriptsExportTableImpl(accountId,
            domainId,
            customerInfo.get().getPartitionId(),
            customerInfo.get().getDBInfo());
        FTTaskBufferId transcriptsBufferId;
        try {
            FTDomain domain = getDomain();
            // One interaction may map to several campaign ids; each is tried in turn until a
            // matching buffer is found.
            Collection<Long> cc = transcriptsExportTable.getCampaignIdBySession(interactionId);
            if (cc.isEmpty()) {
                log.debugf("afterTranscriptSubmitted(%s) not found", interactionId);
                return false;
            }
            for (Long c : cc) {
                transcriptsBufferId = null;
                if (c == null || Long.valueOf(0L).equals(c)) {
                    transcriptsBufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_TRANSCRIPTS,
                        FTTaskBufferId.GroupType.DOMAIN, domainId, domain.name,
                        domainId);
                } else {
                    for (FTCampaign campaign : domain.getCampaigns()) {
                        if (campaign.id == c.longValue()) {
                            transcriptsBufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_TRANSCRIPTS,
                                FTTaskBufferId.GroupType.CAMPAIGN, campaign.id,
                                campaign.name, domainId);
                            log.debugf("afterTranscriptSubmitted(%s) campaign found %d", interactionId, c);
                            break;
                        }
                    }
                }

                // A campaign id not present in the domain yields no buffer id, and the loop moves
                // on to the next campaign id.
                if (transcriptsBufferId == null) {
                    log.debugf("afterTranscriptSubmitted(%s) transcriptsBufferId not found, return false", interactionId);
                    continue;
                }
                FTTaskBuffer taskBuffer = taskBuffers.get(transcriptsBufferId);
                if (taskBuffer instanceof FTTaskBufferDBTranscripts) {
                    FTTaskBufferDBTranscripts ftTaskBufferDBTranscripts = (FTTaskBufferDBTranscripts) taskBuffer;
                    int i = ftTaskBufferDBTranscripts.afterTranscriptSubmitted(interactionId);
                    log.debugf("afterTranscriptSubmitted(%s) buffer = %s, number of tasks added %d", interactionId, ftTaskBufferDBTranscripts, i);
                    // Returns after the first buffer that accepts the transcript, whatever number
                    // of tasks it reports adding.
                    return true;
                } else {
                    log.debugf("afterTranscriptSubmitted(%s) taskBuffer is not instance of FTTaskBufferDBTranscripts, buffer = %s", interactionId, taskBuffer);
                }
            }
            return false;
        } catch (Exception e) {
            log.error("Exception in afterTranscriptSubmitted", e);
            return false;
        }
    }

    /**
     * Multi-line dump of the domain state for logs, wrapping the superclass text in braces.
     */
    @Override
    public String toString() {
        StringBuilder r = new StringBuilder();
        r.append(super.toString()).append("{\n");
        r.append("  domainConfig: ").append(domainConfig.toString()).append("\n");
        r.append("  scheduledTrafficSwitch: ").append(scheduledTrafficSwitch.toString()).append("\n");
        r.append("  domainId: ").append(domainId).append("\n");
        r.append("  customerInfo: ").append(customerInfo).append("\n");
        r.append("  credentialsCache: ").append(credentialsCache).append("\n");
        r.append("  mandateHandler: ").append(mandateHandler).append("\n");
        r.append("  accountId: ").append(accountId).append("\n");
        r.append("}");

        return r.toString();
    }
}
