/*
 * Builds the audit loggers that record creation, update and removal of DomainLocal objects, and
 * bundles them into one definition keyed by action. The creation and update factories are both
 * built from one private builder that returns a fresh list of 86 per-field loggers, with any extra
 * field logger factories from the caller appended after them. The removal logger takes no field
 * list, only the meta object and the id/name extractor. Static fields are initialized in textual
 * order, so the three factory constants exist before LOGGER_DEFINITION reads them.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Logger factory to be used against {@link DomainLocal}.
 */
public abstract class DomainBeanLoggerFactory
{
    /**
     * Default {@link DomainLocal}<b>'s</b> creation logger factory.
     */
    @SuppressWarnings("unchecked")
    public static final ObjectCreationLoggerFactory<DomainLocal> DOMAIN_CREATION_LOGGER_FACTORY = createDomainCreationLoggerFactory();

    /**
     * Default {@link DomainLocal}<b>'s</b> update logger factory.
     */
    @SuppressWarnings("unchecked")
    public static final ObjectUpdateLoggerFactory<DomainLocal> DOMAIN_UPDATE_LOGGER_FACTORY = createDomainUpdateLoggerFactory();

    /**
     * Default {@link DomainLocal}<b>'s</b> removal logger factory.
     */
    @SuppressWarnings("unchecked")
    public static final ObjectRemovalLoggerFactory<DomainLocal> DOMAIN_REMOVAL_LOGGER_FACTORY =
        new ObjectRemovalBaseLogger<DomainLocal>( DomainBeanMetaObject.META_OBJECT, DomainBeanFields.ID_NAME_EXTRACTOR );

    /**
     * Pairs each domain Action with its matching factory: create with the creation factory, update
     * with the update factory, removal with the removal factory. This initializer reads the three
     * constants declared above it, and Java runs static initializers in source order, so they are
     * already set here. If this declaration were moved above any of them, that argument would
     * still be null when create runs.
     */
    public static BeanLoggerDefinition<DomainLocal> LOGGER_DEFINITION =
        BeanLoggerDefinition
            .create( Action.DOMAIN_CREATE, DOMAIN_CREATION_LOGGER_FACTORY, Action.DOMAIN_UPDATE, DOMAIN_UPDATE_LOGGER_FACTORY,
                     Action.DOMAIN_REMOVAL, DOMAIN_REMOVAL_LOGGER_FACTORY );
                     
