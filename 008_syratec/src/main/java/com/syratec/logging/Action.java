/*
 * Defines the fixed set of logged administrative actions; each constant pairs its own constant
 * name, used as the meta name, with a human-readable label. Each constant's constructor wraps both
 * strings in a private MetaAction, a BaseMetaElement given two routes to the matching LogAction
 * EJB: a lookup by meta name, and a create call that carries the meta name and the label. Both
 * routes get the local home from LocalHomes.getLogActionHome(true) at the moment they run. Callers
 * read the strings through getName and getMetaName, and reach the persistent entity through
 * getEJBAction, which hands off to the wrapper.
 */
package com.syratec.logging;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.logging.interfaces.LogActionLocal;
import com.syratec.logging.interfaces.LogActionLocalHome;

import javax.ejb.CreateException;

/**
 * Implementing MetaElement lets these constants be handled through the shared getName/getMetaName
 * contract. Each constant owns exactly one MetaAction, created once when the enum class
 * initialises.
 */
public enum Action implements MetaElement {

    /**
     * Most entities follow a quartet of constants: MODIFY, whose label is usually plural with
     * "(s)", then CREATE, UPDATE and REMOVAL. The constant name itself, for example "FARM_MODIFY",
     * is the meta name stored and looked up on the EJB side, so renaming a constant changes which
     * record locateByMetaName and create work with.
     */
    FARM_MODIFY          ("Modify Farm(s)"),
    FARM_CREATE          ("Create Farm"),
    FARM_UPDATE          ("Update Farm"),
    FARM_REMOVAL         ("Remove Farm"),
    FARMHEALTHMONITOR_MODIFY     ("Modify Farm Health Monitor(s)"),
    FARMHEALTHMONITOR_CREATE     ("Create Farm Health Monitor"),
    FARMHEALTHMONITOR_UPDATE     ("Update Farm Health Monitor"),
    FARMHEALTHMONITOR_REMOVAL    ("Remove Farm Health Monitor"),
    /**
     * The PARTITION constants carry "Account" labels. The label is only display text, while
     * lookups use the constant name, so "PARTITION_CREATE" is what reaches locateByMetaName.
     */
    PARTITION_MODIFY     ("Modify Account"),
    PARTITION_CREATE     ("Create Account"),
    PARTITION_UPDATE     ("Update Account"),
    PARTITION_REMOVAL    ("Remove Account"),
    PARTITIONGROUP_MODIFY        ("Modify Account Group(s)"),
    PARTITIONGROUP_CREATE        ("Create Account Group"),
    PARTITIONGROUP_UPDATE        ("Update Account Group"),
    PARTITIONGROUP_REMOVAL       ("Remove Account Group"),
    /**
     * A standalone action outside the quartet pattern. Its meta name is "ACCOUNT_UPDATE_AND_SYNC",
     * exactly as declared, because the constructor takes the meta name from the constant name.
     */
    ACCOUNT_UPDATE_AND_SYNC(             "Update Account and Sync"),
    ACCOUNTPROFILE_MODIFY        ("Modify Account Profile(s)"),
    ACCOUNTPROFILE_CREATE        ("Create Account Profile"),
    ACCOUNTPROFILE_UPDATE        ("Update Account Profile"),
    ACCOUNTPROFILE_REMOVAL       ("Remove Account Profile"),
    /**
     * Locations, boards, replications and several other entities declare only CREATE, UPDATE and
     * REMOVAL, with no MODIFY constant.
     */
    LOCATION_CREATE      ("Create Location"),
    LOCATION_UPDATE      ("Update Location"),
    LOCATION_REMOVAL     ("Remove Location"),
    BOARDCFG_CREATE      ("Create Board"),
    BOARDCFG_UPDATE      ("Update Board"),
    BOARDCFG_REMOVAL     ("Remove Board"),
    CLUSTER_MODIFY       ("Modify Cluster(s)"),
    CLUSTER_CREATE       ("Create Cluster"),
    CLUSTER_UPDATE       ("Update Cluster"),
    CLUSTER_REMOVAL      ("Remove Cluster"),
    CLUSTERMEMBER_MODIFY ("Modify Cluster Member(s)"),
    CLUSTERMEMBER_CREATE ("Create Cluster Member"),
    CLUSTERMEMBER_UPDATE ("Update Cluster Member"),
    CLUSTERMEMBER_REMOVAL        ("Remove Cluster Member"),
    LOGGINGPROJECT_MODIFY        ("Modify Logging Project(s)"),
    LOGGINGPROJECT_CREATE        ("Create Logging Project"),
    LOGGINGPROJECT_UPDATE        ("Update Logging Project"),
    LOGGINGPROJECT_REMOVAL       ("Remove Logging Project"),
    DATACENTER_MODIFY    ("Modify Data Center Service(s)"),
    DATACENTER_CREATE    ("Create Data Center"),
    DATACENTER_UPDATE    ("Update Data Center"),
    DATACENTER_REMOVAL   ("Remove Data Center"),
    DBSERVER_MODIFY      ("Modify DB Server(s)"),
    DBSERVER_CREATE      ("Create DB Server"),
    DBSERVER_UPDATE      ("Update DB Server"),
    DBSERVER_REMOVAL     ("Remove DB Server"),
    DBSERVERREPL_CREATE      ("Create DB Replication"),
    DBSERVERREPL_UPDATE      ("Update DB Replication"),
    DBSERVERREPL_REMOVAL     ("Remove DB Replication"),
    DATASOURCE_MODIFY    ("Modify Data Source(s)"),
    DATASOURCE_CREATE    ("Create Data Source"),
    DATASOURCE_UPDATE    ("Update Data Source"),
    DATASOURCE_REMOVAL   ("Remove Data Source"),
    DIALPLAN_MODIFY    ("Modify Dial Plan(s)"),
    DIALPLAN_CREATE    ("Create Dial Plan"),
    DIALPLAN_UPDATE    ("Update Dial Plan"),
    DIALPLAN_REMOVAL   ("Remove Dial Plan"),
    DOMAINWSLIMIT_MODIFY ("Modify Web Service Limit(s)"),
    DOMAINWSLIMIT_CREATE ("Create Web Service Limit"),
    DOMAINWSLIMIT_UPDATE ("Update Web Service Limit"),
    DOMAINWSLIMIT_REMOVAL        ("Remove Web Service Limit"),

