/*
 * Container-managed entity class for a domain, extending DomainBean with abstract accessors for
 * its many persistent settings, which the container implements. Context and removal calls are
 * passed on to DomainBean, while load, store and activate do nothing. It also builds a small
 * key-value object from the current id and name, keeping the last one built in a field that
 * passivation clears.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainKeyValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DomainCMP extends DomainBean implements EntityBean
{
    /**
     * The id is the primary key, and getDomainKeyValue copies it together with the name.
     */
    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getCnam();

    public abstract void setCnam(String cnam);

    /**
     * Flags is a primitive long, so unlike the boxed Long id fields that follow it can never be
     * null.
     */
    public abstract long getFlags();

    public abstract void setFlags(long flags);

    /**
     * These Long ids, like the other boxed ids further down, can hold null, which callers must
     * check before unboxing.
     */
    public abstract Long getLoggingProjectId();

    public abstract void setLoggingProjectId(Long loggingProjectId);

    public abstract Long getFarmId();

    public abstract void setFarmId(Long id);

    public abstract Long getDomainHostId();

    public abstract void setDomainHostId(Long id);

    public abstract Long getBackupDCDomainHostId();

    public abstract void setBackupDCDomainHostId(Long id);

    /**
     * The hold music and backup message setters take a parameter named url, but the stored value
     * is a plain String and no format is checked in this class.
     */
    public abstract String getHoldMusic();

    public abstract void setHoldMusic(String url);

    public abstract String getBackupMsg();

    public abstract void setBackupMsg(String url);

    public abstract String getWFMAddress();

    public abstract void setWFMAddress(String wfmAddress);

    public abstract String getWfmPrimaryRisAddress();

    public abstract void setWfmPrimaryRisAddress(String wfmPrimaryRisAddress);

    public abstract String getWfmSecondaryRisAddress();

    public abstract void setWfmSecondaryRisAddress(String risAddress);

    public abstract String getWfmEmAddress();

    public abstract void setWfmEmAddress(String emAddress);

    public abstract String getWfmVerintCode();

    public abstract void setWfmVerintCode(String wfmVerintCode);

    /**
     * The WFM period settings below are primitive ints and cannot be null, while queue type and
     * the multichannel stats settings are boxed Integers that can.
     */
    public abstract long getWfmVerintFlags();

    public abstract void setWfmVerintFlags(long flags);

    public abstract Integer getWfmQueueType();

    public abstract void setWfmQueueType(Integer type);

    public abstract int getWfmOutboundStatsPeriod();

    public abstract void setWfmOutboundStatsPeriod(int wfmOutboundStatsPeriod);

    public abstract int getWfmInboundStatsPeriod();

    public abstract void setWfmInboundStatsPeriod(int wfmInboundStatsPeriod);

    public abstract int getWfmAgentStatePeriod();

    public abstract void setWfmAgentStatePeriod(int wfmAgentStatePeriod);

    public abstract int getWfmListStatsPeriod();

    public abstract void setWfmListStatsPeriod(int wfmListStatsPeriod);

    public abstract int getSupervisorStatsFullUpdateIntervalMinutes();

    public abstract void setSupervisorStatsFullUpdateIntervalMinutes(int supervisorStatsFullUpdateIntervalMinutes);

    public abstract Long getWfmVerintReportUserId();

    public abstract void setWfmVerintReportUserId(Long wfmVerintReportUserId);

    public abstract String getWfmVerintTimezone();

    public abstract void setWfmVerintTimezone(String wfmVerintTimezone);

    public abstract int getWfmVerintShiftStartTime();

    public abstract void setWfmVerintShiftStartTime(int wfmVerintShiftStartTime);

    public abstract Integer getWfmMultichannelEmailBySkillInboundStats();

    public abstract void setWfmMultichannelEmailBySkillInboundStats(Integer wfmMultichannelEmailBySkillInboundStats);

    public abstract Integer getWfmMultichannelEmailByCampaignInboundStats();

    public abstract void setWfmMultichannelEmailByCampaignInboundStats(Integer wfmMultichannelEmailByCampaignInboundStats);

    public abstract Integer getWfmMultichannelChatBySkillInboundStats();

    public abstract void setWfmMultichannelChatBySkillInboundStats(Integer wfmMultichannelChatBySkillInboundStats);

    public abstract Integer getWfmMultichannelChatByCampaignInboundStats();

    public abstract void setWfmMultichannelChatByCampaignInboundStats(Integer wfmMultichannelChatByCampaignInboundStats);

    public abstract String getBillingURL();

    public abstract void setBillingURL(String billingURL);

    public abstract String getSoCoCareURL();

    public abstract void setSoCoCareURL(String url);

    public abstract String getBackupDataCenterSoCoCareURL();

    public abstract void setBackupDataCenterSoCoCareURL(String url);

    public abstract String getSoCoCareReportsURL();

    public abstract void setSoCoCareReportsURL(String url);

    public abstract String getSocketType();

    public abstract void setSocketType(String socketType);

    public abstract Long getFtpMasterId();

    public abstract void setFtpMasterId(Long id);

    public abstract Long getFtpBackupId();

    public abstract void setFtpBackupId(Long id);

    public abstract String getAgentFromId();

    public abstract void setAgentFromId(String agentFromId);

    public abstract String getReportFtpHostname();

    public abstract void setReportFtpHostname(String reportFtpHostname);

    public abstract String getReportFtpUsername();

    public abstract void setReportFtpUsername(String reportFtpUsername);

    public abstract String getReportFtpPassword();

    public abstract void setReportFtpPassword(String reportFtpPassword);

    /**
     * Retention periods for data and trash, and their attachment counterparts, are boxed Integers
     * that can be null; text-channel retention further down is a primitive long that cannot.
     */
    public abstract Integer getRetentionPeriod();

    public abstract void setRetentionPeriod(Integer retentionPeriod);

    public abstract Integer getTrashRetentionPeriod();

    public abstract void setTrashRetentionPeriod(Integer trashRetentionPeriod);

    /**
     * Legal hold effective and expiration dates are boxed Longs, so either can be null; nothing
     * here checks that one comes before the other.
     */
    public abstract Long getLegalHoldEffectiveDate();

    public abstract void setLegalHoldEffectiveDate(Long legalHoldEffectiveDate);

    public abstract Long getLegalHoldExpirationDate();

    public abstract void setLegalHoldExpirationDate(Long legalHoldExpirationDate);

    public abstract long getTextChannelDataRetention();

    public abstract void setTextChannelDataRetention(long textChannelDataRetention);

    public abstract Integer getAttachmentsRetentionPeriod();

    public abstract void setAttachmentsRetentionPeriod(Integer attachmentsRetentionPeriod);

    public abstract Integer getAttachmentsTrashRetentionPeriod();

    public abstract void setAttachmentsTrashRetentionPeriod(Integer attachmentsTrashRetentionPeriod);

    public abstract Long getGeoDatasetId();

    public abstract void setGeoDatasetId(Long id);

    public abstract String getNiceCtiHost();

    public abstract void setNiceCtiHost(String niceCtiHost);

    public abstract String getBackupNiceCtiHost();

    public abstract void setBackupNiceCtiHost(String backupNiceCtiHost);

    /**
     * Unlike the boxed Byte fields further down, these are primitive booleans and always hold a
     * value.
     */
    public abstract boolean getQuestCantContainPwd();

    public abstract void setQuestCantContainPwd(boolean questCantContainPwd);

    public abstract boolean getCanResetPassword();

    public abstract void setCanResetPassword(boolean canResetPassword);

    public abstract boolean getUseDefaultOtg();

    public abstract void setUseDefaultOtg(boolean useDefaultOtg);

    public abstract String getVoiceStreamOtg();

    public abstract void setVoiceStreamOtg(String voiceStreamOtg);

    public abstract String getThirdPartyOtg();

    public abstract void setThirdPartyOtg(String thirdPartyOtg);

    public abstract String getSipRecOtgName();

    public abstract void setSipRecOtgName(String sipRecOtgName);

    public abstract Integer getClientLoggingLevel();

    public abstract void setClientLoggingLevel(Integer clientLoggingLevel);

    public abstract Long getCloudEnvId();

    public abstract void setCloudEnvId(Long id);

    public abstract String getNotes();

    public abstract void setNotes(String notes);

    public abstract String getRetentionComments();

    public abstract void setRetentionComments(String retentionComments);

    public abstract String getVerintURL();

    public abstract void setVerintURL(String url);

    public abstract Long getVerintEnvId();

    public abstract void setVerintEnvId(Long id);

    public abstract Long getRisPairId();

    public abstract void setRisPairId(Long risPairId);

    public abstract Long getPdcTranscriptApiId();

    public abstract void setPdcTranscriptApiId(Long transcriptApiId);

    public abstract Long getBdcTranscriptApiId();

    public abstract void setBdcTranscriptApiId(Long transcriptApiId);

    /**
     * Day of week and RIS choice are boxed Bytes that can be null, while the migration state below
     * is a primitive byte that cannot.
     */
    public abstract Byte getVerintFirstDayOfWeek();

    public abstract void setVerintFirstDayOfWeek(Byte day);

    public abstract String getAsiSpool();

    public abstract void setAsiSpool(String asiSpool);

    public abstract Byte getRisChoice();

    public abstract void setRisChoice(Byte risChoice);
    
    public abstract byte getPhoenixMigrationState();
   
    public abstract void setPhoenixMigrationState(byte phoenixMigrationState);

     
    /**
     * Runs DomainBean's no-argument constructor; no state of this class is set up beyond the field
     * initialiser.
     */
    public DomainCMP()
    {
        super();
    }
    
    /**
     * Empty because the container keeps the abstract persistent fields in step with the database;
     * the stored key-value object is not refreshed here.
     */
    public void ejbLoad()
    {
    }

    public void ejbStore()
    {
    }

    @Override
    public void ejbActivate()
    {
    }

    /**
     * Drops the reference to the last key-value object built, so a passivated instance holds
     * nothing from the domain it served.
     */
    public void ejbPassivate()
    {
        DomainKeyValue = null;
    }
    
    public void setEntityContext(EntityContext ctx) {
        // Passes the context to DomainBean; this class keeps no copy of it.
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
        // Delegates removal to DomainBean; a RemoveException thrown there propagates to the
        // container, and under the entity rules the removal does not complete.
        super.ejbRemove();
    }    
    
    /**
     * Holds only the last object built by getDomainKeyValue; that method never reads it and always
     * builds a new one.
     */
    private DomainKeyValue DomainKeyValue = null; 
    
    @Override
    public DomainKeyValue getDomainKeyValue()
    {
        // A new object is built on every call, so each call returns a distinct object with the
        // values current at that moment; after setName changes the name, the next call carries the
        // new name even if an earlier object held the old one.
        DomainKeyValue = new DomainKeyValue();
        try 
        {
            DomainKeyValue.setId (getId());
            DomainKeyValue.setName (getName());
        } catch (Exception ex) {
            // Any failure reading the persistent fields, checked exceptions included, is rethrown
            // as the unchecked EJBException, which the container treats as a system exception.
            throw new EJBException (ex);
        }        
        return DomainKeyValue ;
    }
}
