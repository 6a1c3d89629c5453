/*
 * Declares the local EJB view of an Extents entity: per-account limits, licence counts and
 * settings, all readable and most writable through plain getters and setters. Callers in the same
 * JVM obtain an instance from ExtentsLocalHome by create or findByPrimaryKey and then call these
 * methods. The id, entity version, account, country code object, number format, UTF-8 flag and max
 * recordings are read-only here. Counts are int, the two discounts are double, the play conference
 * resource limit is float, and the flags sit in a single long.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CountryCodeLocal;

import javax.ejb.EJBLocalObject;

/**
 * Extending EJBLocalObject ties instances to the container: they come from the home interface and
 * inherit remove, getPrimaryKey and isIdentical.
 */
public interface ExtentsLocal
        extends EJBLocalObject {

    /**
     * Long primary key, the same type that ExtentsLocalHome.findByPrimaryKey takes.
     */
    public Long getId();

    public String getEntityVersion();

    public AccountLocal getAccount();

    /**
     * All flags in one long; ExtentsBeanMetaObject describes them as a list of FlagMetaField
     * entries typed to Long.
     */
    long getFlags();

    void setFlags(long pval);

    boolean[] getUserDefaultFlags();

    void setUserDefaultFlags(boolean[] pval);

    int getNumDomains();

    void setNumDomains(int numDomains);

    int getNumAgents();

    void setNumAgents(int numAgents);

    int getNumSFAgents();

    void setNumSFAgents(int numSFAgents);

    int getNumSupervisors();

    void setNumSupervisors(int numSupervisors);

    int getNumADTPlusAgents();

    void setNumADTPlusAgents(int numADTPlusAgents);

    int getNumNetsuitePlusAgents();

    void setNumNetsuitePlusAgents(int numNetsuitePlusAgents);

    int getNumOraclePlusAgents();

    void setNumOraclePlusAgents(int numOraclePlusAgents);

    int getNumMsDynamicsPlusAgents();

    void setNumMsDynamicsPlusAgents(int numMsDynamicsPlusAgents);

    int getNumZendeskPlusAgents();

    void setNumZendeskPlusAgents(int numZendeskPlusAgents);

    int getNumServiceNowPlusAgents();

    void setNumServiceNowPlusAgents(int numServiceNowPlusAgents);

    int getNumWebAnalyticsAgents();

    void setNumWebAnalyticsAgents(int numWebAnalyticsAgents);

    int getNumVideoAgents();

    void setNumVideoAgents(int numVideoAgents);

    int getNumMobSupervisors();

    void setNumMobSupervisors(int numMobSupervisors);

    int getNumSupervisorsPlus();

    void setNumSupervisorsPlus(int numSupervisorsPlus);

    double getAgentDiscount();

    void setAgentDiscount(double agentDiscount);

    int getMaxAgents();

    void setMaxAgents(int maxAgents);

    int getMaxConference();

    void setMaxConference(int maxConference);

    /**
     * Read-only here: unlike the limits around it, maxRecordings has no setter in this interface.
     */
    int getMaxRecordings();

    int getAdditionalRecordings();

    void setAdditionalRecordings(int additionalRecordings);

    int getAdditionalOutboundLines();

    void setAdditionalOutboundLines(int additionalOutboundLines);

    int getAdditionalInboundLines();

    void setAdditionalInboundLines(int additionalInboundLines);

    int getMaxUniversalWfSessions();

    void setMaxUniversalWfSessions(int maxUniversalWfSessions);

    int getMaxVivrSessions();

    void setMaxVivrSessions(int maxVivrSessions);

    int getMessagingDeveloperUsers();

    void setMessagingDeveloperUsers(int messagingDeveloperUsers);

    int getNumInboundLines();

    void setNumInboundLines(int numInboundLines);

    int getNumOutboundLines();

    void setNumOutboundLines(int numOutboundLines);

    double getInboundLineDiscount();

    void setInboundLineDiscount(double inboundLineDiscount);

    int getMaxUserGroups();

    void setMaxUserGroups(int maxUserGroups);

    int getMaxRunningCampaigns();

    void setMaxRunningCampaigns(int maxRunningCampaigns);

    int getMaxCRMColumns();

    void setMaxCRMColumns(int maxCRMColumns);

    int getMaxCCFFields();

    void setMaxCCFFields(int i);

    int getFreeTtsLicences();

    void setFreeTtsLicences(int freeTtsLicences);

    int getPaidTtsLicences();

    void setPaidTtsLicences(int paidTtsLicences);

    int getFreeRecognizerLicences();

    void setFreeRecognizerLicences(int freeRecognizerLicences);

    int getPaidRecognizerLicences();

    void setPaidRecognizerLicences(int paidRecognizerLicences);

    int getMaxScheduledReports();

    void setMaxScheduledReports(int maxScheduledReports);

    int getMaxCustomReports();

    void setMaxCustomReports(int customReports);

    int getPlayPauseConferenceWait();

    void setPlayPauseConferenceWait(int timerInterval);

    int getMaxPlayFilesPerSkill();

    void setMaxPlayFilesPerSkill(int maxPlayFilesPerSkill);

    /**
     * The only float property, labelled elsewhere as a usage limit rather than a count.
     */
    float getMaxPlayConferenceResourceUsage();

    void setMaxPlayConferenceResourceUsage(float maxPlayConferenceResourceUsage);

    int getNiceNamedAgentLicenses();

    void setNiceNamedAgentLicenses(int licenses);

    int getNiceScreenRecordingLicenses();

    void setNiceScreenRecordingLicenses(int licenses);

    int getNiceIexLicenses();

    void setNiceIexLicenses(int licenses);

    /**
     * String key for the country; getCountryCode returns the related CountryCodeLocal and has no
     * setter, so this setter is the only way this interface offers to change the country.
     */
    String getCountryCodeFK();

    void setCountryCodeFK(String countryCodeFK);

    CountryCodeLocal getCountryCode();

    /**
     * The type is nested in PhoneUtils; this interface offers no setter for it.
     */
    PhoneUtils.NumberFormat getNumberFormat();

    boolean isUtf8StorageEnabled();

    int getNumClearViewDashboardAgents();

    void setNumClearViewDashboardAgents(int numClearViewDashboardAgents);

    int getNumSMSAgents();

    void setNumSMSAgents(int numSMSAgents);

    int getNumSocialAgents();

    void setNumSocialAgents(int numSocialAgents);
}