    /**
     * The geo dataset and correction groups below each come as a CREATE/UPDATE/REMOVAL triple.
     * Blank lines between groups carry no meaning to the compiler.
     */
    GEODATASET_CREATE    ("Create Geo Dataset"),
    GEODATASET_UPDATE    ("Update Geo Dataset"),
    GEODATASET_REMOVAL   ("Remove Geo Dataset"),

    REGIONTZCORR_CREATE  ("Create Region-Tz Correction"),
    REGIONTZCORR_UPDATE  ("Update Region-Tz Correction"),
    REGIONTZCORR_REMOVAL ("Remove Region-Tz Correction"),

    POSTCODETZCORR_CREATE        ("Create Postcode-Tz Correction"),
    POSTCODETZCORR_UPDATE        ("Update Postcode-Tz Correction"),
    POSTCODETZCORR_REMOVAL       ("Remove Postcode-Tz Correction"),

    POSTCODEREGIONCORR_CREATE    ("Create Postcode-Region Correction"),
    POSTCODEREGIONCORR_UPDATE    ("Update Postcode-Region Correction"),
    POSTCODEREGIONCORR_REMOVAL   ("Remove Postcode-Region Correction"),

    PHONETZCORR_CREATE   ("Create Phone-Tz Correction"),
    PHONETZCORR_UPDATE   ("Update Phone-Tz Correction"),
    PHONETZCORR_REMOVAL  ("Remove Phone-Tz Correction"),

    PHONEREGIONCORR_CREATE       ("Create Phone-Region Correction"),
    PHONEREGIONCORR_UPDATE       ("Update Phone-Region Correction"),
    PHONEREGIONCORR_REMOVAL      ("Remove Phone-Region Correction"),

    INTLBILLRATE_CREATE    ("Create International Rate"),
    INTLBILLRATE_UPDATE    ("Update International Rate"),
    INTLBILLRATE_REMOVAL   ("Remove International Rate"),