    /**
     * Create creation logger for {@link DomainLocal}.
     * 
     * @param additionalFieldLoggerFactories
     *            additional logger factories which will be added after default set.
     * @return not <code>null</code> creation logger.
     */
    @SafeVarargs
    public static ObjectCreationLoggerFactory<DomainLocal> createDomainCreationLoggerFactory(FieldLoggerFactory<DomainLocal>... additionalFieldLoggerFactories)
    {
        // The same meta object goes to the default field builder and to the logger constructor
        // below, so the field loggers and the object logger describe the same meta fields.
        DomainBeanMetaObject metaObject = DomainBeanMetaObject.META_OBJECT;

        // The builder returns a new ArrayList on every call, so appending the caller's extras
        // below never changes the list behind DOMAIN_CREATION_LOGGER_FACTORY or the update
        // factory.
        List<FieldLoggerFactory<DomainLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // A varargs call with no arguments passes an empty array, not null. The default constants
        // are built that way and skip nothing here. The check only matters when a caller passes an
        // explicit null, which would make Arrays.asList throw.
        if (additionalFieldLoggerFactories != null)
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        // The list goes to the logger as built, with the 86 defaults first and the caller's
        // factories after them in argument order. No duplicates are removed, so passing a factory
        // for a field already in the default set leaves two entries for that field. For example,
        // two extra factories give 88 entries, at indexes 86 and 87.
        return new ObjectCreationBaseLogger<DomainLocal>(metaObject, DomainBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Create update logger for {@link DomainLocal}.
     * 
     * @param additionalFieldLoggerFactories
     *            additional logger factories which will be added after default set.
     * @return not <code>null</code> update logger.
     */
    @SafeVarargs
    public static ObjectUpdateLoggerFactory<DomainLocal> createDomainUpdateLoggerFactory(FieldLoggerFactory<DomainLocal>... additionalFieldLoggerFactories)
    {
        // This mirrors the creation factory. Both start from the same default builder, so adding
        // or removing a field there changes the creation and update logs together.
        DomainBeanMetaObject metaObject = DomainBeanMetaObject.META_OBJECT;

        // This is a separate call from the one in the creation factory, so the update logger gets
        // its own list and its own field logger instances. Nothing is shared between the two
        // logger factories.
        List<FieldLoggerFactory<DomainLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // When no extras are passed, the empty varargs array is not null and addAll adds nothing,
        // which leaves the 86 defaults. Only an explicit null array skips this step.
        if (additionalFieldLoggerFactories != null)
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        // This is built like the creation logger: meta object, the DomainLocal id/name extractor,
        // then the merged field list. The returned object is assigned to
        // ObjectUpdateLoggerFactory, so ObjectUpdateBaseLogger serves as the factory itself.
        return new ObjectUpdateBaseLogger<DomainLocal>(metaObject, DomainBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Create the default field loggers used for logging {@link DomainLocal} creation and update.
     * 
     * @param metaObject
     *            META object of appropriate class.
     * @return not <code>null</code> list of field loggers.
     */
    private static List<FieldLoggerFactory<DomainLocal>> createDefaultFieldsLoggerFactories(DomainBeanMetaObject metaObject)
    {
        // Entries are appended in the order of the add calls below, and that order is the order
        // the object loggers receive them. Each entry pairs a meta field read from metaObject with
        // the getter of the same name from DomainBeanFields. Three logger kinds are used: 53
        // SimpleFieldLogger, 2 BitFlagsFieldLogger and 31 LookupFieldLogger entries, for 86 in
        // total.
        List<FieldLoggerFactory<DomainLocal>> result = new ArrayList<FieldLoggerFactory<DomainLocal>>();

        // entityVersion -> entityVersion
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, DomainBeanFields.ENTITYVERSION_VALUE_GETTER));

        // name -> name
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, DomainBeanFields.NAME_VALUE_GETTER));

        // cnam -> cnam
        result.add(new SimpleFieldLogger(metaObject.CNAM_META_FIELD, DomainBeanFields.CNAM_VALUE_GETTER));

        // flags -> flags
        @SuppressWarnings("unchecked")
        BitFlagsFieldLogger<DomainLocal> logger =
            new BitFlagsFieldLogger<DomainLocal>(metaObject.FLAGS_META_FIELD, DomainBeanFields.FLAGS_VALUE_GETTER);
        // This is the first of the two bit-flag entries. It takes the same two arguments as a
        // simple entry, a meta field and a getter, but is built as BitFlagsFieldLogger and typed
        // to DomainLocal rather than created as a raw SimpleFieldLogger.
        result.add(logger);

        // domainType -> domainType
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, DomainTypeLocal> domainTypeLogger =
            new LookupFieldLogger<DomainLocal, DomainTypeLocal>(metaObject.DOMAINTYPE_META_FIELD,
                                                                            DomainBeanFields.DOMAINTYPE_VALUE_GETTER,
                                                                            DomainTypeBeanFields.ID_NAME_EXTRACTOR);
        // Lookup entries take a third argument, the id/name extractor of the referenced type, here
        // DomainTypeBeanFields. The second type parameter, DomainTypeLocal, has to match both what
        // the getter returns and what that extractor accepts.
        result.add(domainTypeLogger);

        // partition -> partition
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, PartitionLocal> partitionLogger =
            new LookupFieldLogger<DomainLocal, PartitionLocal>(metaObject.PARTITION_META_FIELD,
                                                                        DomainBeanFields.PARTITION_VALUE_GETTER,
                                                                        PartitionBeanFields.ID_NAME_EXTRACTOR);
        // The partition reference is recorded through PartitionBeanFields' extractor. Changing the
        // type parameter without changing the extractor would break that match.
        result.add(partitionLogger);
        
        // loggingProject -> loggingProject
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, LoggingProjectLocal> loggingProjectLogger =
            new LookupFieldLogger<DomainLocal, LoggingProjectLocal>(metaObject.LOGGINGPROJECT_META_FIELD,
                                                                        DomainBeanFields.LOGGINGPROJECT_VALUE_GETTER,
                                                                        LoggingProjectBeanFields.ID_NAME_EXTRACTOR);
        // The logging project reference uses LoggingProjectBeanFields' extractor, the same pattern
        // as the partition entry above.
        result.add(loggingProjectLogger);


        // farm -> farm
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, FarmLocal> farmLogger =
            new LookupFieldLogger<DomainLocal, FarmLocal>(metaObject.FARM_META_FIELD,
                                                                      DomainBeanFields.FARM_VALUE_GETTER,
                                                                      FarmBeanFields.ID_NAME_EXTRACTOR);
        // This is the first of five FarmLocal lookups. All five reuse
        // FarmBeanFields.ID_NAME_EXTRACTOR and differ only in meta field and getter.
        result.add(farmLogger);

        // pdCnVoipFarm -> pdCnVoipFarm
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, FarmLocal> pdCnVoipFarmLogger =
            new LookupFieldLogger<DomainLocal, FarmLocal>(metaObject.PDCNVOIPFARM_META_FIELD,
                                                                      DomainBeanFields.PDCNVOIPFARM_VALUE_GETTER,
                                                                      FarmBeanFields.ID_NAME_EXTRACTOR);
        // This entry and the next one form a pd/bd pair on the VOIP farm fields. Each has its own
        // meta field, so the two are recorded as separate entries.
        result.add(pdCnVoipFarmLogger);

        // bdCnVoipFarm -> bdCnVoipFarm
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, FarmLocal> bdCnVoipFarmLogger =
            new LookupFieldLogger<DomainLocal, FarmLocal>(metaObject.BDCNVOIPFARM_META_FIELD,
                                                                      DomainBeanFields.BDCNVOIPFARM_VALUE_GETTER,
                                                                      FarmBeanFields.ID_NAME_EXTRACTOR);
        // This is the bd half of the VOIP farm pair. It is independent of the pd entry above, even
        // though both use the same extractor.
        result.add(bdCnVoipFarmLogger);

        // pdCTextFarm -> pdCTextFarm
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, FarmLocal> pdCnTextFarmLogger =
            new LookupFieldLogger<DomainLocal, FarmLocal>(metaObject.PDCTEXTFARM_META_FIELD,
                                                                      DomainBeanFields.PDCTEXTFARM_VALUE_GETTER,
                                                                      FarmBeanFields.ID_NAME_EXTRACTOR);
        // The field recorded is PDCTEXTFARM, picked by the meta field and getter. The local
        // variable name plays no part in what gets logged.
        result.add(pdCnTextFarmLogger);

        // bdCTextFarm -> bdCTextFarm
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, FarmLocal> bdCnTextFarmLogger =
            new LookupFieldLogger<DomainLocal, FarmLocal>(metaObject.BDCTEXTFARM_META_FIELD,
                                                                      DomainBeanFields.BDCTEXTFARM_VALUE_GETTER,
                                                                      FarmBeanFields.ID_NAME_EXTRACTOR);
        // This is the bd text-farm entry and the last of the five farm lookups. It is keyed by
        // BDCTEXTFARM_META_FIELD.
        result.add(bdCnTextFarmLogger);

        // pdcWsDedicatedServer -> pdcWsDedicatedServer
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, HostLocal> pdCnDedicatedServerLogger =
            new LookupFieldLogger<DomainLocal, HostLocal>(metaObject.PDCWSDEDICATEDSERVER_META_FIELD,
                                                                      DomainBeanFields.PDCWSDEDICATEDSERVER_VALUE_GETTER,
                                                                      HostBeanFields.ID_NAME_EXTRACTOR);
        // This is a HostLocal lookup named through HostBeanFields' extractor. The recorded field
        // is PDCWSDEDICATEDSERVER, whatever the variable is called.
        result.add(pdCnDedicatedServerLogger);

        // bdcWsDedicatedServer -> bdcWsDedicatedServer
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, HostLocal> bdCnDedicatedServerLogger =
            new LookupFieldLogger<DomainLocal, HostLocal>(metaObject.BDCWSDEDICATEDSERVER_META_FIELD,
                                                                      DomainBeanFields.BDCWSDEDICATEDSERVER_VALUE_GETTER,
                                                                      HostBeanFields.ID_NAME_EXTRACTOR);
        // This is the bd counterpart on BDCWSDEDICATEDSERVER and the second HostLocal entry. It
        // shares the same extractor.
        result.add(bdCnDedicatedServerLogger);

        // user -> user
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, UserMainLocal> userLogger =
            new LookupFieldLogger<DomainLocal, UserMainLocal>(metaObject.USER_META_FIELD,
                                                                      DomainBeanFields.USER_VALUE_GETTER,
                                                                      UserMainBeanFields.ID_NAME_EXTRACTOR);
        // The user reference goes through UserMainBeanFields' extractor, typed as UserMainLocal.
        result.add(userLogger);

        // domainHost -> domainHost
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, DomainHostLocal> domainHostLogger =
            new LookupFieldLogger<DomainLocal, DomainHostLocal>(metaObject.DOMAINHOST_META_FIELD,
                                                                            DomainBeanFields.DOMAINHOST_VALUE_GETTER,
                                                                            DomainHostBeanFields.ID_NAME_EXTRACTOR);
        // This is the first of four DomainHostLocal lookups. The domain host, the telephony host
        // and their backup-DC counterparts all share DomainHostBeanFields.ID_NAME_EXTRACTOR.
        result.add(domainHostLogger);

        // backupDcDomainHost -> backupDcDomainHost
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, DomainHostLocal> backupDcDomainHostLogger =
            new LookupFieldLogger<DomainLocal, DomainHostLocal>(metaObject.BACKUPDCDOMAINHOST_META_FIELD,
                                                                            DomainBeanFields.BACKUPDCDOMAINHOST_VALUE_GETTER,
                                                                            DomainHostBeanFields.ID_NAME_EXTRACTOR);
        // This is the backup-DC domain host, a field separate from the primary domain host above,
        // with its own meta field and getter.
        result.add(backupDcDomainHostLogger);

        // telephonyHost -> telephonyHost
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, DomainHostLocal> telephonyHostLogger =
            new LookupFieldLogger<DomainLocal, DomainHostLocal>(metaObject.TELEPHONYHOST_META_FIELD,
                                                                            DomainBeanFields.TELEPHONYHOST_VALUE_GETTER,
                                                                            DomainHostBeanFields.ID_NAME_EXTRACTOR);
        // The telephony host reuses the domain host extractor, so it is named the same way as the
        // domain host entries.
        result.add(telephonyHostLogger);

        // backupDcTelephonyHost -> backupDcTelephonyHost
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, DomainHostLocal> backupDcTelephonyHostogger =
            new LookupFieldLogger<DomainLocal, DomainHostLocal>(metaObject.BACKUPDCTELEPHONYHOST_META_FIELD,
                                                                            DomainBeanFields.BACKUPDCTELEPHONYHOST_VALUE_GETTER,
                                                                            DomainHostBeanFields.ID_NAME_EXTRACTOR);
        // This is the fourth and last DomainHostLocal entry. The simple value fields start right
        // after it.
        result.add(backupDcTelephonyHostogger);

        // holdMusic -> holdMusic
        result.add(new SimpleFieldLogger(metaObject.HOLDMUSIC_META_FIELD, DomainBeanFields.HOLDMUSIC_VALUE_GETTER));

        // backupMsg -> backupMsg
        result.add(new SimpleFieldLogger(metaObject.BACKUPMSG_META_FIELD, DomainBeanFields.BACKUPMSG_VALUE_GETTER));

        // wfmAddress -> wfmAddress
        result.add(new SimpleFieldLogger(metaObject.WFMADDRESS_META_FIELD, DomainBeanFields.WFMADDRESS_VALUE_GETTER));

        // wfmPrimaryRisAddress -> wfmPrimaryRisAddress
        result.add(new SimpleFieldLogger(metaObject.WFMPRIMARYRISADDRESS_META_FIELD, DomainBeanFields.WFMPRIMARYRISADDRESS_VALUE_GETTER));

        // wfmSecondaryRisAddress -> wfmSecondaryRisAddress
        result.add(new SimpleFieldLogger(metaObject.WFMSECONDARYRISADDRESS_META_FIELD, DomainBeanFields.WFMSECONDARYRISADDRESS_VALUE_GETTER));

        // wfmEMAddress -> wfmEMAddress
        result.add(new SimpleFieldLogger(metaObject.WFMEMADDRESS_META_FIELD, DomainBeanFields.WFMEMADDRESS_VALUE_GETTER));

        // wfmVerintCode -> wfmVerintCode
        result.add(new SimpleFieldLogger(metaObject.WFMVERINTCODE_META_FIELD, DomainBeanFields.WFMVERINTCODE_VALUE_GETTER));

        // wfmVerintFlags -> wfmVerintFlags
        @SuppressWarnings("unchecked")
        BitFlagsFieldLogger<DomainLocal> wfmVerintFlagsLogger =
            new BitFlagsFieldLogger<DomainLocal>(metaObject.WFMVERINTFLAGS_META_FIELD,
                                                 DomainBeanFields.WFMVERINTFLAGS_VALUE_GETTER);
        // This is the second and last bit-flag entry, for WFMVERINTFLAGS. Every other wfm and
        // Verint value around it is logged with SimpleFieldLogger.
        result.add(wfmVerintFlagsLogger);

        // wfmQueueType -> wfmQueueType
        result.add(new SimpleFieldLogger(metaObject.WFMQUEUETYPE_META_FIELD, DomainBeanFields.WFMQUEUETYPE_VALUE_GETTER));

        // wfmOutboundStatsPeriod -> wfmOutboundStatsPeriod
        result.add(new SimpleFieldLogger(metaObject.WFMOUTBOUNDSTATSPERIOD_META_FIELD, DomainBeanFields.WFMOUTBOUNDSTATSPERIOD_VALUE_GETTER));

        // wfmInboundStatsPeriod -> wfmInboundStatsPeriod
        result.add(new SimpleFieldLogger(metaObject.WFMINBOUNDSTATSPERIOD_META_FIELD, DomainBeanFields.WFMINBOUNDSTATSPERIOD_VALUE_GETTER));

        // wfmAgentStatePeriod -> wfmAgentStatePeriod
        result.add(new SimpleFieldLogger(metaObject.WFMAGENTSTATEPERIOD_META_FIELD, DomainBeanFields.WFMAGENTSTATEPERIOD_VALUE_GETTER));

        //wfmListStatsPeriod -> wfmListStatsPeriod
        result.add(new SimpleFieldLogger(metaObject.WFMLISTSTATSPERIOD_META_FIELD, DomainBeanFields.WFMLISTSTATSPERIOD_VALUE_GETTER));

        //supervisorStatsFullUpdateIntervalMinutes -> supervisorStatsFullUpdateIntervalMinutes
        result.add(new SimpleFieldLogger(metaObject.SUPERVISORSTATSFULLUPDATEINTERVALMINUTES_META_FIELD, DomainBeanFields.SUPERVISORSTATSFULLUPDATEINTERVALMINUTES_VALUE_GETTER));

        //wfmVerintReportUserId -> wfmVerintReportUserId
        result.add(new SimpleFieldLogger(metaObject.WFMVERINTREPORTUSERID_META_FIELD, DomainBeanFields.WFMVERINTREPORTUSERID_VALUE_GETTER));

        //wfmVerintTimeZone -> wfmVerintTimeZone
        result.add(new SimpleFieldLogger(metaObject.WFMVERINTTIMEZONE_META_FIELD, DomainBeanFields.WFMVERINTTIMEZONE_VALUE_GETTER));

        //wfmVerintShiftStartTime -> wfmVerintShiftStartTime
        result.add(new SimpleFieldLogger(metaObject.WFMVERINTSHIFTSTARTTIME_META_FIELD, DomainBeanFields.WFMVERINTSHIFTSTARTTIME_VALUE_GETTER));

        // wfmMultichannelEmailBySkillInboundStats -> wfmMultichannelEmailBySkillInboundStats
        result.add(new SimpleFieldLogger(metaObject.WFMMULTICHANNELEMAILBYSKILLINBOUNDSTATS_META_FIELD, DomainBeanFields.WFMMULTICHANNELEMAILBYSKILLINBOUNDSTATS_VALUE_GETTER));

        // wfmMultichannelEmailByCampaignInboundStats -> wfmMultichannelEmailByCampaignInboundStats
        result.add(new SimpleFieldLogger(metaObject.WFMMULTICHANNELEMAILBYCAMPAIGNINBOUNDSTATS_META_FIELD, DomainBeanFields.WFMMULTICHANNELEMAILBYCAMPAIGNINBOUNDSTATS_VALUE_GETTER));

        // wfmMultichannelChatBySkillInboundStats -> wfmMultichannelChatBySkillInboundStats
        result.add(new SimpleFieldLogger(metaObject.WFMMULTICHANNELCHATBYSKILLINBOUNDSTATS_META_FIELD, DomainBeanFields.WFMMULTICHANNELCHATBYSKILLINBOUNDSTATS_VALUE_GETTER));

        // wfmMultichannelChatByCampaignInboundStats -> wfmMultichannelChatByCampaignInboundStats
        result.add(new SimpleFieldLogger(metaObject.WFMMULTICHANNELCHATBYCAMPAIGNINBOUNDSTATS_META_FIELD, DomainBeanFields.WFMMULTICHANNELCHATBYCAMPAIGNINBOUNDSTATS_VALUE_GETTER));

        // billingUrl -> billingUrl
        result.add(new SimpleFieldLogger(metaObject.BILLINGURL_META_FIELD, DomainBeanFields.BILLINGURL_VALUE_GETTER));

        // socoCareUrl -> socoCareUrl
        result.add(new SimpleFieldLogger(metaObject.SOCOCAREURL_META_FIELD, DomainBeanFields.SOCOCAREURL_VALUE_GETTER));

        // backupDataCenterSocoCareUrl -> backupDataCenterSocoCareUrl
        result.add(new SimpleFieldLogger(metaObject.BACKUPDATACENTERSOCOCAREURL_META_FIELD, DomainBeanFields.BACKUPDATACENTERSOCOCAREURL_VALUE_GETTER));

        // socoCareReportsUrl -> socoCareReportsUrl
        result.add(new SimpleFieldLogger(metaObject.SOCOCAREREPORTSURL_META_FIELD, DomainBeanFields.SOCOCAREREPORTSURL_VALUE_GETTER));

        // socketType -> socketType
        result.add(new SimpleFieldLogger(metaObject.SOCKETTYPE_META_FIELD, DomainBeanFields.SOCKETTYPE_VALUE_GETTER));

        // ftpMaster -> ftpMaster
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, FtpLocal> ftpMasterLogger =
            new LookupFieldLogger<DomainLocal, FtpLocal>(metaObject.FTPMASTER_META_FIELD,
                                                                      DomainBeanFields.FTPMASTER_VALUE_GETTER,
                                                                      FtpBeanFields.ID_NAME_EXTRACTOR);
        // The FTP master and FTP backup are two FtpLocal lookups sharing FtpBeanFields' extractor.
        // This is the master entry.
        result.add(ftpMasterLogger);

        // ftpBackup -> ftpBackup
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, FtpLocal> ftpBackupLogger =
            new LookupFieldLogger<DomainLocal, FtpLocal>(metaObject.FTPBACKUP_META_FIELD,
                                                                      DomainBeanFields.FTPBACKUP_VALUE_GETTER,
                                                                      FtpBeanFields.ID_NAME_EXTRACTOR);
        // This is the FTP backup entry. It follows the master so that the two appear together in
        // the list order.
        result.add(ftpBackupLogger);

        // onlyNightRecordingsUpload -> onlyNightRecordingsUpload
        result.add(new SimpleFieldLogger(metaObject.ONLYNIGHTRECORDINGSUPLOAD_META_FIELD, DomainBeanFields.ONLYNIGHTRECORDINGSUPLOAD_VALUE_GETTER));

        // agentFromId -> agentFromId
        result.add(new SimpleFieldLogger(metaObject.AGENTFROMID_META_FIELD, DomainBeanFields.AGENTFROMID_VALUE_GETTER));

        // reportFtpHostName -> reportFtpHostName
        result.add(new SimpleFieldLogger(metaObject.REPORTFTPHOSTNAME_META_FIELD, DomainBeanFields.REPORTFTPHOSTNAME_VALUE_GETTER));

        // reportFtpUserName -> reportFtpUserName
        result.add(new SimpleFieldLogger(metaObject.REPORTFTPUSERNAME_META_FIELD, DomainBeanFields.REPORTFTPUSERNAME_VALUE_GETTER));
        
        // retentionPeriod -> retentionPeriod
        result.add(new SimpleFieldLogger(metaObject.RETENTIONPERIOD_META_FIELD, DomainBeanFields.RETENTIONPERIOD_VALUE_GETTER));

        // trashRetentionPeriod -> trashRetentionPeriod
        result.add(new SimpleFieldLogger(metaObject.TRASHRETENTIONPERIOD_META_FIELD, DomainBeanFields.TRASHRETENTIONPERIOD_VALUE_GETTER));

        // legalHoldEffectiveDate -> legalHoldEffectiveDate
        result.add(new SimpleFieldLogger(metaObject.LEGALHOLDEFFECTIVEDATE_META_FIELD, DomainBeanFields.LEGALHOLDEFFECTIVEDATE_VALUE_GETTER));

        // legalHoldExpirationDate -> legalHoldExpirationDate
        result.add(new SimpleFieldLogger(metaObject.LEGALHOLDEXPIRATIONDATE_META_FIELD, DomainBeanFields.LEGALHOLDEXPIRATIONDATE_VALUE_GETTER));

        // textChannelDataRetention -> textChannelDataRetention
        result.add(new SimpleFieldLogger(metaObject.TEXTCHANNELDATARETENTION_META_FIELD, DomainBeanFields.TEXTCHANNELDATARETENTION_VALUE_GETTER));

        //recordingsNas -> recordingsNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> recordingsNasLogger =
                new LookupFieldLogger<>(metaObject.RECORDINGSNAS_META_FIELD,
                        DomainBeanFields.RECORDINGSNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // This is the first of eight NASLocal lookups. From here on the diamond form is used, and
        // the compiler infers the type arguments from the declared variable type DomainLocal,
        // NASLocal.
        result.add(recordingsNasLogger);

        //backupDataCenterRecordingsNas -> backupDataCenterRecordingsNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> backupDataCenterRecordingsNasLogger =
                new LookupFieldLogger<>(metaObject.BACKUPDATACENTERRECORDINGSNAS_META_FIELD,
                        DomainBeanFields.BACKUPDATACENTERRECORDINGSNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // This is the backup-DC counterpart of the recordings NAS. It is appended straight after
        // its primary entry.
        result.add(backupDataCenterRecordingsNasLogger);

        //promptsNas -> promptsNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> promptsNasLogger =
                new LookupFieldLogger<>(metaObject.PROMPTSNAS_META_FIELD,
                        DomainBeanFields.PROMPTSNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // The prompts NAS follows the same primary-then-backup order as the recordings pair.
        result.add(promptsNasLogger);

        //backupDataCenterPromptsNas -> backupDataCenterPromptsNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> backupDataCenterPromptsNasLogger =
                new LookupFieldLogger<>(metaObject.BACKUPDATACENTERPROMPTSNAS_META_FIELD,
                        DomainBeanFields.BACKUPDATACENTERPROMPTSNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // This is the backup-DC prompts NAS, again using NASBeanFields' extractor.
        result.add(backupDataCenterPromptsNasLogger);

        //resourcesNas -> resourcesNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> resourcesNasLogger =
                new LookupFieldLogger<>(metaObject.RESOURCESNAS_META_FIELD,
                        DomainBeanFields.RESOURCESNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // The resources NAS starts the third primary/backup NAS pair.
        result.add(resourcesNasLogger);

        //backupDataCenterResourcesNas -> backupDataCenterResourcesNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> backupDataCenterResourcesNasLogger =
                new LookupFieldLogger<>(metaObject.BACKUPDATACENTERRESOURCESNAS_META_FIELD,
                        DomainBeanFields.BACKUPDATACENTERRESOURCESNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // This is the backup-DC resources NAS and closes the resources pair.
        result.add(backupDataCenterResourcesNasLogger);

        //backupDataCenterAttachmentsNas -> backupDataCenterAttachmentsNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> backupDataCenterAttachmentsNasLogger =
                new LookupFieldLogger<>(metaObject.BACKUPDATACENTERATTACHMENTSNAS_META_FIELD,
                        DomainBeanFields.BACKUPDATACENTERATTACHMENTSNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // For attachments the backup-DC entry is added before the primary one, the reverse of the
        // three NAS pairs above. The list keeps that order.
        result.add(backupDataCenterAttachmentsNasLogger);

        //attachmentsNas -> attachmentsNas
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, NASLocal> attachmentsNasLogger =
                new LookupFieldLogger<>(metaObject.ATTACHMENTSNAS_META_FIELD,
                        DomainBeanFields.ATTACHMENTSNAS_VALUE_GETTER,
                        NASBeanFields.ID_NAME_EXTRACTOR);
        // This is the primary attachments NAS and the eighth and last NAS lookup. The attachment
        // retention values follow it.
        result.add(attachmentsNasLogger);

        //attachmentsRetentionPeriod -> attachmentsRetentionPeriod
        result.add(new SimpleFieldLogger(metaObject.ATTACHMENTSRETENTIONPERIOD_META_FIELD, DomainBeanFields.ATTACHMENTSRETENTIONPERIOD_VALUE_GETTER));

        //attachmentsTrashRetentionPeriod -> attachmentsTrashRetentionPeriod
        result.add(new SimpleFieldLogger(metaObject.ATTACHMENTSTRASHRETENTIONPERIOD_META_FIELD, DomainBeanFields.ATTACHMENTSTRASHRETENTIONPERIOD_VALUE_GETTER));
                
        // geoDataset -> geoDataset
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, GeoDatasetLocal> geoDatasetLogger =
                new LookupFieldLogger<>(metaObject.GEODATASET_META_FIELD,
                        DomainBeanFields.GEODATASET_VALUE_GETTER,
                        GeoDatasetBeanFields.ID_NAME_EXTRACTOR);
        // The geo dataset reference is named through GeoDatasetBeanFields' extractor. The next
        // seven entries are simple values.
        result.add(geoDatasetLogger);

        // nice CTI
        result.add(new SimpleFieldLogger(metaObject.NICECTIHOST_META_FIELD, DomainBeanFields.NICECTIHOST_VALUE_GETTER));
            // nice CTI backup
        result.add(new SimpleFieldLogger(metaObject.BACKUPNICECTIHOST_META_FIELD, DomainBeanFields.BACKUPNICECTIHOST_VALUE_GETTER));
            // useDefaultOtg
        result.add(new SimpleFieldLogger(metaObject.USEDEFAULTOTG_META_FIELD, DomainBeanFields.USEDEFAULTOTG_VALUE_GETTER));
            // voiceStreamOtg
        result.add(new SimpleFieldLogger(metaObject.VOICESTREAMOTG_META_FIELD, DomainBeanFields.VOICESTREAMOTG_VALUE_GETTER));
            // thirdPartyOtg
        result.add(new SimpleFieldLogger(metaObject.THIRDPARTYOTG_META_FIELD, DomainBeanFields.THIRDPARTYOTG_VALUE_GETTER));
            // siprecOtgName
        result.add(new SimpleFieldLogger(metaObject.SIPRECOTGNAME_META_FIELD, DomainBeanFields.SIPRECOTGNAME_VALUE_GETTER));

        // clientLoggingLevel
        result.add(new SimpleFieldLogger(metaObject.CLIENTLOGGINGLEVEL_META_FIELD, DomainBeanFields.CLIENTLOGGINGLEVEL_VALUE_GETTER));

        // cloudEnv -> cloudEnv
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, CloudEnvLocal> cloudEnvLogger =
                new LookupFieldLogger<>(metaObject.CLOUDENV_META_FIELD,
                        DomainBeanFields.CLOUDENV_VALUE_GETTER,
                        CloudEnvBeanFields.ID_NAME_EXTRACTOR);
        // The cloud environment reference uses CloudEnvBeanFields' extractor, again with the type
        // arguments inferred through the diamond.
        result.add(cloudEnvLogger);

        // notes -> notes
        result.add(new SimpleFieldLogger(metaObject.NOTES_META_FIELD, DomainBeanFields.NOTES_VALUE_GETTER));

        // retention comments -> retention comments
        result.add(new SimpleFieldLogger(metaObject.RETENTIONCOMMENTS_META_FIELD, DomainBeanFields.RETENTIONCOMMENTS_VALUE_GETTER));

        // verintURL -> verintURL
        result.add(new SimpleFieldLogger(metaObject.VERINTURL_META_FIELD, DomainBeanFields.VERINTURL_VALUE_GETTER));

        //verintEnv -> verintEnv
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, VerintEnvLocal> verintEnvLogger =
                new LookupFieldLogger<>(metaObject.VERINTENV_META_FIELD,
                        DomainBeanFields.VERINTENV_VALUE_GETTER,
                        VerintEnvBeanFields.ID_NAME_EXTRACTOR);
        // The Verint environment reference uses VerintEnvBeanFields' extractor. It is separate
        // from the simple verintURL entry just before it.
        result.add(verintEnvLogger);

        //risPair -> risPair
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, RisPairLocal> risPairLogger = new LookupFieldLogger<DomainLocal, RisPairLocal>(
            metaObject.RISPAIR_META_FIELD, DomainBeanFields.RISPAIR_VALUE_GETTER, RisPairBeanFields.ID_NAME_EXTRACTOR);
        // The RIS pair reference spells out its type arguments instead of using the diamond. The
        // resulting logger is the same kind either way.
        result.add(risPairLogger);

        // pdcTranscriptApi -> pdcTranscriptApi
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, TranscriptApiLocal> pdcTranscriptApiLogger =
            new LookupFieldLogger<>(
                metaObject.PDCTRANSCRIPTAPI_META_FIELD,
                DomainBeanFields.PDCTRANSCRIPTAPI_VALUE_GETTER,
                TranscriptApiBeanFields.ID_NAME_EXTRACTOR);
        // This is the first of two TranscriptApiLocal lookups. The pd and bd transcript API fields
        // share TranscriptApiBeanFields' extractor.
        result.add(pdcTranscriptApiLogger);

        // bdcTranscriptApi -> bdcTranscriptApi
        @SuppressWarnings("unchecked")
        LookupFieldLogger<DomainLocal, TranscriptApiLocal> bdcTranscriptApiLogger =
            new LookupFieldLogger<>(
                metaObject.BDCTRANSCRIPTAPI_META_FIELD,
                DomainBeanFields.BDCTRANSCRIPTAPI_VALUE_GETTER,
                TranscriptApiBeanFields.ID_NAME_EXTRACTOR);
        // This is the bd transcript API entry. The four simple values that follow end the default
        // set.
        result.add(bdcTranscriptApiLogger);

        // verintFirstDayOfWeek -> verintFirstDayOfWeek
        result.add(new SimpleFieldLogger(
                metaObject.VERINTFIRSTDAYOFWEEK_META_FIELD,
                DomainBeanFields.VERINTFIRSTDAYOFWEEK_VALUE_GETTER));

        // asisPool -> asisPool
        result.add(new SimpleFieldLogger(metaObject.ASISPOOL_META_FIELD, DomainBeanFields.ASISPOOL_VALUE_GETTER));

        // risChoice -> risChoice
        result.add(new SimpleFieldLogger(metaObject.RISCHOICE_META_FIELD, DomainBeanFields.RISCHOICE_VALUE_GETTER));

        //Phoenix migration state
        result.add(new SimpleFieldLogger(metaObject.PHOENIXMIGRATIONSTATE_META_FIELD, DomainBeanFields.PHOENIXMIGRATIONSTATE_VALUE_GETTER));

        // The caller receives a mutable list of the 86 default entries and may append to it.
        // Because each call builds a new list with new logger instances, the creation and update
        // factories never share an entry.
        return result;
    }
}
