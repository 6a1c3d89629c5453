/*
 * Holds an account's capacity and licence counts, a 64-bit feature flag word and 256 user default
 * flags packed into four long columns, all as persistent fields whose accessors the container
 * implements. getUserDefaultFlags and setUserDefaultFlags convert between those four words and a
 * boolean array, and ejbCreate seeds the defaults through the same path. getNumberFormat builds a
 * PhoneUtils.NumberFormat from three inputs: feature bit 61, the linked country code row or its
 * foreign key string, and a flag on the owning account's domain. The AdvancedSearch annotations
 * set search labels or mark properties Ignore.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.interfaces.CountryCodeLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.flags.ExtentsFlagsInfo;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * This is the Extents Bean... Holds account extents, user default flags
 * and the phone number format settings.
 */
public abstract class ExtentsBean implements EntityBean, ExtentsLocal {

	/* Properties */
	@AdvancedSearch.Ignore
	public abstract Long getId();
	public abstract void setId(Long id);

	@AdvancedSearch.Ignore
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersionLock);

	@AdvancedSearch.Ignore
	public abstract AccountLocal getAccount();
	public abstract void setAccount(AccountLocal account);

	/**
	 * A 64-bit feature word. Bit 61 selects E.164 number storage in getNumberFormat, and bit 50
	 * drives isUtf8StorageEnabled.
	 */
	@AdvancedSearch.Name("Flags - Features")
	@AdvancedSearch.LongFlags(ExtentsFlagsInfo.class)
	public abstract long getFlags();
	public abstract void setFlags(long flags);

	/**
	 * This and the next three words hold the 256 user default flags, 64 per word. They are meant
	 * to be read and written together through getUserDefaultFlags and setUserDefaultFlags.
	 */
	@AdvancedSearch.Ignore
	public abstract long getUserDefaultFlags1();
	public abstract void setUserDefaultFlags1(long flags);

	@AdvancedSearch.Ignore
	public abstract long getUserDefaultFlags2();
	public abstract void setUserDefaultFlags2(long flags);

	@AdvancedSearch.Ignore
	public abstract long getUserDefaultFlags3();
	public abstract void setUserDefaultFlags3(long flags);

	@AdvancedSearch.Ignore
	public abstract long getUserDefaultFlags4();
	public abstract void setUserDefaultFlags4(long flags);

    /**
     * Flag index n*64+i maps to bit i of word n+1. For example, bit 3 of the second word lands at
     * result[67], and bit 63 of the fourth lands at result[255]. The returned array always has
     * exactly 256 entries.
     */
    public boolean[] getUserDefaultFlags() {
        boolean[] result = new boolean[256];
        long flags1 = getUserDefaultFlags1();
        long flags2 = getUserDefaultFlags2();
        long flags3 = getUserDefaultFlags3();
        long flags4 = getUserDefaultFlags4();
        for (int i = 0; i < 64; i++) {
            result[i      ] = FlagsUtil.isSet(flags1, i);
            result[i + 64 ] = FlagsUtil.isSet(flags2, i);
            result[i + 2*64] = FlagsUtil.isSet(flags3, i);
            result[i + 3*64] = FlagsUtil.isSet(flags4, i);
        }
        return result;
    }

    /**
     * Each word is rebuilt from zero, so every earlier bit is replaced rather than merged. The
     * array must have at least 256 entries or indexing throws. Entries past 255 are ignored, and a
     * null array throws NullPointerException. All four words are computed before any is stored, so
     * a failure partway through the loop leaves the stored words unchanged.
     */
    public void setUserDefaultFlags(boolean[] flags) {
        long flags1 = 0;
        long flags2 = 0;
        long flags3 = 0;
        long flags4 = 0;
        for (int i = 0; i < 64; i++) {
            flags1 = FlagsUtil.set(flags1, i, flags[i]);
            flags2 = FlagsUtil.set(flags2, i, flags[i + 64]);
            flags3 = FlagsUtil.set(flags3, i, flags[i + 2*64]);
            flags4 = FlagsUtil.set(flags4, i, flags[i + 3*64]);
        }
        setUserDefaultFlags1(flags1);
        setUserDefaultFlags2(flags2);
        setUserDefaultFlags3(flags3);
        setUserDefaultFlags4(flags4);
    }

	@AdvancedSearch.Ignore
	public abstract int getNumDomains();
	public abstract void setNumDomains(int numDomains);

	@AdvancedSearch.Name("Agents")
	public abstract int getNumAgents();
	public abstract void setNumAgents(int numAgents);

	@AdvancedSearch.Name("SF Agents")
	public abstract int getNumSFAgents();
	public abstract void setNumSFAgents(int numSFAgents);
	
	@AdvancedSearch.Name("Supervisors")
	public abstract int getNumSupervisors();
	public abstract void setNumSupervisors(int numSupervisors);	
	
	@AdvancedSearch.Name("ADT Plus Agents")
	public abstract int getNumADTPlusAgents();
	public abstract void setNumADTPlusAgents(int numADTPlusAgents);	
	
	@AdvancedSearch.Name("Netsuite Plus Agents")
	public abstract int getNumNetsuitePlusAgents();
	public abstract void setNumNetsuitePlusAgents(int numNetsuitePlusAgents);
	
	@AdvancedSearch.Name("Oracle Plus Agents")
	public abstract int getNumOraclePlusAgents();
	public abstract void setNumOraclePlusAgents(int numOraclePlusAgents);
	
	@AdvancedSearch.Name("Ms Dynamics Plus Agents")
	public abstract int getNumMsDynamicsPlusAgents();
	public abstract void setNumMsDynamicsPlusAgents(int numMsDynamicsPlusAgents);
	
	@AdvancedSearch.Name("Zendesk Plus Agents")
	public abstract int getNumZendeskPlusAgents();
	public abstract void setNumZendeskPlusAgents(int numZendeskPlusAgents);
	
	@AdvancedSearch.Name("ServiceNow Plus Agents")
	public abstract int getNumServiceNowPlusAgents();
	public abstract void setNumServiceNowPlusAgents(int numServiceNowPlusAgents);
	
	@AdvancedSearch.Name("Web Analytics Agents")
	public abstract int getNumWebAnalyticsAgents();
	public abstract void setNumWebAnalyticsAgents(int numWebAnalyticsAgents);

	@AdvancedSearch.Name("Video Agents")
	public abstract int getNumVideoAgents();
	public abstract void setNumVideoAgents(int numVideoAgents);

	@AdvancedSearch.Name("Mobile Supervisors")
	public abstract int getNumMobSupervisors();
	public abstract void setNumMobSupervisors(int numMobSupervisors);
	
	@AdvancedSearch.Name("Supervisors Plus")
	public abstract int getNumSupervisorsPlus();
	public abstract void setNumSupervisorsPlus(int numSupervisorsPlus);
	
	public abstract double getAgentDiscount();
	public abstract void setAgentDiscount(double agentDiscount);

	public abstract int getMaxAgents();
	public abstract void setMaxAgents(int maxAgents);

	public abstract int getMaxConference();
	public abstract void setMaxConference(int maxConference);

	@AdvancedSearch.Ignore
	public abstract int getMaxRecordings();
	public abstract void setMaxRecordings(int maxRecordings);
	
	@AdvancedSearch.Name("Additional Recording Ports")
	public abstract int getAdditionalRecordings();
	public abstract void setAdditionalRecordings(int additionalRecordings);

	public abstract int getAdditionalOutboundLines();
	public abstract void setAdditionalOutboundLines(int additionalOutboundLines);

	public abstract int getAdditionalInboundLines();
	public abstract void setAdditionalInboundLines(int additionalInboundLines);

	public abstract int getMaxUniversalWfSessions();
	public abstract void setMaxUniversalWfSessions(int maxUniversalWfSessions);

	public abstract int getMaxVivrSessions();
	public abstract void setMaxVivrSessions(int maxVivrSessions);

	@AdvancedSearch.Name("Messaging Developer Users")
	public abstract int getMessagingDeveloperUsers();
	public abstract void setMessagingDeveloperUsers(int messagingDeveloperUsers);

	public abstract int getNumInboundLines();
	public abstract void setNumInboundLines(int numInboundLines);

	public abstract int getNumOutboundLines();
	public abstract void setNumOutboundLines(int numOutboundLines);

	@AdvancedSearch.Ignore
	public abstract double getInboundLineDiscount();
	public abstract void setInboundLineDiscount(double inboundLineDiscount);

	@AdvancedSearch.Name("Max Skill Groups")
	public abstract int getMaxUserGroups();
	public abstract void setMaxUserGroups(int maxUserGroups);

	public abstract int getMaxRunningCampaigns();
	public abstract void setMaxRunningCampaigns(int maxRunningCampaigns);

	@AdvancedSearch.Name("Max CRM Fields")
	public abstract int getMaxCRMColumns();
	public abstract void setMaxCRMColumns(int maxCRMColumns);

	@AdvancedSearch.Name("Max Custom Call Fields")
	public abstract int getMaxCCFFields();
	public abstract void setMaxCCFFields(int maxCCFFields);

	@AdvancedSearch.Name("Free TTS Licenses")
	public abstract int getFreeTtsLicences();
	public abstract void setFreeTtsLicences(int freeTtsLicences);

	@AdvancedSearch.Name("Paid TTS Licences")
	public abstract int getPaidTtsLicences();
	public abstract void setPaidTtsLicences(int paidTtsLicences);

	public abstract int getFreeRecognizerLicences();
	public abstract void setFreeRecognizerLicences(int freeRecognizerLicences);

	public abstract int getPaidRecognizerLicences();
	public abstract void setPaidRecognizerLicences(int paidRecognizerLicences);

	public abstract int getMaxScheduledReports();
	public abstract void setMaxScheduledReports(int maxScheduledReports);

	public abstract int getMaxCustomReports();
	public abstract void setMaxCustomReports(int maxCustomReports);

	@AdvancedSearch.Name("Play Pause Wait Before Conference Release")
	public abstract int getPlayPauseConferenceWait();
	public abstract void setPlayPauseConferenceWait(int seconds);

	public abstract int getMaxPlayFilesPerSkill();
	public abstract void setMaxPlayFilesPerSkill(int playFilesPerSkill);

	@AdvancedSearch.Name("Play Conference Resource Usage Limit")
	public abstract float getMaxPlayConferenceResourceUsage();
	public abstract void setMaxPlayConferenceResourceUsage(float maxPlayConferenceResourceUsage);

	@AdvancedSearch.Name("NICE Named Agent Licenses")
	public abstract int getNiceNamedAgentLicenses();
	public abstract void setNiceNamedAgentLicenses(int niceNamedAgentLicenses);

	@AdvancedSearch.Name("NICE Screen Recording Licenses")
	public abstract int getNiceScreenRecordingLicenses();
	public abstract void setNiceScreenRecordingLicenses(int niceScreenRecordingLicenses);

	@AdvancedSearch.Name("NICE IEX Licenses")
	public abstract int getNiceIexLicenses();
	public abstract void setNiceIexLicenses(int niceIexLicenses);

	/**
	 * The country code is kept both as this foreign key string and as the CountryCode relation
	 * below. getNumberFormat uses the relation's name when a relation exists and falls back to
	 * this string otherwise.
	 */
	@AdvancedSearch.Name("Country Code")
	public abstract String getCountryCodeFK();
	public abstract void setCountryCodeFK(String countryCodeFK);

	public abstract CountryCodeLocal getCountryCode();
	public abstract void setCountryCode(CountryCodeLocal countryCode);

	/**
	 * Needs a non-null account with a partition and domain, because the strict-validation check
	 * walks that chain without null checks. Without a linked country code row, both prefixes are
	 * null. The country code is forced to "1" unless bit 61 is set and a non-empty code was found.
	 * For example, with bit 61 clear and code "44", the format carries "1". With bit 61 set and
	 * code "44", it keeps "44".
	 */
	public PhoneUtils.NumberFormat getNumberFormat(){
		// extents flag bit 61: store phone numbers in E.164
		boolean isE164 = FlagsUtil.isSet(getFlags(), 61);
		CountryCodeLocal cc = getCountryCode();
		String intlPrefix = (cc != null)? cc.getInternationalPrefix(): null;
		String nationalPrefix = (cc != null)? cc.getNationalPrefix(): null;
		// The relation's name takes precedence, and the foreign key string is used only when no
		// CountryCodeLocal is linked.
		String countryCode = (cc != null)? cc.getName(): getCountryCodeFK();
		// The fallback also covers E.164 accounts whose code is null or empty, so the format never
		// receives an empty country code from here.
		if((! isE164) || StrUtils.isEmpty(countryCode)){
			countryCode = "1";
		}

		// domain flag bit 49 turns strict phone number validation off
		boolean isStrictValidation = FlagsUtil.isNotSet(getAccount().getPartition().getDomain().getFlags(), 49);
		// Strict validation is on unless domain flag bit 49 is set. The loopback numbers come from
		// EJBUtils at each call rather than from this entity.
		return new PhoneUtils.NumberFormat(isE164, countryCode, intlPrefix,
				nationalPrefix, false, false, EJBUtils.getThisProviderDidLoopbackNumbers(), isStrictValidation);
	}

	/**
	 * return true if user should use UTF-8 text storage.
	 * @return true if extents flag bit 50 is set
	 */
	public boolean isUtf8StorageEnabled() {
		// Reads the same feature word that getNumberFormat uses, so changing flags through
		// setFlags affects both methods.
		return FlagsUtil.isSet(getFlags(), 50);
	}

	public void setNumberFormat(PhoneUtils.NumberFormat fmt){
	}

	@AdvancedSearch.Name("ClearView Dashboard Agents")
	public abstract int getNumClearViewDashboardAgents();
	public abstract void setNumClearViewDashboardAgents(int numClearViewDashboardAgents);

	@AdvancedSearch.Name("SMS Agents")
	public abstract int getNumSMSAgents();
	public abstract void setNumSMSAgents(int numSMSAgents);

	@AdvancedSearch.Name("Social Agents")
	public abstract int getNumSocialAgents();
	public abstract void setNumSocialAgents(int numSocialAgents);


	/*  CMP or BMP Ease Compliant Constructor
	* @throws CreateException
	*/
	public Long ejbCreate() throws CreateException {

		// Each extents row gets its key from IdFactory under the Extents name, and all the values
		// below are written before the container inserts the row.
		setId(IdFactory.getIdFor("Extents"));
		// Starting limits for a new account. Counts and limits not set here keep whatever initial
		// value the container gives them.
		setNumDomains(1);
		setNumAgents(4);
		setAgentDiscount(0.0);
		setMaxAgents(12);
		setMaxConference(3);
		setNumInboundLines(0);
		setInboundLineDiscount(0.0);
		setMaxUserGroups(10);
		setMaxRunningCampaigns(10);
		setMaxCRMColumns(18);
		setMaxScheduledReports(50);
		setMaxCustomReports(10000);
		// The defaults from UserAttributes are packed through setUserDefaultFlags, so that array
		// must hold at least 256 entries or creation fails with an index exception.
		setUserDefaultFlags(UserAttributes.getDefaultUserFlags());
		setPlayPauseConferenceWait(300);
		setMaxPlayFilesPerSkill( 20);
		setMaxPlayConferenceResourceUsage( 0.90f);
		setFreeTtsLicences(30);
		// Seeds the feature word from ExtentsDefaults, which decides whether bits 50 and 61 start
		// set.
		setFlags(ExtentsDefaults.DEFAULT_EXTENTS_FLAGS);
		// Stores the same "1" that getNumberFormat falls back to, so a new account formats numbers
		// with code "1" until the code or bit 61 changes.
		setCountryCodeFK("1");
		setMaxVivrSessions(100);
		setMaxUniversalWfSessions(100);
		setMessagingDeveloperUsers(0);

		// The generated id is returned as the primary key for the container.
		return getId();
	}
}