    /**
     * The label text is free-form and may name a particular provider. Only the constant name takes
     * part in EJB lookups.
     */
    ITSPTRUNK_MODIFY     ("Modify Novatel SIP Trunk Group(s)"),
    ITSPTRUNK_CREATE     ("Create Novatel SIP Trunk Group"),
    ITSPTRUNK_UPDATE     ("Update Novatel SIP Trunk Group"),
    ITSPTRUNK_REMOVAL    ("Remove Novatel SIP Trunk Group"),
    LOADBALANCER_MODIFY  ("Modify Load Balancer(s)"),
    LOADBALANCER_CREATE  ("Create Load Balancer"),
    LOADBALANCER_UPDATE  ("Update Load Balancer"),
    LOADBALANCER_REMOVAL ("Remove Load Balancer"),
    NOTICE_CREATE        ("Create Maintenance Notice"),
    NOTICE_UPDATE        ("Update Maintenance Notice"),
    NOTICE_REMOVAL       ("Remove Maintenance Notice"),
    TRUSTEDORIGIN_CREATE ("Create Trusted Origin"),
    TRUSTEDORIGIN_UPDATE ("Update Trusted Origin"),
    TRUSTEDORIGIN_REMOVAL        ("Remove Trusted Origin"),
    /**
     * Here MODIFY is declared after REMOVAL, unlike most groups. Declaration order only sets each
     * constant's ordinal() and its position in values(); it has no effect on the meta name or the
     * label.
     */
    TRUSTEDORIGIN_MODIFY         ("Modify Trusted Origins"),
    PROVIDER_MODIFY      ("Modify Provider(s)"),
    PROVIDER_CREATE      ("Create Provider"),
    PROVIDER_UPDATE      ("Update Provider"),
    PROVIDER_REMOVAL     ("Remove Provider"),
    DOMAIN_MODIFY        ("Modify Domain(s)"),
    DOMAIN_CREATE        ("Create Domain"),
    DOMAIN_UPDATE        ("Update Domain"),
    DOMAIN_REMOVAL       ("Remove Domain"),
    DOMAINTYPE_MODIFY    ("Modify Domain Type(s)"),
    DOMAINTYPE_CREATE    ("Create Domain Type"),
    DOMAINTYPE_UPDATE    ("Update Domain Type"),
    DOMAINTYPE_REMOVAL   ("Remove Domain Type"),
    DNIS_MODIFY          ("Modify DNIS(es)"),
    DNIS_CREATE          ("Create DNIS"),
    DNIS_UPDATE          ("Update DNIS"),
    DNIS_REMOVAL         ("Remove DNIS"),
    TESTANI_MODIFY       ("Modify Test ANI(s)"),
    TESTANI_CREATE       ("Create Test ANI"),
    TESTANI_UPDATE       ("Update Test ANI"),
    TESTANI_REMOVAL      ("Remove Test ANI"),
    TTSLANGUAGE_MODIFY   ("Modify TTS Language(s)"),
    TTSLANGUAGE_CREATE   ("Create TTS Language"),
    TTSLANGUAGE_UPDATE   ("Update TTS Language"),
    TTSLANGUAGE_REMOVAL  ("Remove TTS Language"),
    TTSVOICE_MODIFY      ("Create TTS Voice(s)"),
    TTSVOICE_CREATE      ("Create TTS Voice"),
    TTSVOICE_UPDATE      ("Update TTS Voice"),
    TTSVOICE_REMOVAL     ("Remove TTS Voice"),
    TTSSERVER_MODIFY     ("Modify TTS Server(s)"),
    TTSSERVER_CREATE     ("Create TTS Server"),
    TTSSERVER_UPDATE     ("Update TTS Server"),
    TTSSERVER_REMOVAL    ("Remove TTS Server"),
    NAS_MODIFY           ("Modify NAS(es)"),
    NAS_CREATE           ("Create NAS"),
    NAS_UPDATE           ("Update NAS"),
    NAS_REMOVAL          ("Remove NAS"),
    RISPAIR_MODIFY       ("Modify RIS Pairs"),
    RISPAIR_CREATE       ("Create RIS Pair"),
    RISPAIR_UPDATE       ("Update RIS Pair"),
    RISPAIR_REMOVAL      ("Remove RIS Pair"),
    TRANSCRIPTAPI_MODIFY ("Modify Transcript API"),
    TRANSCRIPTAPI_CREATE ("Create Transcript API"),
    TRANSCRIPTAPI_UPDATE ("Update Transcript API"),
    TRANSCRIPTAPI_REMOVAL        ("Remove Transcript API"),
    REGION_MODIFY        ("Modify Region(s)"),
    REGION_CREATE        ("Create Region"),
    REGION_UPDATE        ("Update Region"),
    REGION_REMOVAL       ("Remove Region"),
    ROUTINGPRIORITY_MODIFY       ("Modify Routing Rule(s)"),
    ROUTINGPRIORITY_CREATE       ("Create Routing Rule"),
    ROUTINGPRIORITY_UPDATE       ("Update Routing Rule"),
    ROUTINGPRIORITY_REMOVAL      ("Remove Routing Rule"),

