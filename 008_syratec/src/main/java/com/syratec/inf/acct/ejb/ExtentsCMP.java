/*
 * Extends ExtentsBean into the concrete entity-bean class that a container-managed-persistence
 * container completes at deployment. Every lifecycle callback is empty, and each getter and setter
 * stays abstract. The container therefore loads, stores and deletes the persistent fields itself,
 * and it supplies the accessor bodies. Under EJB 2.x CMP, each abstract get/set pair names one
 * persistent field. The fields fall into a few groups: per-account counts of agent types, maximum
 * and additional capacities, free and paid licence counts, discounts, flag words and a country
 * code. The class holds no state of its own, so all values live in the container's field store.
 */
package com.syratec.inf.acct.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ExtentsCMP extends ExtentsBean implements EntityBean {
    /**
     * The EJB rules need an ejbPostCreate with the same parameters for each ejbCreate. This one
     * takes none and does nothing beyond letting creation finish.
     */
    public void ejbPostCreate() {
    }

    /**
     * Empty because the container has already filled the CMP fields before it calls this. No
     * derived state is computed from them here.
     */
    public void ejbLoad() {
    }

    /**
     * Empty; the container writes the abstract fields back after this returns, so no copying into
     * storage is needed.
     */
    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The context is dropped rather than stored. Code in this class therefore cannot reach the
     * entity's own primary key or EJB object through it.
     */
    @Override
    public void setEntityContext(EntityContext ctx) {
    }

    @Override
    public void unsetEntityContext() {
    }

    /**
     * Overrides ExtentsBean's ejbRemove with a body that only returns normally. Returning without
     * throwing lets the container go on to delete the entity's persistent state.
     */
    @Override
    public void ejbRemove() throws RemoveException {
    }

    /**
     * A Long rather than a long, so the key can be null before it is assigned. Unboxing it in
     * arithmetic or comparisons would then throw NullPointerException.
     */
    @Override
    public abstract Long getId();

    @Override
    public abstract void setId(Long id);

    @Override
    public abstract String getEntityVersion();

    @Override
    public abstract void setEntityVersion(String entityVersion);

    /**
     * The flags are held as a 64-bit long, so positions 0 to 63 can be stored. The four
     * user-default flag words below use the same long type.
     */
    @Override
    public abstract long getFlags();

    @Override
    public abstract void setFlags(long flags);

    @Override
    public abstract long getUserDefaultFlags1();

    @Override
    public abstract void setUserDefaultFlags1(long flags);

    @Override
    public abstract long getUserDefaultFlags2();

    @Override
    public abstract void setUserDefaultFlags2(long flags);

    @Override
    public abstract long getUserDefaultFlags3();

    @Override
    public abstract void setUserDefaultFlags3(long flags);

    @Override
    public abstract long getUserDefaultFlags4();

    @Override
    public abstract void setUserDefaultFlags4(long flags);

    @Override
    public abstract int getNumDomains();

    @Override
    public abstract void setNumDomains(int numDomains);

    @Override
    public abstract int getNumAgents();

    @Override
    public abstract void setNumAgents(int numAgents);

    @Override
    public abstract int getNumSFAgents();

    @Override
    public abstract void setNumSFAgents(int numSFAgents);

    @Override
    public abstract int getNumSupervisors();

    @Override
    public abstract void setNumSupervisors(int numSupervisors);

    @Override
    public abstract int getNumADTPlusAgents();

    @Override
    public abstract void setNumADTPlusAgents(int numAgents);

    @Override
    public abstract int getNumNetsuitePlusAgents();

    @Override
    public abstract void setNumNetsuitePlusAgents(int numAgents);

    @Override
    public abstract int getNumOraclePlusAgents();

    @Override
    public abstract void setNumOraclePlusAgents(int numAgents);

    @Override
    public abstract int getNumMsDynamicsPlusAgents();

    @Override
    public abstract void setNumMsDynamicsPlusAgents(int numAgents);

    @Override
    public abstract int getNumZendeskPlusAgents();

    @Override
    public abstract void setNumZendeskPlusAgents(int numAgents);

    @Override
    public abstract int getNumServiceNowPlusAgents();

    @Override
    public abstract void setNumServiceNowPlusAgents(int numAgents);

    @Override
    public abstract int getNumWebAnalyticsAgents();

    @Override
    public abstract void setNumWebAnalyticsAgents(int numAgents);

    @Override
    public abstract int getNumVideoAgents();

    @Override
    public abstract void setNumVideoAgents(int numAgents);

    @Override
    public abstract int getNumMobSupervisors();

    @Override
    public abstract void setNumMobSupervisors(int numMobSups);

    @Override
    public abstract int getNumSupervisorsPlus();

    @Override
    public abstract void setNumSupervisorsPlus(int numSupPlus);

    /**
     * ExtentsDefaults declares its default agent discount as the float 0.0f, and passing that here
     * widens it to double with no loss.
     */
    @Override
    public abstract double getAgentDiscount();

    @Override
    public abstract void setAgentDiscount(double agentDiscount);

    @Override
    public abstract int getMaxAgents();

    @Override
    public abstract void setMaxAgents(int maxAgents);

    @Override
    public abstract int getMaxConference();

    @Override
    public abstract void setMaxConference(int maxConference);

    @Override
    public abstract int getMaxRecordings();

    @Override
    public abstract void setMaxRecordings(int maxRecordings);

    @Override
    public abstract int getAdditionalRecordings();

    @Override
    public abstract void setAdditionalRecordings(int additionalRecordings);

    @Override
    public abstract int getAdditionalOutboundLines();

    @Override
    public abstract void setAdditionalOutboundLines(int addOutbound);

    @Override
    public abstract int getAdditionalInboundLines();

    @Override
    public abstract void setAdditionalInboundLines(int addInbound);

    @Override
    public abstract int getMaxUniversalWfSessions();

    @Override
    public abstract void setMaxUniversalWfSessions(int maxWfSessions);

    @Override
    public abstract int getMaxVivrSessions();

    @Override
    public abstract void setMaxVivrSessions(int maxVivrSessions);

    @Override
    public abstract int getMessagingDeveloperUsers();

    @Override
    public abstract void setMessagingDeveloperUsers(int msgDevUsers);

    @Override
    public abstract int getNumInboundLines();

    @Override
    public abstract void setNumInboundLines(int numInboundLines);

    @Override
    public abstract int getNumOutboundLines();

    @Override
    public abstract void setNumOutboundLines(int numOutboundLines);

    @Override
    public abstract double getInboundLineDiscount();

    @Override
    public abstract void setInboundLineDiscount(double inboundLineDiscount);

    @Override
    public abstract int getMaxUserGroups();

    @Override
    public abstract void setMaxUserGroups(int maxUserGroups);

    @Override
    public abstract int getMaxRunningCampaigns();

    @Override
    public abstract void setMaxRunningCampaigns(int maxRunningCampaigns);

    @Override
    public abstract int getMaxCRMColumns();

    @Override
    public abstract void setMaxCRMColumns(int maxCRMColumns);

    /**
     * CCF != CRM
     */
    @Override
    public abstract int getMaxCCFFields();

    /**
     * This setter pairs with getMaxCCFFields. The container persists the value separately from the
     * CRM column limit kept by setMaxCRMColumns.
     */
    @Override
    public abstract void setMaxCCFFields(int maxCCFFields);

    @Override
    public abstract int getFreeTtsLicences();

    @Override
    public abstract void setFreeTtsLicences(int ttsLicences);

    @Override
    public abstract int getPaidTtsLicences();

    @Override
    public abstract void setPaidTtsLicences(int ttsLicences);

    @Override
    public abstract int getFreeRecognizerLicences();

    @Override
    public abstract void setFreeRecognizerLicences(int recognizerLicences);

    @Override
    public abstract int getPaidRecognizerLicences();

    @Override
    public abstract void setPaidRecognizerLicences(int recognizerLicences);

    @Override
    public abstract int getMaxScheduledReports();

    @Override
    public abstract void setMaxScheduledReports(int maxScheduledReports);

    @Override
    public abstract int getMaxCustomReports();

    @Override
    public abstract void setMaxCustomReports(int maxCustomReports);

    @Override
    public abstract int getPlayPauseConferenceWait();

    @Override
    public abstract void setPlayPauseConferenceWait(int playPauseConferenceWait);

    @Override
    public abstract int getMaxPlayFilesPerSkill();

    @Override
    public abstract void setMaxPlayFilesPerSkill(int maxPlayFilesPerSkill);

    /**
     * This is the only float field here; the two discounts are doubles. ExtentsDefaults gives 0.9f
     * as its matching default.
     */
    @Override
    public abstract float getMaxPlayConferenceResourceUsage();

    @Override
    public abstract void setMaxPlayConferenceResourceUsage(float maxPlayConfRsrcUsage);

    @Override
    public abstract int getNiceNamedAgentLicenses();

    @Override
    public abstract void setNiceNamedAgentLicenses(int niceLicenses);

    @Override
    public abstract int getNiceScreenRecordingLicenses();

    @Override
    public abstract void setNiceScreenRecordingLicenses(int niceLicenses);

    @Override
    public abstract int getNiceIexLicenses();

    @Override
    public abstract void setNiceIexLicenses(int niceIexLicenses);

    /**
     * The value is a String, not a number, so codes keep any leading characters exactly as
     * written. ExtentsDefaults.DEFAULT_COUNTRY_CODE has the same type.
     */
    @Override
    public abstract String getCountryCodeFK();

    @Override
    public abstract void setCountryCodeFK(String countryCode);


    @Override
    public abstract int getNumClearViewDashboardAgents();

    @Override
    public abstract void setNumClearViewDashboardAgents(int numAgents);

    @Override
    public abstract int getNumSMSAgents();

    @Override
    public abstract void setNumSMSAgents(int numAgents);

    @Override
    public abstract int getNumSocialAgents();

    @Override
    public abstract void setNumSocialAgents(int numAgents);
    
}
