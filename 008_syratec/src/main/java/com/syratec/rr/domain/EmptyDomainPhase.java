/*
 * Creates a new, empty partition, account and domain from the relocation DTO held by the import
 * context, after checking that none of its identifiers is already taken. execute always runs
 * validateUniqueness first. That check records every conflict as an error on the current phase and
 * then throws once. Unless the run is a dry run, a transaction creates the contact, partition,
 * account settings, extents, domain and NAS assignments, then commits. After the commit, the
 * remaining domain settings are copied, an en-US locale is created and localization data is
 * synced. If that later work fails, the partition is removed, an error is recorded and the
 * exception is rethrown.
 */
package com.syratec.rr.domain;

import com.syratec.cc.interfaces.DomainSettingsLocalHome;
import com.syratec.cc.interfaces.LocaleLocalHome;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.i18n.LocalizationDbUpdater;
import com.syratec.inf.DBInfo;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.AccountProfileLocal;
import com.syratec.inf.acct.interfaces.AccountProfileLocalHome;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.ContactLocalHome;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.NASFlags;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PartitionLocalHome;
import com.syratec.rr.DomainImportException;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.util.DbUtils;
import com.syratec.rr.util.ExecutablePhase;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import javax.naming.NamingException;

import lombok.extern.slf4j.Slf4j;

/**
 * Phase for one of several steps: Creating an empty domain.
 */
@Slf4j
public class EmptyDomainPhase implements ExecutablePhase<Exception> {
    /**
     * Supplies the relocation DTO, the domain host, the current phase's error list and the
     * invokeStatic wrapper used for every static home or connection lookup.
     */
    private final ImportContext context;
    private final PartitionLocalHome partitionLocalHome;
    /**
     * Used only by validateUniqueness to open the connection that lists customer databases.
     */
    private final DbUtils dbUtils;

    /**
     * Pattern for the customer database name; a partition ID of 42 yields PARTITION_DB_42.
     */
    private static final String DYNAMIC_DB_NAME = "PARTITION_DB_%d";

    public EmptyDomainPhase(ImportContext context, PartitionLocalHome partitionLocalHome, DbUtils dbUtils) {
        this.context = context;
        this.partitionLocalHome = partitionLocalHome;
        this.dbUtils = dbUtils;
    }