    SIPPROVIDER_MODIFY               ("Modify SIP Provider(s)"),
    SIPPROVIDER_CREATE               ("Create SIP Provider"),
    SIPPROVIDER_UPDATE               ("Update SIP Provider"),
    SIPPROVIDER_REMOVAL              ("Remove SIP Provider"),
    SIPPROVIDERALIASES_MODIFY        ("Modify SIP Provider Alias(es)"),
    SIPPROVIDERALIASES_CREATE        ("Create SIP Provider Alias"),
    SIPPROVIDERALIASES_UPDATE        ("Update SIP Provider Alias"),
    SIPPROVIDERALIASES_REMOVAL       ("Remove SIP Provider Alias"),
    SIPPROVIDERHOSTS_MODIFY          ("Modify SIP Provider Endpoint(s)"),
    SIPPROVIDERHOSTS_CREATE          ("Create SIP Provider Endpoint"),
    SIPPROVIDERHOSTS_UPDATE          ("Update SIP Provider Endpoint"),
    SIPPROVIDERHOSTS_REMOVAL         ("Remove SIP Provider Endpoint"),
    SIPPROVIDERINBOUNDTRUNKS_MODIFY  ("Modify SIP Provider Inbound Trunk(s)"),
    SIPPROVIDERINBOUNDTRUNKS_CREATE  ("Create SIP Provider Inbound Trunk"),
    SIPPROVIDERINBOUNDTRUNKS_UPDATE  ("Update SIP Provider Inbound Trunk"),
    SIPPROVIDERINBOUNDTRUNKS_REMOVAL ("Remove SIP Provider Inbound Trunk"),
    SIPPROVIDERGROUPS_MODIFY         ("Modify SIP Provider Outbound Group(s)"),
    SIPPROVIDERGROUPS_CREATE         ("Create SIP Provider Outbound Group"),
    SIPPROVIDERGROUPS_UPDATE         ("Update SIP Provider Outbound Group"),
    SIPPROVIDERGROUPS_REMOVAL        ("Remove SIP Provider Outbound Group"),

    SIPENTITY_MODIFY         ("Modify SIP Entity(s)"),
    SIPENTITY_CREATE         ("Create SIP Entity"),
    SIPENTITY_UPDATE         ("Update SIP Entity"),
    SIPENTITY_REMOVAL        ("Remove SIP Entity"),
    /**
     * "Create SBC" is also the label of SBC_CREATE further down. Labels need not be unique across
     * constants; the meta names, being Java constant names, always are, so each constant still
     * resolves its own EJB record.
     */
    SBCENTITY_MODIFY          ("Modify SBC(s)"),
    SBCENTITY_CREATE          ("Create SBC"),
    SBCENTITY_UPDATE          ("Update SBC"),
    SBCENTITY_REMOVAL         ("Remove SBC"),
    SBCENTITYENDPOINT_MODIFY  ("Modify SBC Endpoint(s)"),
    SBCENTITYENDPOINT_CREATE  ("Create SBC Endpoint"),
    SBCENTITYENDPOINT_UPDATE  ("Update SBC Endpoint"),
    SBCENTITYENDPOINT_REMOVAL ("Remove SBC Endpoint"),
    SBCENTITYTRUNKGROUP_MODIFY ("Modify SBC Trunk Group(s)"),
    SBCENTITYTRUNKGROUP_CREATE ("Create SBC Trunk Group"),
    SBCENTITYTRUNKGROUP_UPDATE ("Update SBC Trunk Group"),
    SBCENTITYTRUNKGROUP_REMOVAL("Remove SBC Trunk Group"),
    SIPREGISTRATION_MODIFY   ("Modify SIP Registartion(s)"),
    SIPREGISTRATION_CREATE   ("Create SIP Registartion"),
    SIPREGISTRATION_UPDATE   ("Update SIP Registartion"),
    SIPREGISTRATION_REMOVAL  ("Remove SIP Registartion"),

