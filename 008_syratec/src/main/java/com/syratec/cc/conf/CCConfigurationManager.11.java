package com.syratec.cc.conf;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.SsoParams;
import com.syratec.cc.PDListTableImpl;
import com.syratec.cc.conf.interfaces.CampaignDialingConfig;
import com.syratec.cc.conf.interfaces.GracefulAgentStateTransitionSettingsChangedListener;
import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.conf.util.GracefulAgentStateTransitionSettingsUtils;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CampaignIsUsedAsDefaultForManualExternalCallsRemovingException;
import com.syratec.cc.interfaces.CampaignStrategyUtil;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.interfaces.PDListUtil;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PhoneUtils.NumberFormat;
import com.syratec.cc.interfaces.SsoIdentityProviderLocalHome;
import com.syratec.cc.interfaces.SsoIdentityProviderUtil;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainSAMLLocal;
import com.syratec.inf.interfaces.DomainSAMLLocalHome;
import com.syratec.inf.interfaces.SAMLConfig;
import com.syratec.inf.interfaces.SAMLConfigIncorrectException;
import com.syratec.inf.interfaces.SAMLConfigUtils;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;
import com.syratec.util.StrUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import net.jcip.annotations.GuardedBy;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {

    private final CallCenterService ccs;
    private final Logger log;

    /**
     * Partition ID
     */
    private Long partitionId;

    private final Long domainId;
    private final DomainLocal domainLocal;

    /* Data base  related settings */
    private boolean canCampaignIgnoreDNCList;

    /* predictive dialing algorithm */
    private boolean isPredictiveAlgorithmV2;

    /*disabled custom lists limit*/
    private boolean isDomainWithExtendedListsRange;

    private OutboundCallsConfig outboundCallsConfig;
    private final Object outboundCallsConfigSync = new Object();

    private volatile CampaignDialingConfig campaignDialingConfig;

    private final DomainSettingsLocal domainSettingsLocal;

    /* PhoneUtils  related settings */
    private NumberFormat numberFormat;

    private TreeMap<Integer, String> phonePrefixMap;
    // enabled phone prefix map
    private TreeMap<String, String> enabledPhonePrefixMap;

    private TreeMap<String, NumberFormat> shortCountryNameNfMap;

    private Map<String, NumberFormat> numberFormats;

    private volatile IVRChannelConfig ivrChannelConfig;

    private final Object gastSettingsSyncObj = new Object();

    @GuardedBy("gastSettingsSyncObj")
    private final Collection<GracefulAgentStateTransitionSettingsChangedListener> gastSettingsChangedListeners;

    @GuardedBy("gastSettingsSyncObj")
    private GracefulAgentStateTransitionSettings cachedGASTSettings;

    /**
     * @return  {@code true} if at least one email uploaded file associated with
     * the disposition cannot be found, otherwise {@code false}
     */
    @Override
    public boolean hasDispositionMissedData(Long id) throws FinderException {
        // The result is true if any template or attachment file is missing. Every file is still
        // checked because |= does not short-circuit, so each file's missingFile attribute is
        // refreshed.
        boolean missedDataFound = false;
        PDDispositionFullValue disposition = (PDDispositionFullValue) ccs.getObjectsManager().getCache().getDispositions().findById(id);
        if (disposition != null) {
            PDEmailValue[] emails = disposition.getPDEmails();
            for (PDEmailValue email : emails) {
                PDEmailUploadedFileValue template = email.getTemplate();
                if (template != null) {
                    missedDataFound |= checkEmailUploadedFile(template);
                }
                PDEmailUploadedFileValue[] eufs = email.getPDEmailAttachments();
                if (eufs != null) {
                    for (PDEmailUploadedFileValue euf : eufs) {
                        missedDataFound |= checkEmailUploadedFile(euf);
                    }
                }
            }
            // The disposition's flag is updated on every check, including clearing it once all the
            // files are back.
            doMarkDispositionMissedData(disposition, missedDataFound);
        } else {
            throw new FinderException("Disposition with id=" + id + " is not found");
        }
        return missedDataFound;
    }

    /**
     * Returns true only when the stored file name points to a NAS file that does not exist. A
     * blank file name is logged and counted as not missing.
     */
    public boolean checkEmailUploadedFile(PDEmailUploadedFileValue euf) throws FinderException {
        PDEmailUploadedFileLocal local = PDEmailUploadedFileUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(euf.getId());
        String filename = local.getFilename();
        if (StrUtils.isBlank(filename)) {
            log.error("Email uploaded file contains null or empty file name" + euf);
            return false;
        }
        NASFile nasFile = new NASFile(ccs.getPromptManager().getNasId(), FileUtils.getNasFileUtil().getRelativePath(new File(filename)));
        boolean missingFile = !nasFile.exists();
        if (missingFile) {
            // The attribute is removed only if it is present, so a file that was never missing is
            // not touched.
            euf.setAttribute("missingFile", true);
        } else if (euf.getAttribute("missingFile") != null) {
            euf.removeAttribute("missingFile");
        }
        return missingFile;
    }

    public void markDispositionMissedData(Long dispId, boolean hasMissed) {
        // The disposition lock makes the lookup and update here atomic against other disposition
        // changes.
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DISPOSITION, 1);
        try {
            PDDispositionFullValue disposition = (PDDispositionFullValue) ccs.getObjectsManager().getCache().getDispositions().findById(dispId);
            if (disposition != null) {
                doMarkDispositionMissedData(disposition, hasMissed);
            }
        } finally {
            lock.release();
        }
    }

    /**
     * The cache is updated only when the flag actually flips. Setting it again or clearing it when
     * it is absent writes nothing.
     */
    private void doMarkDispositionMissedData(PDDispositionFullValue disposition, boolean hasMissed) {
        boolean changed = false;
        if (!hasMissed) {
            Object old = disposition.removeAttribute("missingFile");
            changed = old != null;
            if (changed) {
                log.info("Disposition id=" + disposition.dumpId() + " name='" + disposition.getName() + "' has found file early missed file data");
            }
        } else {
            Object old = disposition.setAttribute("missingFile", true);
            changed = old == null;
            if (changed) {
                log.info("Disposition id=" + disposition.dumpId() + " name='" + disposition.getName() + "' has missed file data");
            }
        }
        if (changed) {
            ccs.getObjectsManager().getCache().getDispositions().update(disposition);
        }
    }

    public Collection<Long> getAllDispositionsMissedData() {
        Collection<Long> result = new ArrayList<>();
        for (PDDispositionFullValue v : ccs.getObjectsManager().getCache().getDispositions().getValues()) {
            try {
                // A disposition that disappears between the listing and the check is logged and
                // skipped. It does not end the scan.
                if (hasDispositionMissedData(v.getId())) {
                    result.add(v.getId());
                }
            } catch (FinderException e) {
                log.warn("Unexpected exception occured when checking disposition for missed data", e);
            }
        }
        return result;
    }


    /**
     * Creates the tables of all lists of the domain if they do not exist yet.
     */
    public void ensureListTablesExist() {
        log.debug("Entering ensureListTablesExist");
        try {
            Collection<PDListValue> lists = PDListUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
            DBInfo dbInfo = domainLocal.getDBInfo();
            Connection conn = DBCon.getCustomerConnection(dbInfo);
            try {
                Statement stmt = conn.createStatement();
                try {
                    // Each list is created on its own, so one failing table does not stop the
                    // rest. The shared statement is still closed afterwards.
                    for (PDListValue list : lists) {
                        try {
                            PDListTableImpl.create("pd_list", null, list.getId(), stmt, /*alterColumns*/ false);
                        } catch (Exception e) {
                            log.error("Error occured while checking lists: ", e);
                        }
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            // Failures to get the lists or the connection are only logged. This method never
            // throws.
            log.error("Exception occured, ensureListTablesExist failed: ", e);
        }
    }

    /**
     * @return Is it allowed for a campaign to ignore the DNC list.
     */
    public boolean canCampaignIgnoreDNCList() {
        return canCampaignIgnoreDNCList;
    }

    /**
     * @return whether the domain uses the extended range for pd lists
     */
    public boolean isExtendedListsRange() {
        return isDomainWithExtendedListsRange;
    }

    /**
     * @return true if "Predictive algorithm version" setting value is 2
     */
    public boolean isPredictiveAlgorithmV2() {
        return isPredictiveAlgorithmV2;
    }

    /**
     * Return the configuration of the outbound calls for this domain
     */
    public OutboundCallsConfig getOutboundCallsConfig() {
        // Reads use the same monitor as the setters, so callers always see a fully built config
        // object.
        synchronized (outboundCallsConfigSync) {
            return outboundCallsConfig;
        }
    }

    /**
     * Set Auto Calls Threshold for this domain
     */
    public void setAutoCallsThreshold(int autoCallsThreshold) {
        synchronized (outboundCallsConfigSync) {
            // The config object is replaced rather than changed in place. The other two fields are
            // copied from the current value under the lock, so concurrent setters do not lose each
            // other's updates.
            outboundCallsConfig = new OutboundCallsConfig(outboundCallsConfig.getMaxOutboundCalls(), autoCallsThreshold,
                    outboundCallsConfig.getAutoCallsAllowed());
        }
    }

    /**
     * Sets the number of maximum allowed outbound calls for domain
     *
     * @param maxOutboundCalls a new value
     */
    public void setMaxOutboundCalls(int maxOutboundCalls) {
        synchronized (outboundCallsConfigSync) {
            outboundCallsConfig = new OutboundCallsConfig(maxOutboundCalls, outboundCallsConfig.getAutoCallsThreshold(),
                    outboundCallsConfig.getAutoCallsAllowed());
        }
    }

    /**
     * Set the "Automatically place outbound attempts" flag for this domain
     */
    public void setAutoCallsAllowed(boolean autoCallsAllowed) {
        synchronized (outboundCallsConfigSync) {
            outboundCallsConfig = new OutboundCallsConfig(outboundCallsConfig.getMaxOutboundCalls(),
                    outboundCallsConfig.getAutoCallsThreshold(), autoCallsAllowed);
        }
    }

    public void setCampaignDialingConfig(CampaignDialingConfig dialingConfig) {
        campaignDialingConfig = dialingConfig;
    }

    public CampaignDialingConfig getCampaignDialingConfig() {
        return campaignDialingConfig;
    }

    public IVRChannelConfig getIvrChannelConfig() {
        return ivrChannelConfig;
    }

    /**
     * Some objects may be used by domain config and may be deleted.
     * This method makes a chance to prevent from deleting objects and check involved objects of domain config.
     * @param  object to remove
     * @throws CampaignIsUsedAsDefaultForManualExternalCallsRemovingException if object is used in domain config as default campaign for manual calls.
     */
    public void checkIsObjectInUseByDomainConfig(Object object) throws CampaignIsUsedAsDefaultForManualExternalCallsRemovingException {
        if (object instanceof PDCampaignValue) {
            PDCampaignValue campaignValue = ((PDCampaignValue)object);
            long defaultCampaignId = getDomainConfig().getDefCampaignForManualCalls();
            Long campaignId = campaignValue.getId();
            // A default campaign id of 0 means no default is set, so no campaign blocks removal in
            // that case.
            if (defaultCampaignId != 0 && campaignId != null && campaignId.longValue() == defaultCampaignId) {
                throw new CampaignIsUsedAsDefaultForManualExternalCallsRemovingException();
            }
        }
    }

    /**
     * @return if the phone number format is international
     */
    public boolean isInternationalNumberFormat() {
        return numberFormat.isE164();
    }

    @Override
    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     * Phone number format for localized license
     */
    public NumberFormat getLocalizedNumberFormat() {
        DomainConfig config = getDomainConfig();
        // Without the localized display flag, the domain format is returned as it is.
        if (!config.getLocalizedNumberDisplayFormat()) {
            return numberFormat;
        }
        // The localized country is looked up by the domain's local country code.
        NumberFormat nf = getNumberFormatById(config.getLocalization(numberFormat.localCountryCode()));
        // country code and prefixes come from the localized country, flags and loopback prefixes from the domain format
        return new NumberFormat(nf.isE164(), nf.localCountryCode(), nf.localInternationalPrefix(),
                nf.localNationalPrefix(), numberFormat.isLocalizedNumberDisplayFormatFlag(),
                numberFormat.isLocalizedCRMAndConnectorsFormatFlag(), numberFormat.getDidLoopbackPrefixes(),
                numberFormat.isStrictValidation());
    }

    public TreeMap<Integer, String> getPhonePrefixMap() {
        return phonePrefixMap;
    }

    public Collection<SAMLConfig> getDomainSAMLConfiguration() throws FinderException {

        Collection<DomainSAMLLocal> ssoIssuersMain = null;
        try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
            try {
                ssoIssuersMain = LocalHomes.getDomainSAMLHome(false).findByDomain(domainId);
            } catch (FinderException e) {
                // If no issuers are found in the main database, an empty result is returned. Any
                // other finder failure is rethrown, and only its message is kept.
                if (e instanceof ObjectNotFoundException) {
                    log.error("Error retrieving SSO issuers from MainDB", e);
                } else {
                    throw new FinderException(e.getMessage());
                }
            }
            SsoIdentityProviderLocalHome ssoIPlh = SsoIdentityProviderUtil.getLocalHome(partitionId);
            Collection<SAMLConfig> result = new ArrayList<>();
            if (ssoIssuersMain != null) {
                for (DomainSAMLLocal local : ssoIssuersMain) {
                    // An issuer with no matching identity provider in the partition is skipped, so
                    // the result can be shorter than the issuer list.
                    SAMLConfig rc = ssoIPlh.findValueByDomainIdSsoIssuer(domainId, local.getSsoIssuer());
                    if (rc != null) {
                        result.add(rc);
                    }
                }
            }
            return result;
        }
    }

    /**
    * Sets SAML attributes for one domain
    * @param configsList
    * @throws FinderException
    * @throws RemoveException
    * @throws CreateException
    */
    public void setDomainSAMLConfiguration(Collection<SAMLConfig> configsList, Source source) throws FinderException,
            SAMLConfigIncorrectException, RemoveException, CreateException
    {
        // A null list leaves the configuration unchanged. An empty list removes every SAML config
        // of the domain.
        if (configsList == null) {
            return;
        }
        SAMLConfigUtils.checkSAMLConfiguration(configsList);
        // The old configuration is read before anything is replaced so that the audit event can
        // show the before and after values.
        Collection<SAMLConfig> oldConfig = getDomainSAMLConfiguration();
        String processingConfigIssuer = "";
        DomainSAMLLocalHome dslhWrite = null;
        try {
            dslhWrite = LocalHomes.getDomainSAMLHome(true);
            // replace the stored values
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                Collection<DomainSAMLLocal> mainDBLocals = dslhWrite.findByDomain(domainId);
                // first remove old
                for (DomainSAMLLocal local : mainDBLocals) {
                    dslhWrite.remove(local.getPrimaryKey());
                }
                // remove dependencies
                SsoIdentityProviderLocalHome idpLocalHome = SsoIdentityProviderUtil.getLocalHome(partitionId);
                idpLocalHome.removeByDomainId(domainId);
                // The flush pushes the deletes to the database before the creates. New rows for
                // the same issuer would otherwise clash with rows that are still pending removal.
                idpLocalHome.flush();
                for (SAMLConfig config : configsList) {
                    processingConfigIssuer = config.getSsoIssuer();
                    idpLocalHome.create(domainId, config);
                    dslhWrite.create(domainLocal, config.getSsoIssuer());
                }
                // The issuer is cleared once every create has succeeded, so a failure during
                // commit is not blamed on the last config in the list.
                processingConfigIssuer = "";
                tx.commit();
            } finally {
                tx.end();
            }
        } catch (RemoveException e) {
            log.error("Cannot update SAML attributes for domain " + domainId + " (removing old data operation)", e);
            throw e;
        } catch (CreateException e) {
            log.error("Cannot update SAML attributes for domain " + domainId + " (creating new data operation)", e);
            throw e;
        } catch (RuntimeException e) { // MainDB constraint violation for a different domain arrives here
            log.error("Cannot update SAML attributes for domain " + domainId + ", runtime exception", e);
            // drill down to SQLIntegrityConstraintViolationException
            Throwable t = null, t2 = null;
            // The cause chain is walked all the way down. A constraint violation anywhere in it is
            // turned into a duplicate-issuer error, and it names the issuer that was being created
            // when it failed. If no violation is found, t2 ends as the deepest cause and its
            // message is reported. If e has no cause, the message says "unknown".
            t=e.getCause();
            while (t!=null) {
                if (t instanceof SQLIntegrityConstraintViolationException) {
                    log.error("Constraint violation " + domainId, e);
                    throw new SAMLConfigIncorrectException(processingConfigIssuer, EnumSet.of(SAMLConfigIncorrectException.Cause.DUPLICATE_ISSUER_URL_ANOTHER_DOMAIN));
                } else {
                    t2=t;
                }
                t=t.getCause();
            }
            // can't handle exception, report the deepest cause
            log.error("Cannot find " + " " + domainId, e);
            throw new FinderException("This feature is temporary unavailable :" +
                    (t2==null ? "unknown" : t2.getMessage()));
        }

        EventLoggerHolder.log(logger -> logger.onSsoParamsChanged(domainId, source, convert(oldConfig), convert(configsList)));
    }

    /**
     * Each input element gives exactly one output element. A null config becomes an empty
     * SsoParams, so the audit lists keep the same size and order as the input.
     */
    static List<SsoParams> convert(Collection<SAMLConfig> configsList) {
        List<SsoParams> result = new ArrayList<>();
        for (SAMLConfig config : configsList) {
            SsoParams resultInstance = new SsoParams();
            if (config != null) {
                resultInstance.setAliasName(config.getAliasName());
                resultInstance.setIssuer(config.getSsoIssuer());
                resultInstance.setPostUrl(config.getSsoPostUrl());
                resultInstance.setRedirectUrl(config.getSsoRedirectUrl());
                resultInstance.setValidUntil(config.getSsoValidUntil());
                resultInstance.setNameIdFormat(config.getSsoNameIDFormat());
            }
            result.add(resultInstance);
        }
        return result;
    }

    public TreeMap<String, String> getEnabledPhonePrefixMap() {
        return enabledPhonePrefixMap;
    }

    public NumberFormat getNumberFormatById(String id) {
        return numberFormats.get(id);
    }

    public NumberFormat getNumberFormatByShortCountryName(String shortCountryName) {
        return shortCountryNameNfMap.get(shortCountryName);
    }

    public Collection<String> getShortCountryNames() {
        return shortCountryNameNfMap.keySet();
    }

    private static final int DEPENDENCIES_TO_SHOW_LIMIT = 10;

    /**
     * Check that provided CRM field is used in any campaign strategy in current domain.
     *
     * @param crmFieldId the ID of the field to check
     * @return a collection of campaign names in which the field is used.
     * At most DEPENDENCIES_TO_SHOW_LIMIT dependencies are listed, an empty collection means that it is not used anywhere.
     */
    public Collection<String> isCRMFieldUsedInCampaignStrategies(long crmFieldId) {
        // Collection stops once 10 distinct campaign names are found, so a field used in 15
        // campaigns reports only the first 10. Duplicate names are counted once.
        Set<String> usedInCampaigns = new HashSet<>(DEPENDENCIES_TO_SHOW_LIMIT);
        PDCampaignLocalHome lh = PDCampaignUtil.getLocalHome(partitionId);
        Collection<PDCampaignValue> campaigns = lh.findCampaignsWithStrategy(domainId);
        for (PDCampaignValue campaign : campaigns) {
            if (CampaignStrategyUtil.isCRMFieldUsedInCampaignStrategy(campaign.getStrategies(),crmFieldId, log)) {
                usedInCampaigns.add(campaign.getName());
            }
            if (usedInCampaigns.size() >= DEPENDENCIES_TO_SHOW_LIMIT) {
                break;
            }
        }
        return usedInCampaigns;
    }

    /**
     * @return softphoneDefaultFlags
     */
    public long getSoftphoneDefaultFlags() {
        return domainSettingsLocal.getSoftphoneDefaultFlags();
    }

    /**
     * Sets softphoneDefaultFlags
     *
     * @param flags the value of softphoneDefaultFlags
     */
    public void setSoftphoneDefaultFlags(long flags) {
        log.debug("setSoftphoneDefaultFlags(): " + flags);
        // Changing the flags and broadcasting them are done under the DOMAIN_SETTINGS lock, so
        // agents receive the changes in the order they were stored.
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try {
            domainSettingsLocal.setSoftphoneDefaultFlags(flags);
            ccs.getAgentBroadcastMessenger().softphoneDefaultFlagsChanged(flags);
        } finally {
            lock.release();
        }
    }

    /**
     * Return the current settings of delayed agent states transition feature.
     */
    public GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings() {
        // The settings are loaded lazily on the first read and then served from the cache. Only
        // setGracefulAgentStateTransitionSettings replaces the cached value.
        synchronized (gastSettingsSyncObj) {
            if (cachedGASTSettings == null) {
                cachedGASTSettings = domainSettingsLocal.getGracefulAgentStateTransitionSettings();
            }
            return cachedGASTSettings;
        }
    }

    /**
     * Sets the current settings of delayed agent states transition feature.
     *
     * @throws GracefulAgentStateTransitionTimeoutOutOfRangeException
     *          one of timeouts is out of the valid range.
     */
    public void setGracefulAgentStateTransitionSettings(GracefulAgentStateTransitionSettings settings)
            throws GracefulAgentStateTransitionTimeoutOutOfRangeException {
        log.debug("setGracefulAgentStateTransitionSettings(): " + settings);
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try {
            // Validation runs before anything is stored. Out-of-range timeouts throw, and then
            // neither the stored settings, the cache nor the listeners change.
            GracefulAgentStateTransitionSettingsUtils.validate(settings);
            // Storing, caching and notifying happen under one monitor. A listener added at the
            // same time either gets the new value from addGastSettingsChangedListener or receives
            // this notification, never neither.
            synchronized (gastSettingsSyncObj) {
                domainSettingsLocal.setGracefulAgentStateTransitionSettings(settings);
                cachedGASTSettings = settings;
                for (GracefulAgentStateTransitionSettingsChangedListener listener : gastSettingsChangedListeners) {
                    listener.onSettingsChanged(settings);
                }
            }
            // The broadcast to agents runs outside the monitor but still under the DOMAIN_SETTINGS
            // lock, so listeners are not held up by messaging.
            ccs.getAgentBroadcastMessenger().gracefulAgentStateTransitionSettingsChanged(settings.isEnabled());
        } finally {
            lock.release();
        }
    }

    /**
     * Add a listener of Graceful Agent State Transition feature settings and get the latest settings values.
     *
     * @return the current settings
     */
    public GracefulAgentStateTransitionSettings addGastSettingsChangedListener(GracefulAgentStateTransitionSettingsChangedListener listener) {
        // Registering and reading the current settings are atomic, so no change can slip in
        // between them. The nested synchronized on the same object is reentrant.
        synchronized (gastSettingsSyncObj) {
            gastSettingsChangedListeners.add(listener);
            return getGracefulAgentStateTransitionSettings();
        }
    }

    public void removeGastSettingsChangedListener(GracefulAgentStateTransitionSettingsChangedListener listener) {
        synchronized (gastSettingsSyncObj) {
            gastSettingsChangedListeners.remove(listener);
        }
    }

}
