package com.syratec.cc.conf;

import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.PasswordPolicies;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.SpecialCharactersSet;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.campaign.interfaces.TimeZoneProvider;
import com.syratec.cc.campaign.utils.AsyncStateNotificationController;
import com.syratec.cc.conf.dr.DialingRuleChangedEvent;
import com.syratec.cc.conf.dr.DialingRuleRestrictionResult;
import com.syratec.cc.conf.dr.DialingRulesManager;
import com.syratec.cc.conf.dr.DialingRulesManagerExt;
import com.syratec.cc.conf.dr.DialingRulesParamsCalculator;
import com.syratec.cc.conf.dr.TzFreeNumberChecker;
import com.syratec.cc.interfaces.ANIvalidationResult;
import com.syratec.cc.interfaces.DNCManager;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdVerificator;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;
import java.util.Collection;
import java.util.Collections;
import java.util.TimeZone;
import org.jboss.logging.Logger;

/**
 * Holds one domain's cached configuration: password policy, parsed domain XML settings, number
 * format, dialing-rule lookups and ANI validation. The sub-managers are final and are reached
 * through getters.
 */
public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {

    private final CallCenterService ccs;
    private final Logger log;

    private DNCManager dncManager = null;
    private PartitionLocal partLocal = null;
    private final Long domainId;

    private final DispositionManagerImpl dispositionManager;
    private final DialingRulesManagerExt dialingRulesManager;
    private final TzFreeNumberChecker tzFreeNumberChecker;
    private final AgentGroupManager agentGroupManager;
    private final CAVGroupManager cavGroupManager;
    private final CAVManager cavManager;
    private final CallbackManager callbackManager;

    // Cached domain configuration and its settings
    private volatile String domainSettings = ""; // XML domain settings
    private DomainConfig domainConfig; // parsed domain setting
    private int internalCallQueueTo = 20; // default timout for internal call queue 
    private boolean internalCallTransferSkillVm = true; // default value for internal calls and vm re-skilling on agent answer timeout
    private int vmRingTimeout = 20; // default timout for voice mail ringing 
    private volatile TimeZone defaultTimeZone;
    
    private final DomainSettingsLocal domainSettingsLocal;
    
    // Domain specific phone number settings.
    private PhoneUtils.NumberFormat numberFormat;
    
    private final UnifiedCommunicationsManager unifiedCommunicationsManager;

    /**
     * Copies every password-policy entry of the given policy into the domain settings inside one
     * joinable transaction. Each field's old and new values are gathered so one audit event
     * describes the whole change. Non-system callers are refused once the domain has finished
     * authentication migration.
     */
    public void setPasswordPolicy(PwdPolicy policy, boolean isSystemUser, Source source)
            throws PhoenixDomainConfigException {
        PasswordPolicies oldPolicies = new PasswordPolicies();
        PasswordPolicies newPolicies = new PasswordPolicies();
        // All settings, plus any user resets triggered below, commit together. If anything throws,
        // the audit event is never logged.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            if (!isSystemUser && ccs.getPhoenixDomainInfo().isMigrated()) {
                throw new PhoenixDomainConfigException("Domain has finished authentication migration");
            }

            Integer oldAdminLockoutLimit = domainSettingsLocal.getAdminLockoutLimit();
            oldPolicies.setMaxAdminInvalidLoginAttempts(oldAdminLockoutLimit);
            Integer newAdminLockoutLimit = policy.getPolicyEntryValue(PwdPolicyEntry.ADMINLOCKOUT);
            newPolicies.setMaxAdminInvalidLoginAttempts(newAdminLockoutLimit);
            // A missing policy entry yields null, and null is stored as is, which turns that limit
            // off rather than keeping the old value.
            domainSettingsLocal.setAdminLockoutLimit(newAdminLockoutLimit);

            Integer oldUserLockoutLimit = domainSettingsLocal.getUserLockoutLimit();
            oldPolicies.setMaxInvalidLoginAttempts(oldUserLockoutLimit);
            Integer newUserLockoutLimit = policy.getPolicyEntryValue(PwdPolicyEntry.LOCKOUT);
            newPolicies.setMaxInvalidLoginAttempts(newUserLockoutLimit);
            domainSettingsLocal.setUserLockoutLimit(newUserLockoutLimit);

            // lockout is being switched on: start counting failed logins from scratch
            if (oldAdminLockoutLimit == null && oldUserLockoutLimit == null
                    && (newAdminLockoutLimit != null || newUserLockoutLimit != null)) {
                // Fires only on the off-to-on transition, with both limits previously null.
                // Raising a limit that was already set keeps the existing failed-login counts.
                dropUsersLockout();
            }

            Integer oldMinCapitalCharsCount = domainSettingsLocal.getMinCapitalCharsCount();
            oldPolicies.setMinCapitalCharacters(oldMinCapitalCharsCount);
            Integer newMinCapitalCharsCount = policy.getPolicyEntryValue(PwdPolicyEntry.CAPITAL_SMBL);
            newPolicies.setMinCapitalCharacters(newMinCapitalCharsCount);
            domainSettingsLocal.setMinCapitalCharsCount(newMinCapitalCharsCount);

            Integer oldMinDigitalCharsCount = domainSettingsLocal.getMinDigitalCharsCount();
            oldPolicies.setMinNumberCharacters(oldMinDigitalCharsCount);
            Integer newMinDigitalCharsCount = policy.getPolicyEntryValue(PwdPolicyEntry.DIGIT);
            newPolicies.setMinNumberCharacters(newMinDigitalCharsCount);
            domainSettingsLocal.setMinDigitalCharsCount(newMinDigitalCharsCount);

            Integer oldMinPasswordLength = domainSettingsLocal.getMinPasswordLength();
            oldPolicies.setMinLength(oldMinPasswordLength);
            Integer newMinPasswordLength = policy.getPolicyEntryValue(PwdPolicyEntry.MIN_LENGTH);
            newPolicies.setMinLength(newMinPasswordLength);
            domainSettingsLocal.setMinPasswordLength(newMinPasswordLength);

            Integer oldMinSpecialCharsCount = domainSettingsLocal.getMinSpecialCharsCount();
            oldPolicies.setMinSpecialCharacters(oldMinSpecialCharsCount);
            Integer newMinSpecialCharsCount = policy.getPolicyEntryValue(PwdPolicyEntry.SPECIAL_SMBL);
            newPolicies.setMinSpecialCharacters(newMinSpecialCharsCount);
            domainSettingsLocal.setMinSpecialCharsCount(newMinSpecialCharsCount);

            boolean oldCanResetPassword = domainSettingsLocal.getCanResetPassword();
            oldPolicies.setCanRequestPassword(oldCanResetPassword);
            // These two flags are on whenever the entry is present at all. Its numeric value is
            // ignored.
            boolean newCanResetPassword = policy.getPolicyEntryValue(PwdPolicyEntry.CANRESETPASSWORD) != null;
            newPolicies.setCanRequestPassword(newCanResetPassword);
            domainSettingsLocal.setCanResetPassword(newCanResetPassword);

            boolean oldQuestionCannotContainPassword = domainSettingsLocal.getQuestionCannotContainPassword();
            oldPolicies.setAnswerCannotContainPassword(oldQuestionCannotContainPassword);
            boolean newQuestionCannotContainPassword = policy.getPolicyEntryValue(PwdPolicyEntry.QUESTCANTCONTAINPWD)
                    != null;
            newPolicies.setAnswerCannotContainPassword(newQuestionCannotContainPassword);
            domainSettingsLocal.setQuestionCannotContainPassword(newQuestionCannotContainPassword);

            Integer oldAllowedSpecialSymbols = domainSettingsLocal.getAllowedSpecialSymbols();
            // The audit record only knows sets 13 and 32. Any other stored value is logged as
            // null, but the raw integer is still persisted below.
            oldPolicies.setSpecialCharactersSet(convertSCS(oldAllowedSpecialSymbols));
            Integer newAllowedSpecialSymbols = policy.getPolicyEntryValue(PwdPolicyEntry.ALLOWEDSPECIALSMBLS);
            newPolicies.setSpecialCharactersSet(convertSCS(newAllowedSpecialSymbols));
            domainSettingsLocal.setAllowedSpecialSymbols(newAllowedSpecialSymbols);

            Integer originalLifeTime = domainSettingsLocal.getPasswordExpiration();
            oldPolicies.setUserPasswordExpires(originalLifeTime);
            Integer newLifeTime = policy.getPolicyEntryValue(PwdPolicyEntry.TIMELIFE);
            newPolicies.setUserPasswordExpires(newLifeTime);
            domainSettingsLocal.setPasswordExpiration(newLifeTime);

            Integer oldPasswordHistorySize = domainSettingsLocal.getPasswordHistorySize();
            oldPolicies.setEnforcePasswordHistory(oldPasswordHistorySize);
            Integer newPasswordHistorySize = policy.getPolicyEntryValue(PwdPolicyEntry.REUSELIFE);
            newPolicies.setEnforcePasswordHistory(newPasswordHistorySize);
            domainSettingsLocal.setPasswordHistorySize(newPasswordHistorySize);

            // passwords start expiring only now, so count their age from the current moment
            boolean startPwdExpirationFromNow = PwdVerificator.isEndlessTimeLife(originalLifeTime)
                    && !PwdVerificator.isEndlessTimeLife(newLifeTime);
            if (startPwdExpirationFromNow) {
                forceUsersChangePasswords();
            }

            Integer oldLockoutDuration = domainSettingsLocal.getLockoutDuration();
            oldPolicies.setLockoutDuration(oldLockoutDuration);
            Integer newLockoutDuration = policy.getPolicyEntryValue(PwdPolicyEntry.LOCKOUT_DURATION);
            newPolicies.setLockoutDuration(newLockoutDuration);
            domainSettingsLocal.setLockoutDuration(newLockoutDuration);

            tx.commit();
        }
        // Runs after the try-with-resources block closes the transaction, so the event is emitted
        // only after a commit that did not throw.
        EventLoggerHolder.log(logger -> logger.onPasswordPoliciesChanged(domainId, source, oldPolicies, newPolicies));
    }

    /**
     * Maps the stored allowed-special-symbols code to the audit enum. Null and unknown codes both
     * give null.
     */
    private static SpecialCharactersSet convertSCS(Integer scs) {
        if (scs != null) {
            switch (scs) {
                case 13:
                    return SpecialCharactersSet.S13;
                case 32:
                    return SpecialCharactersSet.S32;
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Zeroes the failed-login count of every user found for this domain. It joins the caller's
     * transaction when one is open, which is the case from setPasswordPolicy.
     */
    private void dropUsersLockout() {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            for (UserLocal user : CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findByDomainId(domainId, true)) {
                user.resetFailedLoginCount();
            }
            tx.commit();
        } finally {
            tx.end();
        }
    }

    /**
     * Stamps every user of the domain with the same current time as their last password change, so
     * expiry is counted from now.
     */
    public void forceUsersChangePasswords() {
        long currentTime = System.currentTimeMillis();
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            for (UserLocal user : CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findByDomainId(domainId, true)) {
                user.setLastPasswordTime(currentTime);
            }
            tx.commit();
        } finally {
            tx.end();
        }
    }

    public DispositionManagerImpl getDispositionManager() {
        return dispositionManager;
    }

	public AgentGroupManager getAgentGroupManager() {
        return agentGroupManager;
    }

    public CAVGroupManager getCavGroupManager() {
        return cavGroupManager;
    }

    public CAVManager getCavManager() {
        return cavManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

	public UnifiedCommunicationsManager getUnifiedCommunicationsManager() {
		return unifiedCommunicationsManager;
	}
	public TimeZone getDefaultTimeZone() {
		return defaultTimeZone;
	}
	
	
	/**
	 * Parses the settings XML and refreshes every derived cached value. On a parse error the raw
	 * string is already stored but the derived fields keep their previous values, and the error is
	 * logged, not thrown. A failure part-way leaves the fields updated before that point changed.
	 */
	private void cacheDomainSettings(String settings) {
        try {
		    domainSettings = settings;
			setDomainConfig(new DomainConfig(domainSettings));
            internalCallQueueTo = domainConfig.getInternalCallQueueTimeOut();
            internalCallTransferSkillVm = domainConfig.getInternalCallTransferSkillVm();
            vmRingTimeout = domainConfig.getVmRingTimeout();
			defaultTimeZone = domainConfig.getDefaultTimeZone();
			setAutoCallsThreshold(domainConfig.getAutoCallsThreshold());
            setStatsSettings(domainConfig);
            ccs.setRecordOnHoldType(domainConfig.getOnHoldRecordingType());
            // Must run after setDomainConfig, because it reads the new domainConfig.
            updateNumberFormat();
            checkXMLErrorsInLivePersonConfiguration();
        } catch (XMLConfig.XMLConfigException ex) {
            log.error("Invalid domain settings: " + settings, ex);
        }

    }
    
    /**
     * Rebuilds numberFormat. E.164, country code and prefixes are carried over from the current
     * format. The localization flags come from domainConfig, and strict validation comes from the
     * account extents in the database. This needs numberFormat and partLocal to be non-null
     * already.
     */
    private void updateNumberFormat() {
        boolean isLocalizedNumberDisplayFormat = domainConfig.getLocalizedNumberDisplayFormat();
        boolean isLocalizedCRMAndConnectorsFormat = domainConfig.getLocalizedCRMAndConnectorsFormat();
        PhoneUtils.NumberFormat numberFormatFromDB = partLocal.getAccount().getExtents().getNumberFormat();
        
        numberFormat = new PhoneUtils.NumberFormat(numberFormat.isE164(), numberFormat.localCountryCode(), numberFormat.localInternationalPrefix(),
                numberFormat.localNationalPrefix(), isLocalizedNumberDisplayFormat, isLocalizedCRMAndConnectorsFormat, EJBUtils.getThisProviderDidLoopbackNumbers(),
                numberFormatFromDB.isStrictValidation());
    }

	private void checkXMLErrorsInLivePersonConfiguration() {
		//Get LivePerson Account config in order to log XML parsing errors on domain settings update.
		// intentionally method does not use result of calling
		domainConfig.getLivePersonAccountConfig();
	}

	private void setStatsSettings(DomainConfig domainConfig) throws XMLConfig.XMLConfigException {
		int minTime = domainConfig.getMinimumTime();
		int speed = domainConfig.getSpeedOfAnswer();
		boolean useQCBTotalQueueTime = domainConfig.getQCBOption();
		ccs.getStatsManager().setStatsSettings(minTime, speed, useQCBTotalQueueTime);
	}
	
    // Internal call queue timeout
    public int  internalCallTo() {
        return internalCallQueueTo;
    }    
    
    public boolean internalCallTrasferSkillVm() {
        return internalCallTransferSkillVm;
    }

    // DNC managers
	public DNCManager getDNCManager() {
		return dncManager;
	}

    public int getVmRingTimeout() {
        return vmRingTimeout;
    }

	public DialingRulesManager getDialingRulesManager() {
        return dialingRulesManager;
    }

    public AsyncStateNotificationController<DialingRuleChangedEvent> getDialingRulesNotificationController() {
        return dialingRulesManager.getNotificationController();
    }

    /**
     * Calls into the dialing rules manager are serialized on the manager instance itself. Other
     * callers here lock the same object.
     */
    public long getCallsAllowedTime(boolean forceCheck) {
        synchronized (dialingRulesManager) {
            return dialingRulesManager.getRestrictionResult(System.currentTimeMillis(), forceCheck, ccs.getTimeZoneProvider());
        }
    }
    
    /**
     * Gives every manual-call restriction for the number's time zone. A time-zone-free number
     * gives an empty list. No contact record is known here, so only the time zone derived from the
     * number is used.
     */
    public Collection<DialingRuleRestrictionResult> getAllCallsAllowedTimes(String number, CallType callType, Long campaignId) {
        boolean isManualCall = true;
        if (tzFreeNumberChecker.isFree(number)) {
            log.debug("DialingRules are ineffective to TZ free number=" + number);
            return Collections.emptyList();
        }
        
        Long contactRecordId = null;
        StringBuilder sb = new StringBuilder()
                .append("Number: ").append(number)
                .append(", contactRecordId: ").append(contactRecordId)
                .append(", callType: ").append(callType)
                .append(", campaignId: ").append(campaignId);

        boolean followStateDialingRules = true;
        DialingRulesParamsCalculator drParamsCalc = new DialingRulesParamsCalculator(ccs, number, contactRecordId, campaignId,
                followStateDialingRules, false);
        drParamsCalc.calc();
        
        Collection allRestrictionResultsForManualCalls;
        synchronized (dialingRulesManager) {
            long currTime = System.currentTimeMillis();
            TimeZoneProvider tzProvider = ccs.getTimeZoneProvider();
            String tzId = drParamsCalc.getTimeZoneId();
            sb.append(", TimeZone ID: ").append(tzId);
            log.info("Calc all dialing restrictions based on number TimeZone");
            log.debug(sb.toString());
            allRestrictionResultsForManualCalls = dialingRulesManager.getAllRestrictionResultsForManualCalls(tzProvider, tzId, currTime);
        }
        return allRestrictionResultsForManualCalls;
    }

    /**
     * This method method does the following:
     * 1. decides if dialing rule by state should apply;
     * 2. calculates number state and region fields based on input parameters;
     * 3. if dialing rule by state would not apply - only time zone will be used.;
     * 4. calls dialing rules manager do find the most relevant restriction for
     *  specified time;
     * @param number    The number to call
     * @param contactRecordId   Id of contact record have been involved into
     *                          creation of number to call.
     * @param callType  Outbound or manual call
     * @param campaignId id of the campaign from which the call is generated.
     * @return The most relevant dialing restriction for specified parameters.
     */
    public DialingRuleRestrictionResult getCallsAllowedTimes(String number, Long contactRecordId, CallType callType, Long campaignId) 
    {
        // Campaign calls are never treated as time-zone free, so only manual calls skip the rules
        // for such numbers.
        boolean isManualCall = !callType.belongToCampaign();
        if (isManualCall && tzFreeNumberChecker.isFree(number)) {
            log.debug("DialingRules are ineffective to TZ free number=" + number);
            // return noRestriction result
            return DialingRuleRestrictionResult.noRestriction();
        }
        
        StringBuilder sb = new StringBuilder()
                .append("Number: ").append(number)
                .append(", contactRecordId: ").append(contactRecordId)
                .append(", callType: ").append(callType)
                .append(", campaignId: ").append(campaignId);

        // determine if Dialing rules should apply
        boolean followStateDialingRules = true;
        if (!isManualCall) {
            // If the campaign is not in the cache, state rules stay enabled.
            PDCampaignValue campaign = (PDCampaignValue) ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
            // flag 33: dialing by state rules enabled for the campaign
            if (campaign != null && !FlagsUtil.isSet(campaign.getFlags(), 33)) {
                log.debug(sb.toString());
                log.debug("Dialing by state rules is disabled for campaign");
                followStateDialingRules = false;
            }
                
        }
        
        DialingRulesParamsCalculator drParamsCalc = new DialingRulesParamsCalculator(ccs, number, contactRecordId, campaignId,
                followStateDialingRules, !isManualCall);
        drParamsCalc.calc();
        
        synchronized (dialingRulesManager) {
            long currTime = System.currentTimeMillis();
            TimeZoneProvider tzProvider = ccs.getTimeZoneProvider();
            String tzId = drParamsCalc.getTimeZoneId(); 
            String region = drParamsCalc.getRegion();
            sb.append(", TimeZone ID: ").append(tzId);
            
            // we didn't receive contact record info we can operate only on number time zone:
            if (contactRecordId == null || !followStateDialingRules) {
                log.info("Check dialing restrictions based on number TimeZone");
                log.debug(sb.toString());
                return dialingRulesManager.getRestrictionResultOfRulesWithAnyRegion(tzProvider, tzId, isManualCall, currTime);
            }
            
            // no region known for the number: only rules with any region apply
            if (region == null) {
                log.info("Check dialing restrictions based on number TimeZone");
                log.debug(sb.toString());
                return dialingRulesManager.getRestrictionResultOfRulesWithAnyRegion(tzProvider, tzId, isManualCall, currTime);
            }
            
            log.info("Check dialing restrictions based on number TimeZone and CRM record info");
            log.debug(sb.append(", Region: ").append(region).toString());
            return dialingRulesManager.getRestrictionResult(tzProvider, tzId, region, isManualCall, currTime);
        }
    }

    /**
     * An ANI is valid only if it matches one of the partition's master or backup DNISes and also a
     * DNIS of some running inbound campaign. Without international format, a leading plus is
     * converted first. Either check also accepts the ANI with one leading '0' removed, for example
     * "0123" matches DNIS "123". A null ani throws NullPointerException.
     */
    public ANIvalidationResult validateANI(String ani) {
         /*
         * Check domain master/backup DNISes
         */
        if (!isInternationalNumberFormat()) {
            ani = PhoneUtils.transformPlusToFixed(ani);
        }

        Collection<MasterBackupDNISValue> DNISs = CollectionDecorator.genericsCast(LocalHomes.getDNISHome(false).
                getMasterDNISsByPartitionId(ccs.getPartitionId()));
        boolean found = false;

        for (MasterBackupDNISValue dnis : DNISs) {
            if (ani.equals(dnis.getMasterDNIS().getName()) ||
                    ani.equals(dnis.getBackupDNIS()) ||
                    (ani.length() > 1 && ani.charAt(0) == '0' && (ani.substring(1).equals(dnis.getMasterDNIS().getName()) || ani.substring(1).equals(
                            dnis.getBackupDNIS()))))
            {
                found = true;
                break;
            }
        }
        if (!found)
            return ANIvalidationResult.NO_SUCH_NUMBER_IN_DOMAIN;

        /*
         * Check campaigns.
         */
        found = false;

        for (CampaignMgr campaign : ccs.getCampaignController().getRunningCampaigns()) {
            if (campaign instanceof InboundCampaignMgr) {
                for (DNISValue dnis : ((InboundCampaignMgr) campaign).getDNISs()) {
                    if (dnis.getName() != null &&
                            (dnis.getName().equals(ani) || (ani.length() > 1 && ani.charAt(0) == '0' && dnis.getName().equals(ani.substring(1)))))
                    {
                        found = true;
                        // This break only leaves the inner loop. The outer loop keeps scanning
                        // campaigns, which does not change the result.
                        break;
                    }
                }
            }
        }
        if (!found)
            return ANIvalidationResult.DOESNT_BELONG_RUNNING_INBOUND_CAMPAIGN;

        return ANIvalidationResult.VALID;
    }
}