    /**
     * User actions have CREATE, UPDATE and REMOVAL only; no USERMAIN_MODIFY constant exists.
     */
    USERMAIN_CREATE                  ("Create User"),
    USERMAIN_UPDATE                  ("Update User"),
    USERMAIN_REMOVAL                 ("Remove User"),
    MAINTENANCEGROUP_MODIFY          ("Modify Maintenance Group(s)"),
    MAINTENANCEGROUP_CREATE          ("Create Maintenance Group"),
    MAINTENANCEGROUP_UPDATE          ("Update Maintenance Group"),
    MAINTENANCEGROUP_REMOVAL         ("Remove Maintenance Group"),
    STATION_MODIFY                   ("Modify Station(s)"),
    STATION_CREATE                   ("Create Station"),
    STATION_UPDATE                   ("Update Station"),
    STATION_REMOVAL                  ("Remove Station"),
    STATIONGROUP_MODIFY              ("Modify Station Group(s)"),
    STATIONGROUP_CREATE              ("Create Station Group"),
    STATIONGROUP_UPDATE              ("Update Station Group"),
    STATIONGROUP_REMOVAL             ("Remove Station Group"),
    REGISTERGROUP_MODIFY             ("Modify Register Group(s)"),
    REGISTERGROUP_CREATE             ("Create Register Group"),
    REGISTERGROUP_UPDATE             ("Update Register Group"),
    REGISTERGROUP_REMOVAL            ("Remove Register Group"),

    CARRIER_MODIFY           ("Modify Carrier"),
    CARRIER_CREATE           ("Create Carrier"),
    CARRIER_UPDATE           ("Update Carrier"),
    CARRIER_REMOVAL          ("Remove Carrier"),
    CARRIERGROUP_MODIFY          ("Modify Carrier Group(s)"),
    CARRIERGROUP_CREATE          ("Create Carrier Group"),
    CARRIERGROUP_UPDATE          ("Update Carrier Group"),
    CARRIERGROUP_REMOVAL         ("Remove Carrier Group"),

    COUNTRYCODE_MODIFY       ("Modify Country Code(s)"),
    COUNTRYCODE_CREATE       ("Create Country Code"),
    COUNTRYCODE_UPDATE       ("Update Country Code"),
    COUNTRYCODE_REMOVAL      ("Remove Country Code"),

    VCCCONFIG_MODIFY         ("Modify VCC Config Entry(s)"),
    VCCCONFIG_CREATE         ("Create VCC Config Entry"),
    VCCCONFIG_UPDATE         ("Update VCC Config Entry"),
    VCCCONFIG_REMOVAL        ("Remove VCC Config Entry"),
    COMPANY_MODIFY           ("Modify Company(s)"),
    COMPANY_CREATE           ("Create Company"),
    COMPANY_UPDATE           ("Update Company"),
    COMPANY_REMOVAL          ("Remove Company"),
    COMPANYPROPERTY_MODIFY       ("Modify Company Property(s)"),
    COMPANYPROPERTY_CREATE       ("Create Company Property"),
    COMPANYPROPERTY_UPDATE       ("Update Company Property"),
    COMPANYPROPERTY_REMOVAL      ("Remove Company Property"),
    DBODSREPLPROPS_CREATE        ("Create DB ODS Replication Properties"),
    DBODSREPLPROPS_UPDATE        ("Update DB ODS Replication Properties"),
    DBODSREPLPROPS_REMOVAL       ("Remove DB ODS Replication Properties"),
    /**
     * These three constants share their labels with the SBCENTITY CREATE, UPDATE and REMOVAL
     * constants. Code that needs to tell them apart must compare getMetaName() or the constants
     * themselves, not getName().
     */
    SBC_CREATE           ("Create SBC"),
    SBC_UPDATE           ("Update SBC"),
    SBC_REMOVAL          ("Remove SBC"),

    DATAFILTER_CREATE                ("Create Data Filter"),
    DATAFILTER_UPDATE                ("Update Data Filter"),
    DATAFILTER_REMOVAL               ("Remove Data Filter"),
    /**
     * MODIFY comes last in this group; as elsewhere, position changes only ordinal().
     */
    DATAFILTER_MODIFY                ("Modify Data Filter"),

