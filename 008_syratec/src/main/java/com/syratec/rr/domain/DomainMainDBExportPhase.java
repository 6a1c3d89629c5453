/*
 * Gathers a domain's account, extents, partition, domain and domain-settings values into one
 * DomainRelocationDTO and writes it as JSON to domain_relocation.data in the export folder.
 * execute takes the domain and partition from ExportContext, reaches the account through the
 * partition and the extents through the account, and then copies values field by field. Optional
 * relations such as codec profile, domain type, geo dataset, logging project and owning user are
 * skipped when null. The injected ObjectMapper decides the exact JSON layout of the file.
 */
package com.syratec.rr.domain;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.util.ExecutablePhase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DomainMainDBExportPhase implements ExecutablePhase<Exception> {
    private final ExportContext exportContext;
    private final ObjectMapper objectMapper;

    public DomainMainDBExportPhase(ExportContext exportContext, ObjectMapper objectMapper) {
        this.exportContext = exportContext;
        this.objectMapper = objectMapper;
    }

    @Override
    public void execute() throws Exception {
        DomainLocal domainLocal = exportContext.getDomain();
        PartitionLocal partitionLocal = exportContext.getPartition();
        // The account comes from the partition, not the domain, so a partition without an account,
        // or an account without extents, throws here before any file is created.
        AccountLocal accountLocal = partitionLocal.getAccount();
        ExtentsLocal extentsLocal = accountLocal.getExtents();

        // The DTO is filled completely before the output file is opened, so a getter that throws
        // leaves no partial file behind.
        DomainRelocationDTO domainRelocationDTO = new DomainRelocationDTO();
        // account data
        domainRelocationDTO.setAccountId(accountLocal.getId());
        domainRelocationDTO.setAccountNum(accountLocal.getNum());
        domainRelocationDTO.setAccountFlags(accountLocal.getFlags());
        domainRelocationDTO.setAccountBillDay(accountLocal.getBillDay());
        domainRelocationDTO.setAccountOpened(accountLocal.getOpened());
        domainRelocationDTO.setAccountExtentsCountryCodeFk(extentsLocal.getCountryCodeFK());

        //partition data
        domainRelocationDTO.setPartitionId(partitionLocal.getId());
        domainRelocationDTO.setPartitionName(partitionLocal.getName());
        // These three values come from the account's extents even though they sit under the
        // partition heading.
        domainRelocationDTO.setAccountExtentsFlags(extentsLocal.getFlags());
        domainRelocationDTO.setAccountExtentsMaxAgents(extentsLocal.getMaxAgents());
        domainRelocationDTO.setAccountExtentsNumAgents(extentsLocal.getNumAgents());

        //domain data
        domainRelocationDTO.setDomainId(domainLocal.getId());
        domainRelocationDTO.setDomainFlags(domainLocal.getFlags());
        domainRelocationDTO.setDomainName(domainLocal.getName());

        // Each optional relation is read twice, once for its id and once for its name; the null
        // check guards both calls, and when the relation is absent neither DTO field is set.
        if (partitionLocal.getCodecProfile() != null) {
            domainRelocationDTO.setAccountCodecProfileFk(partitionLocal.getCodecProfile().getId());
            domainRelocationDTO.setAccountCodecProfileName(partitionLocal.getCodecProfile().getName());
        }
        domainRelocationDTO.setSoftPhoneTypeId(partitionLocal.getSoftphoneTypeId());
        domainRelocationDTO.setSocketType(domainLocal.getSocketType());
        domainRelocationDTO.setPartitionFlags(partitionLocal.getFlags());
        domainRelocationDTO.setDomainSipRecOtgName(domainLocal.getSipRecOtgName());
        // A missing domain type leaves both the type id and the type name unset.
        if (domainLocal.getDomainType() != null) {
            domainRelocationDTO.setDomainTypeId(domainLocal.getDomainType().getId());
            domainRelocationDTO.setDomainTypeName(domainLocal.getDomainType().getName());
        }
        domainRelocationDTO.setDomainAgentFromId(domainLocal.getAgentFromId());
        domainRelocationDTO.setDomainWfmAddress(domainLocal.getWFMAddress());
        domainRelocationDTO.setDomainBillingUrl(domainLocal.getBillingURL());
        // The geo dataset and the logging project below follow the same pattern, setting id and
        // name together or neither.
        if (domainLocal.getGeoDataset() != null) {
            domainRelocationDTO.setDomainGeoDatasetFk(domainLocal.getGeoDataset().getId());
            domainRelocationDTO.setDomainGeoDatasetName(domainLocal.getGeoDataset().getName());
        }
        if (domainLocal.getLoggingProject() != null) {
            domainRelocationDTO.setDomainLoggingProjectFk(domainLocal.getLoggingProject().getId());
            domainRelocationDTO.setDomainLoggingProjectName(domainLocal.getLoggingProject().getName());
        }
        domainRelocationDTO.setPartitionWikiPage(partitionLocal.getDocumentationRef());
        domainRelocationDTO.setHoldMusic(domainLocal.getHoldMusic());
        domainRelocationDTO.setBackupMsg(domainLocal.getBackupMsg());

        // Domain settings are dereferenced with no null check, so every exported domain needs a
        // settings record; from here on, settings values and plain domain values are mixed.
        domainRelocationDTO.setAni(domainLocal.getDomainSettings().getAni());
        domainRelocationDTO.setSettings(domainLocal.getDomainSettings().getSettings());
        domainRelocationDTO.setVm2EmailReplyToAddr(domainLocal.getDomainSettings().getVm2EmailReplyToAddr());
        domainRelocationDTO.setVm2EmailMaxVmSize(domainLocal.getDomainSettings().getVm2EmailMaxVmSize());
        // Agent-from id, WFM address, billing URL and SIPREC OTG name are each copied into two DTO
        // fields, the Domain-prefixed ones above and the ones in this block, so each pair carries
        // the same value.
        domainRelocationDTO.setAgentFromId(domainLocal.getAgentFromId());
        domainRelocationDTO.setWfmAddress(domainLocal.getWFMAddress());
        domainRelocationDTO.setMinPwdLen(domainLocal.getDomainSettings().getMinPasswordLength());
        domainRelocationDTO.setMinCapitalCharsCnt(domainLocal.getDomainSettings().getMinCapitalCharsCount());
        domainRelocationDTO.setMinDigitalCharsCnt(domainLocal.getDomainSettings().getMinDigitalCharsCount());
        domainRelocationDTO.setMinSpecialCharsCnt(domainLocal.getDomainSettings().getMinSpecialCharsCount());
        domainRelocationDTO.setAdminLockoutLimit(domainLocal.getDomainSettings().getAdminLockoutLimit());
        domainRelocationDTO.setUserLockoutLimit(domainLocal.getDomainSettings().getUserLockoutLimit());
        domainRelocationDTO.setPwdExpiration(domainLocal.getDomainSettings().getPasswordExpiration());
        domainRelocationDTO.setPwdHistorySize(domainLocal.getDomainSettings().getPasswordHistorySize());
        domainRelocationDTO.setReportFtpUsername(domainLocal.getReportFtpUsername());
        // The report FTP password is copied as the domain returns it, and it lands in the output
        // file in that form.
        domainRelocationDTO.setReportFtpPassword(domainLocal.getReportFtpPassword());
        domainRelocationDTO.setRetentionPeriod(domainLocal.getRetentionPeriod());
        domainRelocationDTO.setDidAni(domainLocal.getDomainSettings().getDidAni());
        domainRelocationDTO.setTrashRetentionPeriod(domainLocal.getTrashRetentionPeriod());
        domainRelocationDTO.setCanResetPwd(domainLocal.getCanResetPassword());
        domainRelocationDTO.setQuestCantContainPwd(domainLocal.getQuestCantContainPwd());
        domainRelocationDTO.setBillingUrl(domainLocal.getBillingURL());
        domainRelocationDTO.setSococareUrl(domainLocal.getSoCoCareURL());
        domainRelocationDTO.setBdcSococareUrl(domainLocal.getBackupDataCenterSoCoCareURL());
        domainRelocationDTO.setSococareReportsUrl(domainLocal.getSoCoCareReportsURL());
        domainRelocationDTO.setNotes(domainLocal.getNotes());
        domainRelocationDTO.setWfmVerintFlags(domainLocal.getWfmVerintFlags());
        domainRelocationDTO.setWfmQueueType(domainLocal.getWfmQueueType());
        domainRelocationDTO.setWfmOutboundStatsPeriod(domainLocal.getWfmOutboundStatsPeriod());
        domainRelocationDTO.setWfmInboundStatsPeriod(domainLocal.getWfmInboundStatsPeriod());
        domainRelocationDTO.setWfmListStatsPeriod(domainLocal.getWfmListStatsPeriod());
        domainRelocationDTO.setWfmAgentStatePeriod(domainLocal.getWfmAgentStatePeriod());
        domainRelocationDTO.setWfmVerintCode(domainLocal.getWfmVerintCode());
        domainRelocationDTO.setWfmRisAddress(domainLocal.getWfmPrimaryRisAddress());
        domainRelocationDTO.setWfmSecondaryRisAddress(domainLocal.getWfmSecondaryRisAddress());
        domainRelocationDTO.setWfmEmAddress(domainLocal.getWfmEmAddress());
        domainRelocationDTO.setAttachmentsRetentionPeriod(domainLocal.getAttachmentsRetentionPeriod());
        domainRelocationDTO.setAttachmentsTrashRetentionPeriod(domainLocal.getAttachmentsTrashRetentionPeriod());
        // The Verint timezone and shift start time are stored under shorter WFM field names, so
        // readers of the file must use the DTO names, not the domain getter names.
        domainRelocationDTO.setWfmTimezone(domainLocal.getWfmVerintTimezone());
        domainRelocationDTO.setWfmShiftStartTime(domainLocal.getWfmVerintShiftStartTime());
        domainRelocationDTO.setSiprecOtgName(domainLocal.getSipRecOtgName());
        domainRelocationDTO.setStatsFullUpdateInterval(domainLocal.getSupervisorStatsFullUpdateIntervalMinutes());
        // Legal hold dates are copied unchanged; their textual form in the file depends on how the
        // ObjectMapper serialises their type.
        domainRelocationDTO.setLegalHoldEffectiveDate(domainLocal.getLegalHoldEffectiveDate());
        domainRelocationDTO.setLegalHoldExpirationDate(domainLocal.getLegalHoldExpirationDate());
        domainRelocationDTO.setTxtChannelDataRetention(domainLocal.getTextChannelDataRetention());
        domainRelocationDTO.setClientLogLevel(domainLocal.getClientLoggingLevel());
        domainRelocationDTO.setWfmReportUserId(domainLocal.getWfmVerintReportUserId());
        domainRelocationDTO.setVerintUrl(domainLocal.getVerintURL());
        domainRelocationDTO.setCnam(domainLocal.getCnam());
        // The four multichannel WFM statistics getters map onto abbreviated Inb field names; the
        // email and chat values are kept apart, each split by skill and by campaign.
        domainRelocationDTO.setWfmEmailBySkillInbStats(domainLocal.getWfmMultichannelEmailBySkillInboundStats());
        domainRelocationDTO.setWfmEmailByCampaignInbStats(domainLocal.getWfmMultichannelEmailByCampaignInboundStats());
        domainRelocationDTO.setWfmChatBySkillInbStats(domainLocal.getWfmMultichannelChatBySkillInboundStats());
        domainRelocationDTO.setWfmChatByCampaignInbStats(domainLocal.getWfmMultichannelChatByCampaignInboundStats());
        domainRelocationDTO.setRetentionComments(domainLocal.getRetentionComments());
        domainRelocationDTO.setPhoenixMigrationState(domainLocal.getPhoenixMigrationState());
        // Only the owning user's id is exported, and with no user the userFk field is not touched.
        if (domainLocal.getUser() != null) {
            domainRelocationDTO.setUserFk(domainLocal.getUser().getId());
        }
        // The path is the export folder plus the platform separator plus a fixed name; for
        // example, folder /tmp/exp gives /tmp/exp/domain_relocation.data. FileOutputStream
        // truncates any existing file of that name.
        try (OutputStream outputStream = new FileOutputStream(exportContext.getFolder() + File.separator + "domain_relocation.data");
             Writer fileWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {
            // Closing the writer before the stream at the end of the try block flushes buffered
            // UTF-8 text into the file; an exception thrown by writeValue still closes both.
            objectMapper.writeValue(fileWriter, domainRelocationDTO);
        }

    }
}