    /**
     * Validation runs even in dry-run mode, so a dry run still fails with DomainImportException
     * when any identifier clashes.
     */
    @Override
    public void execute() throws Exception {
        validateUniqueness();

        if (!context.isDryRun()) {
            // Declared outside the transaction block because the post-commit setup and its cleanup
            // need them after the transaction is closed.
            PartitionLocal partition;
            DomainLocal domain;
            DomainRelocationDTO domainDto;
            // The transaction is closed on leaving this block whether or not commit was reached;
            // the catch further down does not cover failures here.
            try (Transaction tx = context.invokeStatic(
                    Transaction.class,
                    TransactionUtils::beginNewTransaction)) {

                domainDto = context.getDomainRelocationDTO();
                ContactLocal contact = context.invokeStatic(
                        ContactLocalHome.class,
                        () -> LocalHomes.getContactHome(true)).create();
                // The partition is created with the provider of the domain host's host plus the
                // DTO's account, partition, opening and bill-day values; its account is read back
                // below and filled in.
                partition = partitionLocalHome.create(
                        domainDto.getPartitionName(),
                        context.getDomainHost().getHost().getProvider(),
                        domainDto.getAccountId(),
                        domainDto.getPartitionId(),
                        domainDto.getAccountOpened(),
                        domainDto.getAccountBillDay()
                );
                // use the first account profile found
                AccountProfileLocal accProfile = null;
                AccountProfileLocalHome accountProfileHome = context.invokeStatic(
                        AccountProfileLocalHome.class,
                        () -> LocalHomes.getAccountProfileHome(true)
                );
                // Takes the first element that is an AccountProfileLocal, in whatever order
                // findAll returns them; if there is none, accProfile stays null and null is passed
                // to setProfile.
                for (Object profileObj : accountProfileHome.findAll()) {
                    if (profileObj instanceof AccountProfileLocal) {
                        accProfile = (AccountProfileLocal) profileObj;
                        break;
                    }
                }
                AccountLocal account = partition.getAccount();
                account.setContact(contact);
                account.setProfile(accProfile);
                account.setNum(domainDto.getAccountNum());
                account.setFlags(domainDto.getAccountFlags());

                // Extents come from the account just configured, so they belong to the new
                // partition's account.
                ExtentsLocal extents = account.getExtents();
                extents.setNumAgents(domainDto.getAccountExtentsNumAgents());
                extents.setMaxAgents(domainDto.getAccountExtentsMaxAgents());
                extents.setFlags(domainDto.getAccountExtentsFlags());
                extents.setCountryCodeFK(domainDto.getAccountExtentsCountryCodeFk());
                // The domain is created under the new partition with the DTO's name and ID,
                // through a home obtained via the context wrapper.
                domain = context.invokeStatic(
                        DomainLocalHome.class,
                        () -> LocalHomes.getDomainHome(true)
                ).create(
                        domainDto.getDomainName(),
                        partition,
                        domainDto.getDomainId()
                );
                // The same domain host object serves as both the domain host and the telephony
                // host.
                domain.setDomainHost(context.getDomainHost());
                domain.setTelephonyHost(context.getDomainHost());
                domain.setFlags(domainDto.getDomainFlags());
                // The collection is raw, so each element is cast to NASLocal; a non-NAS element
                // would throw ClassCastException and abort the transaction.
                Collection nases = context.getDomainHost().getHost().getNases();
                // pick the first NAS carrying each role flag
                for (Object obj : nases) {
                    NASLocal nas = (NASLocal) obj;
                    // The null check keeps the first NAS found for each role; one NAS carrying
                    // several flags can fill several roles, and a role with no flagged NAS stays
                    // null.
                    if (FlagsUtil.isSet(nas.getFlags(), NASFlags.NAS_FOR_PROMPTS) && domain.getPromptsNas() == null) {
                        domain.setPromptsNas(nas);
                    }
                    if (FlagsUtil.isSet(nas.getFlags(), NASFlags.NAS_FOR_RESOURCES) && domain.getResourcesNas() == null) {
                        domain.setResourcesNas(nas);
                    }
                    if (FlagsUtil.isSet(nas.getFlags(), NASFlags.NAS_FOR_RECORDINGS) && domain.getRecordingsNas() == null) {
                        domain.setRecordingsNas(nas);
                    }
                    if (FlagsUtil.isSet(nas.getFlags(), NASFlags.NAS_FOR_ATTACHMENTS) && domain.getAttachmentsNas() == null) {
                        domain.setAttachmentsNas(nas);
                    }
                }

                long flags;
                // set partition flag bit 0
                flags = domainDto.getPartitionFlags();
                flags = FlagsUtil.set(flags, 0);
                partition.setFlags(flags);

                // Everything above is committed before the first-use preparation, so later
                // failures cannot be undone by this transaction; the catch below removes the
                // partition explicitly instead.
                tx.commit();
            }

            try {
                // Prepares the partition using the domain host's DbInfo; the customer-scoped homes
                // and connection used further down are all keyed by this partition.
                partition.prepareForFirstUse(context.getDomainHost().getDbInfo());

                // From here on, DTO values are copied onto the committed domain and its settings
                // one by one, with no validation or defaulting applied.
                domain.setHoldMusic(domainDto.getHoldMusic());
                domain.setBackupMsg(domainDto.getBackupMsg());
                domain.getDomainSettings().setAni(domainDto.getAni());
                domain.getDomainSettings().setSettings(domainDto.getSettings());
                domain.getDomainSettings().setVm2EmailReplyToAddr(domainDto.getVm2EmailReplyToAddr());
                domain.getDomainSettings().setVm2EmailMaxVmSize(domainDto.getVm2EmailMaxVmSize());

                domain.setAgentFromId(domainDto.getAgentFromId());
                domain.setWFMAddress(domainDto.getWfmAddress());

                // Password policy and lockout limits live on the domain settings object, fetched
                // anew through getDomainSettings for each setter.
                domain.getDomainSettings().setMinPasswordLength(domainDto.getMinPwdLen());
                domain.getDomainSettings().setMinCapitalCharsCount(domainDto.getMinCapitalCharsCnt());
                domain.getDomainSettings().setMinDigitalCharsCount(domainDto.getMinDigitalCharsCnt());
                domain.getDomainSettings().setMinSpecialCharsCount(domainDto.getMinSpecialCharsCnt());
                domain.getDomainSettings().setAdminLockoutLimit(domainDto.getAdminLockoutLimit());
                domain.getDomainSettings().setUserLockoutLimit(domainDto.getUserLockoutLimit());
                domain.getDomainSettings().setPasswordExpiration(domainDto.getPwdExpiration());
                domain.getDomainSettings().setPasswordHistorySize(domainDto.getPwdHistorySize());

                domain.setReportFtpUsername(domainDto.getReportFtpUsername());
                domain.setReportFtpPassword(domainDto.getReportFtpPassword());
                domain.setRetentionPeriod(domainDto.getRetentionPeriod());
                domain.getDomainSettings().setDidAni(domainDto.getDidAni());
                domain.setTrashRetentionPeriod(domainDto.getTrashRetentionPeriod());
                domain.setCanResetPassword(domainDto.isCanResetPwd());
                domain.setQuestCantContainPwd(domainDto.isQuestCantContainPwd());
                domain.setBillingURL(domainDto.getBillingUrl());
                domain.setSoCoCareURL(domainDto.getSococareUrl());
                domain.setBackupDataCenterSoCoCareURL(domainDto.getBdcSococareUrl());
                domain.setSoCoCareReportsURL(domainDto.getSococareReportsUrl());
                domain.setNotes(domainDto.getNotes());

                domain.setWfmVerintFlags(domainDto.getWfmVerintFlags());
                domain.setWfmQueueType(domainDto.getWfmQueueType());
                domain.setWfmOutboundStatsPeriod(domainDto.getWfmOutboundStatsPeriod());
                domain.setWfmInboundStatsPeriod(domainDto.getWfmInboundStatsPeriod());
                domain.setWfmListStatsPeriod(domainDto.getWfmListStatsPeriod());
                domain.setWfmAgentStatePeriod(domainDto.getWfmAgentStatePeriod());
                domain.setWfmVerintCode(domainDto.getWfmVerintCode());
                domain.setWfmPrimaryRisAddress(domainDto.getWfmRisAddress());
                domain.setWfmSecondaryRisAddress(domainDto.getWfmSecondaryRisAddress());
                domain.setWfmEmAddress(domainDto.getWfmEmAddress());
                domain.setAttachmentsRetentionPeriod(domainDto.getAttachmentsRetentionPeriod());
                domain.setWfmVerintTimezone(domainDto.getWfmTimezone());
                domain.setWfmVerintShiftStartTime(domainDto.getWfmShiftStartTime());
                domain.setSipRecOtgName(domainDto.getSiprecOtgName());
                domain.setSupervisorStatsFullUpdateIntervalMinutes(domainDto.getStatsFullUpdateInterval());
                domain.setLegalHoldEffectiveDate(domainDto.getLegalHoldEffectiveDate());
                domain.setLegalHoldExpirationDate(domainDto.getLegalHoldExpirationDate());
                domain.setTextChannelDataRetention(domainDto.getTxtChannelDataRetention());
                domain.setClientLoggingLevel(domainDto.getClientLogLevel());
                domain.setWfmVerintReportUserId(domainDto.getWfmReportUserId());
                domain.setVerintURL(domainDto.getVerintUrl());
                domain.setCnam(domainDto.getCnam());
                domain.setWfmMultichannelEmailBySkillInboundStats(domainDto.getWfmEmailBySkillInbStats());
                domain.setWfmMultichannelEmailByCampaignInboundStats(domainDto.getWfmEmailByCampaignInbStats());
                domain.setWfmMultichannelChatBySkillInboundStats(domainDto.getWfmChatBySkillInbStats());
                domain.setWfmMultichannelChatByCampaignInboundStats(domainDto.getWfmChatByCampaignInbStats());
                domain.setRetentionComments(domainDto.getRetentionComments());
                domain.setPhoenixMigrationState(domainDto.getPhoenixMigrationState());

                /**
                 * Create and set to domain a locale for the domain
                 * */
                final LocaleLocalHome localeHome = context.invokeStatic(
                        LocaleLocalHome.class,
                        () -> CustomerLocalHomes.getLocaleHome(partition.getId())
                );
                // The locale is always created as en-US for the new domain ID, whatever the DTO
                // holds. The returned ID is then stored on the domain settings row, which is
                // looked up by domain ID through the partition-specific home.
                long localeId = localeHome.create(domain.getId(), "en-US");
                context.invokeStatic(
                                DomainSettingsLocalHome.class,
                                () -> CustomerLocalHomes.getDomainSettingsHome(partition.getId()))
                        .findByDomainId(domain.getId())
                        .setLocaleId(localeId);

                // Opens a customer connection on the partition's own DBInfo; try-with-resources
                // closes it once the localization sync returns or throws.
                try  (Connection con = context.invokeStatic(
                        Connection.class,
                        () -> DBCon.getCustomerConnection(partition.getDBInfo()))
                ) {
                    LocalizationDbUpdater.sync(domain.getId(), con);
                }
            } catch (Exception e) {
                // Cleanup on failure: the partition is removed, the message is added to the phase
                // errors, the exception is logged and then rethrown unchanged so the caller still
                // sees the failure.
                partition.remove();
                context.getCurrentPhase().addError("cannot create domain " + e.getMessage());
                log.error("EmptyDomainPhase", e);
                throw e;
            }
        }
    }