    UNIFIEDCOMMUNICATION_MODIFY      ("Modify Unified Communication(s)"),
    UNIFIEDCOMMUNICATION_CREATE      ("Create Unified Communication"),
    UNIFIEDCOMMUNICATION_UPDATE      ("Update Unified Communication"),
    UNIFIEDCOMMUNICATION_REMOVAL     ("Remove Unified Communication"),

    UNIFIEDCOMMUNICATIONFIELD_MODIFY      ("Modify Unified Communication Field(s)"),
    UNIFIEDCOMMUNICATIONFIELD_CREATE      ("Create Unified Communication Field"),
    UNIFIEDCOMMUNICATIONFIELD_UPDATE      ("Update Unified Communication Field"),
    UNIFIEDCOMMUNICATIONFIELD_REMOVAL     ("Remove Unified Communication Field"),

    /**
     * A single action with no entity quartet. Its label starts with "Action:", unlike the
     * verb-first labels above.
     */
    MAINTENANCE         ("Action: Make Maintenance"),

    /**
     * The constant name "GR" is the meta name passed to the EJB home; its meaning is given only by
     * the label.
     */
    GR                ("Action: Geographic Redundancy"),

    CLUSTERPROPERTIES_MODIFY       ("Modify Cluster Property(s)"),
    CLUSTERPROPERTIES_CREATE       ("Create Cluster Property"),
    CLUSTERPROPERTIES_UPDATE       ("Update Cluster Property"),
    CLUSTERPROPERTIES_REMOVAL      ("Remove Cluster Property"),
    /**
     * The extra spaces inside these parentheses are only formatting; the label string is what sits
     * between the quotes.
     */
    CLOUDENV_MODIFY (             "Modify Cloud Environment(s)"),
    CLOUDENV_CREATE   ("Create Cloud Environment"),
    CLOUDENV_UPDATE   ("Update Cloud Environment"),
    CLOUDENV_REMOVAL    (       "Remove Cloud Environment"),
    CLOUDENVPROPERTY_MODIFY (             "Modify Cloud Environment Property(s)"),
    CLOUDENVPROPERTY_CREATE   ("Create Cloud Environment Property"),
    CLOUDENVPROPERTY_UPDATE   ("Update Cloud Environment Property"),
    CLOUDENVPROPERTY_REMOVAL    ("Remove Cloud Environment Property"),
    CLOUDCLIENT_MODIFY (     "Modify Cloud Service(s)"),
    CLOUDCLIENT_CREATE   ("Create Cloud Service"),
    CLOUDCLIENT_UPDATE   ("Update Cloud Service"),
    CLOUDCLIENT_REMOVAL   ("Remove Cloud Service"),

    BLACKLISTEDPASSWORD_MODIFY    ("Modify Blacklisted Password(s)"),
    BLACKLISTEDPASSWORD_CREATE    ("Create Blacklisted Password"),
    BLACKLISTEDPASSWORD_UPDATE    ("Update Blacklisted Password"),
    BLACKLISTEDPASSWORD_REMOVAL   ("Remove Blacklisted Password"),

    MIGRATIONBATCH_CREATE    ("Create Migration Batch"),
    MIGRATIONBATCH_UPDATE    ("Update Migration Batch"),
    MIGRATIONBATCH_REMOVAL   ("Remove Migration Batch"),
    MIGRATIONBATCH_MODIFY    ("Modify Migration Batch"),
    /**
     * A lone UPDATE constant for migration configuration, separate from the MIGRATIONBATCH quartet
     * above it.
     */
    MIGRATION_CONFIG_UPDATE    ("Update Migration Config"),

    VERINTENV_CREATE    ("Create Verint Environment"),
    VERINTENV_UPDATE    ("Update Verint Environment"),
    VERINTENV_REMOVAL   ("Remove Verint Environment"),
    VERINTENV_MODIFY    ("Modify Verint Environment"),

    ZIPCODE_MODIFY        ("Modify Zip Code(s)"),
    ZIPCODE_CREATE        ("Create Zip Code"),
    ZIPCODE_UPDATE        ("Update Zip Code"),
    ZIPCODE_REMOVAL       ("Remove Zip Code"),

