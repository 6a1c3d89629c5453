/*
 * Holds one domain's settings along with its account, extents, partition, password-policy,
 * retention, workforce-management and legal-hold values, all in one flat, mutable bean. Lombok's
 * @Data generates the accessors, equals, hashCode and toString from these fields, so the class has
 * no hand-written logic.
 */
package com.syratec.rr.domain;

import lombok.Data;

@Data
public class DomainRelocationDTO {
    /**
     * Wrapper types such as Long and Integer start as null and can stand for an absent value.
     */
    private Long domainId;
    private String domainName;
    private Long domainFlags;

    private Long accountId;
    private String accountNum;
    private Long accountFlags;
    private Integer accountBillDay;
    private Long accountOpened;
    private Long accountExtentsFlags;
    private Integer accountExtentsNumAgents;
    private Integer accountExtentsMaxAgents;
    private String accountExtentsCountryCodeFk;

    private Long partitionId;
    private String partitionName;
    private Long accountCodecProfileFk;
    private String accountCodecProfileName;
    private Long softPhoneTypeId;
    private String socketType;
    private Long partitionFlags;

    private String domainSipRecOtgName;

    private Long domainTypeId;
    private String domainTypeName;
    private String domainAgentFromId;
    private String domainWfmAddress;
    private String domainBillingUrl;
    private Long domainGeoDatasetFk;
    private String domainGeoDatasetName;
    private Long domainLoggingProjectFk;
    private String domainLoggingProjectName;
    private String partitionWikiPage;

    private String holdMusic;
    private String backupMsg;
    private Long userFk;
    private String ani;
    private String settings;
    private String vm2EmailReplyToAddr;
    /**
     * Primitive int defaults to 0 and cannot hold null, unlike the Integer fields around it.
     */
    private int vm2EmailMaxVmSize;
    private String agentFromId;
    private String wfmAddress;

    private Integer minPwdLen;
    private Integer minCapitalCharsCnt;
    private Integer minDigitalCharsCnt;
    private Integer minSpecialCharsCnt;
    private Integer adminLockoutLimit;
    private Integer userLockoutLimit;
    private Integer pwdExpiration;
    private Integer pwdHistorySize;

    private String reportFtpUsername;
    private String reportFtpPassword;
    private Integer retentionPeriod;
    private String didAni;
    private Integer trashRetentionPeriod;

    /**
     * For a primitive boolean, Lombok names the getter with "is", giving isCanResetPwd() and
     * setCanResetPwd(). A new instance starts as false.
     */
    private boolean canResetPwd;
    private boolean questCantContainPwd;

    private String billingUrl;
    private String sococareUrl;
    private String bdcSococareUrl;
    private String sococareReportsUrl;
    private String notes;

    /**
     * Primitive long starts at 0, so an unset value reads as 0 rather than null.
     */
    private long wfmVerintFlags;
    private Integer wfmQueueType;
    private int wfmOutboundStatsPeriod;
    private int wfmInboundStatsPeriod;
    private int wfmListStatsPeriod;
    private int wfmAgentStatePeriod;
    private String wfmVerintCode;
    private String wfmRisAddress;
    private String wfmSecondaryRisAddress;
    private String wfmEmAddress;

    private Integer attachmentsRetentionPeriod;
    private Integer attachmentsTrashRetentionPeriod;

    private String wfmTimezone;
    private int wfmShiftStartTime;

    private String siprecOtgName;

    private int statsFullUpdateInterval;

    //Legal Holds
    private Long legalHoldEffectiveDate;
    private Long legalHoldExpirationDate;

    /**
     * A primitive long cannot tell an unset value from 0.
     */
    private long txtChannelDataRetention;
    private Integer clientLogLevel;

    private Long wfmReportUserId;
    private String verintUrl;
    private String cnam;

    private Integer wfmEmailBySkillInbStats;
    private Integer wfmEmailByCampaignInbStats;
    private Integer wfmChatBySkillInbStats;
    private Integer wfmChatByCampaignInbStats;

    private String retentionComments;

    /**
     * Byte range is -128 to 127, and the default is 0.
     */
    private byte phoenixMigrationState;
}
