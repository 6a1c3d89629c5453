package com.syratec.cc.conf;

import com.syratec.audit.event.logger.AccessMode;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Five9AccessSettingsChange;
import com.syratec.audit.event.logger.FtpChange;
import com.syratec.audit.event.logger.FtpCredentials;
import com.syratec.audit.event.logger.FtpParams;
import com.syratec.audit.event.logger.RecordingFileNamePattern;
import com.syratec.audit.event.logger.RecordingFileNamePatterns;
import com.syratec.audit.event.logger.RecordingsFtpParams;
import com.syratec.audit.event.logger.ScheduledReportsFtpParams;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.TranscriptsFileNamePattern;
import com.syratec.audit.event.logger.TranscriptsFileNamePatterns;
import com.syratec.audit.event.logger.TranscriptsFtpParams;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CallLoggingSettings;
import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.DispositionParamValue;
import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.L360Settings;
import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.SalesforceSettings;
import com.syratec.cc.interfaces.TranscriptFileNameItem;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptsExportXMLConfig;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PartitionLocalHome;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.RoleLocalHome;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import javax.ejb.FinderException;
import org.jboss.logging.Logger;

/**
 * CC Configuration Manager
 */
public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {
    private final CallCenterService ccs;
    /** Partition EJB Object */
    private PartitionLocal partLocal = null;
    /** Partition EJB Home */
    private final PartitionLocalHome partLocalHome;

    /** Partition Id */
    private Long partitionId;

    private final Long domainId;

    private final DomainLocal domainLocal;

    /** Customer settings */
    private CustomerSettingsLocal customerSettingsLocal;

    /** Domain settings */
    private final DomainSettingsLocal domainSettingsLocal;

    private final Logger log;

    /**
     * True only when the supervisor app type override is on and the type includes Java.
     */
    private static boolean hasJavaSupervisor(DomainConfig domainConfig) {
        return domainConfig.getSupervisorAppTypeOverload() && domainConfig.getSupervisorAppType()
                .containsJava();
    }

    /**
     * Only checked while the domain is migrating. Settings are rejected if they would turn on Java
     * agent or Java supervisor where the current config has it off; turning them off is allowed.
     */
    private void validateForPhoenixCompatibility(String settings) throws PhoenixDomainConfigException {
        if (!ccs.getPhoenixDomainInfo().isMigrating()) {
            return;
        }
        try {
            final DomainConfig newDomainConfig = new DomainConfig(settings);
            final DomainConfig currentDomainConfig = getDomainConfig();
            if (!hasJavaAgent(currentDomainConfig) && hasJavaAgent(newDomainConfig) ||
                    !hasJavaSupervisor(currentDomainConfig) && hasJavaSupervisor(newDomainConfig)) {
                throw new PhoenixDomainConfigException("Domain is under authentication migration");
            }
        } catch (XMLConfig.XMLConfigException e) {
            // invalid settings are only logged here
            log.error("Invalid domain settings: " + settings, e);
        }
    }

    private L360Settings getL360Settings() {
        final DomainConfig domainConfig = getDomainConfig();
        final String userName = domainConfig.getL360Username();
        final byte[] password = domainConfig.getL360Password();
        final boolean assignOnScreenPop = domainConfig.getL360AssignOnScreenPop();
        final boolean reassignOnScreenPop = domainConfig.getL360ReassignOnScreenPop();
        return new L360Settings(userName, password, assignOnScreenPop, reassignOnScreenPop);
    }

    private CallLoggingSettings getCallLoggingSettings() {
        final DomainConfig domainConfig = getDomainConfig();
        return new CallLoggingSettings(domainConfig.getIsEnhancedCallLoggingEnabled());
    }

    public SalesforceSettings getSalesforceSettings() {
        final DomainConfig domainConfig = getDomainConfig();
        final String userName = domainConfig.getSalesforceUsername();
        final byte[] password = domainConfig.getSalesforcePassword();
        final byte[] securityToken = domainConfig.getSalesforceSecurityToken();
        final byte[] consumerKey = domainConfig.getSalesforceConsumerKey();
        final byte[] consumerSecret = domainConfig.getSalesforceConsumerSecret();
        final boolean enabled = domainConfig.getSalesforceEmailEnabled();
        return new SalesforceSettings(enabled, userName, password, securityToken, consumerKey, consumerSecret);
    }

    /**
     * getAvailableRoles
     *
     * @param sessionID <code>CCSessionId</code>
     * @return Collection of <RoleValue> objects
     * @throws FinderException
     */
    public Collection<RoleValue> getAvailablePDRoles(CCSessionId sessionID) throws FinderException {
        Collection<RoleValue> roles = null;

        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAvailableRoles");
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        // The flags belong to the user session and decide below which roles are offered.
        boolean[] flags = ccs.getUserSessionManager().getUserSession(sessionID).getFlags();

        // Order of the returned roles: Agent, optional DomainAdmin, DomainSupervisor, Reporting,
        // CrmManager.
        roles = new ArrayList<>(5);

        try {
            RoleLocalHome roleHome = LocalHomes.getRoleHome(false);
            roles.add(roleHome.findByName("Agent").getRoleValue());
            // domain admin is offered only when the session user has flag 64 set
            if (FlagsUtil.isSet(flags, 64)) {
                roles.add(roleHome.findByName("DomainAdmin").getRoleValue());
            }

            roles.add(roleHome.findByName("DomainSupervisor").getRoleValue());

            roles.add(roleHome.findByName("Reporting").getRoleValue());
            roles.add(roleHome.findByName("CrmManager").getRoleValue());
        }
        catch (FinderException fe) {
            // Any missing role name fails the whole call; no partial list is returned.
            log.error("Error during getAvailablePDRoles", fe);
            throw fe;
        }

        if (log.isDebugEnabled()) {
            log.debug("Got " + roles.size() + " role(s)");
        }

        return roles;
    }

    /**
     * getStationGroups
     *
     * @param sessionID <code>CCSessionId</code>
     * @return Collection of <StationGroupValue> objects
     * @throws FinderException
     */
    public Collection<StationGroupValue> getStationGroups(CCSessionId sessionID) throws FinderException {
        Collection<StationGroupValue> stationGroups = null;

        if (log.isDebugEnabled()) {
            log.debug("Attempting getStationGroups");
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        try {
            stationGroups = CollectionDecorator.genericsCast(partLocalHome.getStationGroups(partitionId));
        }
        catch (FinderException fe) {
            log.error("Error while getting station groups", fe);
            throw fe;
        }

        if (log.isDebugEnabled()) {
            log.debug("Got " + stationGroups.size() + " station group(s)");
        }

        return stationGroups;
    }

    /**
     * getUserDefaultFlags
     *
     * @return boolean[]
     */
    public boolean[] getUserDefaultFlags() {
        return partLocal.getAccount().getExtents().getUserDefaultFlags();
    }

    public DomainFtpValue getDomainValue(CCSessionId sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getDomainValue ");
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return getDomainFtpValue();
    }

    private DomainFtpValue getDomainFtpValue() {
        DomainFtpValue domainFtpValue = new DomainFtpValue();
        try {
            domainFtpValue.setFtRecordingCredentials(customerSettingsLocal.getRecordingsCredentials());
            domainFtpValue.setDeleteRecordingsOnFTPUpload(domainSettingsLocal.getDeleteRecordingOnFTPUpload());
            domainFtpValue.setFtReportCredentials(customerSettingsLocal.getReportsCredentials());

            domainFtpValue.setFtpCustomization(FlagsUtil.isSet(domainLocal.getFlags(), 46));
            domainFtpValue.setFtTranscriptsCredentials(customerSettingsLocal.getTranscriptsCredentials());
        }
        catch (Exception e) {
            log.error("failed to load the recording export config for the domain", e);

            domainFtpValue.setReportFtpHostName(domainLocal.getReportFtpHostname());
            domainFtpValue.setReportFtpUserName(domainLocal.getReportFtpUsername());
            domainFtpValue.setReportFtpPassword(domainLocal.getReportFtpPassword());
        }
        // The recording pattern and transcript config are loaded in separate try blocks, so a
        // failure in one still returns whatever else was filled; the result is never null.
        try {
            domainFtpValue.setFileNameParts(domainSettingsLocal.getRecordingPathPatten().getPatternAsList());
        }
        catch (Exception e) {
            log.warn("failed to load the recording export config for domain#" + domainId, e);
        }
        try {
            TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(domainSettingsLocal.getSettings());
            xmlConfig.fillDomainFtpValue(domainFtpValue);
        }
        catch (Exception e) {
            log.warn("Failed to load transcript export config for domain#" + domainId, e);
        }
        return domainFtpValue;
    }

    public void setDomainData(CCSessionId sessionID, DomainFtpValue dValue, Source source) {
        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);
        boolean isRecordingPathPattenChanged = false;
        boolean isTranscriptsPattenChanged = false;

        DomainFtpValue oldValue = null;
        // The domain-settings lock is taken before the transaction and released in the finally
        // block, so it is held across commit and the settings-cache refresh; every exit, including
        // the early return on failure, releases it.
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            // The old value is read inside the same transaction and lock, so the audit event and
            // the delete-on-upload comparison below see the state that was replaced, not a
            // concurrent one.
            oldValue = getDomainFtpValue();
            CustomizablePathXMLConfig xmlConfigOld = new CustomizablePathXMLConfig(null);
            xmlConfigOld.setPattern("domain_customizable_path_pattern",
                    domainSettingsLocal.getRecordingPathPatten());
            RecordingPathPattern newRecordingPathPattern = new RecordingPathPattern(dValue.getFileNameParts());
            CustomizablePathXMLConfig xmlConfigNew = new CustomizablePathXMLConfig(null);
            xmlConfigNew.setPattern("domain_customizable_path_pattern", newRecordingPathPattern);
            // Change detection compares the serialized XML of both patterns rather than the
            // pattern objects, so two lists that serialize the same count as unchanged and no
            // pattern sync is triggered.
            isRecordingPathPattenChanged = !xmlConfigOld.getXML().equals(xmlConfigNew.getXML());
            log.debug("setDomainData(..) isRecordingPathPattenChanged=" + isRecordingPathPattenChanged);

            domainSettingsLocal.setRecordingPathPatten(newRecordingPathPattern);
            // A null transcript pattern leaves the stored transcript settings untouched; the
            // settings are rewritten only when the new XML is non-null and differs from the old.
            if (dValue.getTranscriptPattern() != null) {
                TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(domainSettingsLocal.getSettings());
                String xmlTranscriptsConfigOld = xmlConfig.getXML();
                xmlConfig.setDomainFtpValue(dValue);
                String xmlTranscriptsConfigNew = xmlConfig.getXML();
                if (xmlTranscriptsConfigNew != null && !xmlTranscriptsConfigNew.equals(xmlTranscriptsConfigOld)) {
                    isTranscriptsPattenChanged = true;
                    domainSettingsLocal.setSettings(xmlTranscriptsConfigNew);
                }
            }
            customerSettingsLocal.setRecordingsCredentials(dValue.getFtRecordingCredentials());
            domainSettingsLocal.setDeleteRecordingOnFTPUpload(dValue.isDeleteRecordingsOnFTPUpload());
            customerSettingsLocal.setReportsCredentials(dValue.getFtReportCredentials());

            // Transcript credentials are only overwritten when supplied, whereas recording and
            // report credentials are always written, even when null.
            if (dValue.getFtTranscriptsCredentials() != null) {
                customerSettingsLocal.setTranscriptsCredentials(dValue.getFtTranscriptsCredentials());
            }

            // The settings string is read before commit so the cache is filled with exactly what
            // this transaction wrote.
            String settings = domainSettingsLocal.getSettings();
            tx.commit();
            cacheDomainSettings(settings);

        }
        catch (Exception e) {
            log.error("failed to save the recording export config for the domain " + dValue.toString(), e);
            // On any failure nothing after the try runs: no audit event, no credential push, no
            // recording sync and no file-transfer notification.
            return;
        }
        finally {
            lock.release();
        }
        // Everything from here on runs only after a successful commit and after the lock is
        // released.
        final FtpChange construct = construct(oldValue, dValue);
        EventLoggerHolder.log(logger -> logger.onFtpParamsChanged(ccs.getDomainId(), source, construct));
        FTCredentials recCred = dValue.getFtRecordingCredentials();
        ccs.setDomainCredentials(recCred);

        syncRecordingPathPattern(isRecordingPathPattenChanged);
        // The export-rule manager is told only when the delete-on-upload flag actually flipped.
        if (oldValue.isDeleteRecordingsOnFTPUpload() != dValue.isDeleteRecordingsOnFTPUpload()) {
            ccs.getRecordingManager()
                    .getFileExportRuleManager()
                    .setDeleteRecordingsOnFTPUpload(dValue.isDeleteRecordingsOnFTPUpload());
        }
        // Pattern is added to the changed parts only if either the recording or the transcript
        // pattern changed; credentials are always reported as changed.
        FTNotification.onDomainSettingsChanged(ccs.getDomainId(), null,
                (isRecordingPathPattenChanged || isTranscriptsPattenChanged)
                        ? EnumSet.of(FTDataPart.Part.Credentials, FTDataPart.Part.Pattern)
                        : EnumSet.of(FTDataPart.Part.Credentials));
    }

    protected void syncRecordingPathPattern(boolean isRecordingPathPattenChanged) {
        if (isRecordingPathPattenChanged) {
            ccs.getRecordingManager().syncRecordingPathPattern();
        }
    }

    /**
     * Null old or new settings become empty audit objects rather than null.
     */
    private static Five9AccessSettingsChange construct(
            final Five9AccessSettings oldValue, final Five9AccessSettings newValue) {
        return new Five9AccessSettingsChange(convert(oldValue), convert(newValue));
    }

    private static com.syratec.audit.event.logger.Five9AccessSettings convert(final Five9AccessSettings value) {
        final com.syratec.audit.event.logger.Five9AccessSettings result = new com.syratec.audit.event.logger
                .Five9AccessSettings();
        // Access mode is mapped by enum name, so both enums must keep matching constant names or
        // valueOf throws.
        if (value != null) {
            if (value.getAccessMode() != null) {
                result.setAccessMode(AccessMode.valueOf(value.getAccessMode()
                        .name()));
            }
            result.setFromMillis(value.getFromMillis());
            result.setToMillis(value.getToMillis());
            result.setNotifyByEmail(value.isNotifyByEmail());
            result.setEmail(value.getEmail());
        }
        return result;
    }

    private static FtpChange construct(final DomainFtpValue oldValue, final DomainFtpValue newValue) {
        return new FtpChange(convert(oldValue), convert(newValue));
    }

    /**
     * A null value yields FtpParams with no recordings, reports or transcripts set.
     */
    private static FtpParams convert(final DomainFtpValue value) {
        final FtpParams result = new FtpParams();
        if (value != null) {
            result.setRecordings(new RecordingsFtpParams(
                    convert(value.getFtRecordingCredentials()),
                    value.isDeleteRecordingsOnFTPUpload(),
                    convert(value.getFileNameParts())));
            result.setScheduledReports(new ScheduledReportsFtpParams(
                    convert(value.getFtReportCredentials())));
            result.setTranscripts(new TranscriptsFtpParams(
                    convert(value.getFtTranscriptsCredentials()),
                    value.isExportChatTranscripts(),
                    value.isExportEmailTranscripts(),
                    value.isExportSocialTranscripts(),
                    convert(value.getTranscriptPattern(), value.getTranscriptsTimeZone())));
        }
        return result;
    }

    private static TranscriptsFileNamePatterns
    convert(final List<TranscriptFileNameItem> patterns, final TimeZone tz) {
        final TranscriptsFileNamePatterns result = new TranscriptsFileNamePatterns();
        if (patterns != null) {
            // Null items still add an empty pattern, so the audit list keeps the same size and
            // positions as the input.
            List<TranscriptsFileNamePattern> list = new ArrayList<>(patterns.size());
            for (final TranscriptFileNameItem item : patterns) {
                TranscriptsFileNamePattern pattern = new TranscriptsFileNamePattern();
                if (item != null) {
                    if (item.getType() != null) {
                        pattern.setType(item.getType().getName());
                    }
                    if (item.getValue() != null) {
                        pattern.setValue(item.getValue());
                    }
                }
                list.add(pattern);
            }
            result.setPatterns(list);
            if (tz != null) {
                // The time zone is recorded by display name here but by ID in the recording
                // patterns.
                result.setTimeZone(tz.getDisplayName());
            }
        }
        return result;
    }

    private static RecordingFileNamePatterns convert(final List<RecordingFileNameItem> patterns) {
        final RecordingFileNamePatterns result = new RecordingFileNamePatterns();
        if (patterns != null) {
            List<RecordingFileNamePattern> list = new ArrayList<>(patterns.size());
            for (final RecordingFileNameItem item : patterns) {
                RecordingFileNamePattern pattern = new RecordingFileNamePattern();
                if (item != null) {
                    if (item.getType() != null) {
                        pattern.setType(item.getType().getName());
                    }
                    if (item.getConstantValue() != null) {
                        pattern.setValue(item.getConstantValue());
                    }
                    // Only one time zone is kept for all recording patterns; the last item
                    // carrying one wins.
                    if (item.getTimeZone() != null) {
                        result.setTimeZone(item.getTimeZone().getID());
                    }
                }
                list.add(pattern);
            }
            result.setPatterns(list);
        }
        return result;
    }

    private static FtpCredentials convert(final FTCredentials value) {
        final FtpCredentials result = new FtpCredentials();
        if (value != null) {
            if (value.getProtocol() != null) {
                // Only SFTP counts as secure; any other protocol is recorded as not secure, and a
                // null protocol leaves the field unset.
                if (value.getProtocol().equals(FTCredentials.Protocol.SFTP)) {
                    result.setIsSecure(true);
                } else {
                    result.setIsSecure(false);
                }
            }

            // Example: host "ftp.host" with port 2222 is recorded as "ftp.host:2222"; an empty or
            // null host leaves the hostname unset.
            if (value.getHost() != null && !value.getHost().isEmpty()) {
                if (value.getPort() != null) {
                    result.setHostname(value.getHost() + ":" + value.getPort());
                } else {
                    result.setHostname(value.getHost());
                }
            }

            result.setUsername(value.getUser());
            // Records only whether user keys exist, never the keys themselves.
            result.setUserKey(!value.getUserKeys().isEmpty());
        }
        return result;
    }

    public void setDispositionParamValue(DispositionParamValue val) {
        // The transaction is ended in finally whether commit happened or not.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // The domain is looked up fresh by id inside the transaction rather than through the
            // cached domainLocal field.
            DomainLocal domainLocal = LocalHomes.getDomainHome(true)
                    .findByPrimaryKey(domainId);
            long flags = domainLocal.getFlags();
            // disposition flags are stored inverted: a set bit disables the option
            flags = FlagsUtil.set(flags, 19, !val.isCallDetailsEnabled());
            flags = FlagsUtil.set(flags, 18, !val.isCustomerDetailsEnabled());
            flags = FlagsUtil.set(flags, 20, !val.isCommentsEnabled());
            flags = FlagsUtil.set(flags, 21, !val.isWorksheetEnabled());
            domainLocal.setFlags(flags);
            tx.commit();
        }
        catch (Exception e) {
            log.error("Unable to set flags on domain with ID " + domainId, e);
            // The original cause is logged but not chained into the thrown exception.
            throw new RuntimeException("This feature is temporary unavailable");
        }
        finally {
            tx.end();
        }
    }

    public DispositionParamValue getDispositionParamValue() {
        long flags = domainLocal.getFlags();
        DispositionParamValue val = new DispositionParamValue();
        // Reading mirrors the inverted storage: an option is enabled when its bit is clear.
        val.setCallDetailsFlag(FlagsUtil.isNotSet(flags, 19));
        val.setCustomerDetailsFlag(FlagsUtil.isNotSet(flags, 18));
        val.setCommentsFlag(FlagsUtil.isNotSet(flags, 20));
        val.setWorksheetFlag(FlagsUtil.isNotSet(flags, 21));
        return val;
    }

    public void setVM2EmailValue(DomainVM2EmailValue value) {
        domainSettingsLocal.setVm2EmailReplyToAddr(value.getReplyTo());
        domainSettingsLocal.setVm2EmailMaxVmSize(value.getMaxVMSize());
    }

    public PwdPolicy getPasswordPolicy() {
        log.debug("ENTRY getPasswordPolicy()");
        return domainSettingsLocal.getPasswordPolicy();
    }

}