    /**
     * Checks every uniqueness condition instead of stopping at the first, so a single run reports
     * all conflicts, then throws DomainImportException if any were found.
     */
    private void validateUniqueness() {
        boolean somethingWrong = false;
        // A non-null partition or domain in the context counts as an existing entity with the
        // requested ID.
        if (context.getPartition() != null) {
            context.getCurrentPhase().addError(String.format("Partition with given ID %s exists!", context.getPartition().getId()));
            somethingWrong = true;
        }

        if (context.getDomain() != null) {
            context.getCurrentPhase().addError(String.format("Domain with given ID %s exists!", context.getDomain().getId()));
            somethingWrong = true;
        }

        // The account is looked up by the DTO's account ID through the context's homes supporter;
        // a non-null result is a conflict.
        AccountLocal account = context.getHomesSupporter().getAccount(context.getDomainRelocationDTO().getAccountId());
        if (account != null) {
            context.getCurrentPhase().addError(String.format("Account with given ID %s exists!", context.getDomainRelocationDTO().getAccountId()));
            somethingWrong = true;
        }

        // The name is built from the DTO's partition ID, so a partition ID of 7 is checked as
        // PARTITION_DB_7.
        final String dbName = String.format(DYNAMIC_DB_NAME, context.getDomainRelocationDTO().getPartitionId());

        // The connection uses the domain host's data source name, with the candidate database name
        // as the database part.
        DBInfo dbInfo = new DBInfo(context.getDomainHost().getDbInfo().getDsName(), dbName);
        try (Connection connection = dbUtils.getCustomerConnection(dbInfo);
             PreparedStatement preparedStatement = connection.prepareStatement("SHOW DATABASES");
        ) {
            preparedStatement.execute();

            // The result set is not in the try-with-resources list; it is closed when its
            // statement closes.
            ResultSet resultSet = preparedStatement.getResultSet();

            while (resultSet.next()) {
                // The comparison ignores case, so PARTITION_DB_7 matches a listed partition_db_7;
                // the loop stops at the first match because one error is enough.
                if (dbName.equalsIgnoreCase(resultSet.getString("Database"))) {
                    context.getCurrentPhase().addError(String.format("Customer DB %s exists in DS %s", dbName, dbInfo.getDsName()));
                    somethingWrong = true;
                    break;
                }

            }

        } catch (SQLException | NamingException ex) {
            // the customer DB check is skipped when the data source cannot be queried
        }


        // Every error message is already on the current phase, so the exception only signals
        // failure and points to those errors.
        if (somethingWrong) {
            throw new DomainImportException("Uniqueness validation failed. See errors.");
        }
    }



}