    BILLRATE_MODIFY       ("Modify Bill Rate(s)"),
    BILLRATE_CREATE       ("Create Bill Rate"),
    BILLRATE_UPDATE       ("Update Bill Rate"),
    BILLRATE_REMOVAL       ("Remove Bill Rate"),

    PSTNNETCAUSE_MODIFY       ("Modify PSTN Net Cause Mapping(s)"),
    PSTNNETCAUSE_CREATE       ("Create PSTN Net Cause Mapping"),
    PSTNNETCAUSE_UPDATE       ("Update PSTN Net Cause Mapping"),
    PSTNNETCAUSE_REMOVAL       ("Remove PSTN Net Cause Mapping"),

    HOST_MODIFY               ("Modify Server(s)"),
    HOST_CREATE               ("Create Server"),
    HOST_UPDATE               ("Update Server"),
    HOST_REMOVAL              ("Remove Server"),

    NASFILEREPLICATION_MODIFY ("Modify File Replication(s)"),
    NASFILEREPLICATION_CREATE ("Create File Replication"),
    NASFILEREPLICATION_UPDATE ("Update File Replication"),
    NASFILEREPLICATION_REMOVAL("Remove File Replication"),

    WEBSERVICEHOST_MODIFY ("Modify File Web Service Host(s)"),
    WEBSERVICEHOST_CREATE ("Create File Web Service Host"),
    WEBSERVICEHOST_UPDATE ("Update File Web Service Host"),
    WEBSERVICEHOST_REMOVAL("Remove File Web Service Host"),
    /**
     * The trailing comma before this semicolon is legal Java. New constants can be added above
     * this line, each with a single label argument.
     */
    ;



    /**
     * Holds both strings and the way to reach the EJB for this constant. It is final and set once
     * in the constructor, so a constant's meta name and label cannot change at run time.
     */
    private final MetaAction metaAction;

    /**
     * Enum constructors run during class initialisation, once per constant in declaration order.
     * Any failure inside MetaAction's construction would therefore surface when the Action class
     * is first used.
     */
    Action(String name)
    {
        // toString() is not overridden here, so it returns the constant's declared name, for
        // example "FARM_CREATE", and that becomes the meta name. Overriding toString to return the
        // label would silently change every meta name used for lookup and creation.
        metaAction = new MetaAction(toString(), name);
    }

    /**
     * Returns the label this constant passed to its constructor, as held by its MetaAction; for
     * FARM_CREATE that is "Create Farm".
     */
    @Override
    public String getName()
    {
        return metaAction.getName();
    }

    /**
     * Returns the constant-name string that was handed to MetaAction, for example "DNIS_REMOVAL".
     * This is the key given to locateByMetaName.
     */
    @Override
    public String getMetaName()
    {
        return metaAction.getMetaName();
    }

    /**
     * Hands off to the wrapper's getEJBMetaElement. The wrapper was given two routes: the
     * locateByMetaName lambda and createEJBMetaElement, both through the LogAction local home. Any
     * exceptions those calls raise reach the caller through this method.
     */
    public LogActionLocal getEJBAction()
    {
        return metaAction.getEJBMetaElement();
    }

    /**
     * Specialises BaseMetaElement for LogActionLocal. It is kept private and static so that only
     * Action constants create one, and so that it holds no reference to an enclosing instance.
     */
    private static final class MetaAction
            extends BaseMetaElement<LogActionLocal>
    {
        /**
         * The lambda does not call getLocalHome() when it is built; the home is fetched only when
         * the lambda is invoked. The parameter mn receives a meta name such as "CLUSTER_UPDATE".
         */
        protected MetaAction(String metaName, String name)
        {
            super(metaName, name, mn -> getLocalHome().locateByMetaName(mn));
        }

        /**
         * Builds a new LogAction entity from this element's meta name and label, in that argument
         * order. A CreateException from the home's create call is passed on to the caller
         * unchanged.
         */
        @Override
        protected LogActionLocal createEJBMetaElement() throws CreateException
        {
            return getLocalHome().create(getMetaName(), getName());
        }

        /**
         * Fetches the home on every call, with no caching in this class. The lookup lambda and
         * createEJBMetaElement both depend on it, so both go through the same LocalHomes call with
         * the argument true.
         */
        private static LogActionLocalHome getLocalHome()
        {
            return LocalHomes.getLogActionHome(true);
        }
    }
}
