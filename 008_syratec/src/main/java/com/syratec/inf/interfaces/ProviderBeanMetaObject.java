/*
 * Builds the single descriptor object for the Provider entity, with one MetaField per attribute
 * exposed through ProviderLocal. The private constructor runs once, when the class sets up
 * META_OBJECT. It first hands "Provider" to the MetaObject superclass and reads the meta name back
 * with getMetaName. It then creates every field from that owner name, an attribute string and a
 * readable label built by generateFieldName. Callers reach the fields through META_OBJECT rather
 * than building their own instance.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * The type argument ties every MetaField declared here to ProviderLocal, so each field describes
 * one attribute of that interface.
 */
public class ProviderBeanMetaObject extends MetaObject<ProviderLocal>
{

	/**
	 * Created eagerly while the class is being initialised; with the constructor private, this is
	 * the only instance and the only route to the fields below.
	 */
	public static final ProviderBeanMetaObject META_OBJECT = new ProviderBeanMetaObject();

	// The field definitions for each attribute of this object

	public final MetaField<ProviderLocal> ID_META_FIELD;

	/**
	 * Each field is final and not static, so Java requires the constructor to assign it exactly
	 * once; a field declared here without a matching createMetaField call in the constructor will
	 * not compile.
	 */
	public final MetaField<ProviderLocal> ENTITYVERSION_META_FIELD;

	public final MetaField<ProviderLocal> NAME_META_FIELD;

	public final MetaField<ProviderLocal> SOFTWAREVERSION_META_FIELD;

	public final MetaField<ProviderLocal> HOST_META_FIELD;

	public final MetaField<ProviderLocal> COMMENTS_META_FIELD;

	public final MetaField<ProviderLocal> SIPREALM_META_FIELD;

	public final MetaField<ProviderLocal> BACKUPSIPPROXY_META_FIELD;

	public final MetaField<ProviderLocal> TFTPSERVER_META_FIELD;

	public final MetaField<ProviderLocal> RECORDINGURL_META_FIELD;

	public final MetaField<ProviderLocal> ANALYTICSURL_META_FIELD;

	public final MetaField<ProviderLocal> ANALYTICSSPACEID_META_FIELD;

	public final MetaField<ProviderLocal> ANALYTICSSSOPASSWORD_META_FIELD;
	
	public final MetaField<ProviderLocal> ACCEPTURL_META_FIELD;

	public final MetaField<ProviderLocal> BILLINGURL_META_FIELD;
	
	public final MetaField<ProviderLocal> SOCOCAREURL_META_FIELD;
	
	public final MetaField<ProviderLocal> CLIENTLOGSFTPSERVER_META_FIELD;
	
	public final MetaField<ProviderLocal> SOCOCAREREPORTSURL_META_FIELD;

	public final MetaField<ProviderLocal> SCCRESTAPIURL_META_FIELD;

	public final MetaField<ProviderLocal> SCCRESTAPIURLINT_META_FIELD;

	public final MetaField<ProviderLocal> SCCDASHBOARDURL_META_FIELD;

	public final MetaField<ProviderLocal> VCCDASHBOARDURL_META_FIELD;

	public final MetaField<ProviderLocal> WEBREPORTINGURL_META_FIELD;

	public final MetaField<ProviderLocal> ACTIVESTANDBYSTORAGEHOSTS_META_FIELD;

	public final MetaField<ProviderLocal> DIDLOOPBACKNUMBERS_META_FIELD;

	public final MetaField<ProviderLocal> MESSAGINGHOSTS_META_FIELD;

	/**
	 * The minimum and maximum registration timeouts are Long values on ProviderLocal and so may be
	 * null, whereas the licence counts that follow are primitive ints.
	 */
	public final MetaField<ProviderLocal> MINREGEXPIRATIONTIMEOUT_META_FIELD;

	public final MetaField<ProviderLocal> MAXREGEXPIRATIONTIMEOUT_META_FIELD;

	public final MetaField<ProviderLocal> MAXTTSLICENSES_META_FIELD;

	public final MetaField<ProviderLocal> MAXTTSFILELICENSES_META_FIELD;
	
	public final MetaField<ProviderLocal> MAXRECGLICENSES_META_FIELD;
	
	public final MetaField<ProviderLocal> TTSDATABASENAMESPACE_META_FIELD;

	public final MetaField<ProviderLocal> TTSSERVICE_META_FIELD;

	public final MetaField<ProviderLocal> TTSSERVICEBACKUP_META_FIELD;

	public final MetaField<ProviderLocal> TTSLOADBALANCINGMODE_META_FIELD;

	public final MetaField<ProviderLocal> VERINTWFMPATH_META_FIELD;
	
	/**
	 * GEODATASET, CODECPROFILE, LOGGINGPROJECT, DATACENTER and VCCMESSAGINGCLUSTER describe
	 * attributes that ProviderLocal exposes as related local objects, each with a separate id
	 * getter, rather than as plain strings or numbers.
	 */
	public final MetaField<ProviderLocal> GEODATASET_META_FIELD;
	
	public final MetaField<ProviderLocal> CODECPROFILE_META_FIELD;
	
	public final MetaField<ProviderLocal> SOFTPHONETYPEID_META_FIELD;
	
	public final MetaField<ProviderLocal> LOGGINGPROJECT_META_FIELD;
	
	public final MetaField<ProviderLocal> DATACENTER_META_FIELD;
	
	public final MetaField<ProviderLocal> VCCMESSAGINGCLUSTER_META_FIELD;
	
	public final MetaField<ProviderLocal> VCCMESSAGINGNAMESPACE_META_FIELD;
	
	public final MetaField<ProviderLocal> SBCROUTEENDPOINTS_META_FIELD;
	
	public final MetaField<ProviderLocal> SIPRECOTGNAME_META_FIELD;
	
	public final MetaField<ProviderLocal> NICECTIHOST_META_FIELD;
	
	public final MetaField<ProviderLocal> VERINTURL_META_FIELD;
	
	public final MetaField<ProviderLocal> RECORDINGSSERVICEURL_META_FIELD;
	
	public final MetaField<ProviderLocal> RTCPXRCONFIG_META_FIELD;
	
	public final MetaField<ProviderLocal> RTCPXRPERIOD_META_FIELD;

	/**
	 * Passed as the prefix to every generateFieldName call below. Instance initialisers run after
	 * super(...) returns, so the field already holds null by the time the constructor body reads
	 * it.
	 */
	final String fieldNamePrefix = null;

	/**
	 * Private so that META_OBJECT stays the single instance; it is called once, from the static
	 * initialiser.
	 */
	private ProviderBeanMetaObject()
	{
		// Hands the entity name "Provider" to MetaObject in both argument positions before any
		// field is built.
		super("Provider", "Provider");
		// Read once, after the superclass constructor has run, and reused as the first argument of
		// every createMetaField call so that all fields share one owner name.
		String fullMetaName = getMetaName();

		// Each call takes three arguments: the owner name, the attribute name spelled as in the
		// ProviderLocal accessor without get/set (for example "id" for getId), and a readable
		// label.
		ID_META_FIELD = createMetaField(fullMetaName, "id",
				generateFieldName(fieldNamePrefix, "Id"));

		ENTITYVERSION_META_FIELD = createMetaField(fullMetaName,
				"entityVersion",
				generateFieldName(fieldNamePrefix, "Entity Version"));

		NAME_META_FIELD = createMetaField(fullMetaName, "name",
				generateFieldName(fieldNamePrefix, "Name"));

		SOFTWAREVERSION_META_FIELD = createMetaField(fullMetaName,
				"softwareVersion",
				generateFieldName(fieldNamePrefix, "Software Version"));

		// Labels need not follow the attribute name: "host" is labelled "Provider Hosts" and
		// "recordingURL" is labelled "Recording Download URL", so trace a field by its attribute
		// string rather than by its label.
		HOST_META_FIELD = createMetaField(fullMetaName, "host",
				generateFieldName(fieldNamePrefix, "Provider Hosts"));

		COMMENTS_META_FIELD = createMetaField(fullMetaName, "comments",
				generateFieldName(fieldNamePrefix, "Comments"));

		SIPREALM_META_FIELD = createMetaField(fullMetaName, "sipRealm",
				generateFieldName(fieldNamePrefix, "SIP realm"));
		
		BACKUPSIPPROXY_META_FIELD = createMetaField(fullMetaName, "backupSipProxy",
				generateFieldName(fieldNamePrefix, "backup SIP proxy"));

		TFTPSERVER_META_FIELD = createMetaField(fullMetaName, "tftpServer",
				generateFieldName(fieldNamePrefix, "TFTP Server"));

		RECORDINGURL_META_FIELD = createMetaField(fullMetaName, "recordingURL",
				generateFieldName(fieldNamePrefix, "Recording Download URL"));

		ANALYTICSURL_META_FIELD = createMetaField(fullMetaName, "analyticsURL",
				generateFieldName(fieldNamePrefix, "analytics URL"));

		ANALYTICSSPACEID_META_FIELD = createMetaField(fullMetaName,
				"analyticsSpaceID",
				generateFieldName(fieldNamePrefix, "analytics spaceId"));

		ANALYTICSSSOPASSWORD_META_FIELD = createMetaField(fullMetaName,
				"analyticsSSOPassword",
				generateFieldName(fieldNamePrefix, "analytics ssopassword"));
		
		ACCEPTURL_META_FIELD = createMetaField(fullMetaName,
				"acceptURL",
				generateFieldName(fieldNamePrefix, "Accept Link URL"));

		BILLINGURL_META_FIELD = createMetaField(fullMetaName,
				"billingURL",
				generateFieldName(fieldNamePrefix, "Billing URL"));
	
		SOCOCAREURL_META_FIELD = createMetaField(fullMetaName,
				"soCoCareURL",
				generateFieldName(fieldNamePrefix, "SoCoCare URL"));
		
		CLIENTLOGSFTPSERVER_META_FIELD  = createMetaField(fullMetaName,
				"clientLogsFtpServer",
				generateFieldName(fieldNamePrefix, "Client Logs FTP Server"));

		SOCOCAREREPORTSURL_META_FIELD = createMetaField(fullMetaName,
				"soCoCareReportsURL",
				generateFieldName(fieldNamePrefix, "SoCoCare Reports URL"));

		// Where the ProviderLocal accessor begins with an acronym, the attribute keeps the
		// upper-case form, as "SCCRestApiURL" for getSCCRestApiURL. "VCCDashboardURL",
		// "SBCRouteEndpoints", "RTCPXRConfig" and "RTCPXRPeriod" follow the same pattern.
		SCCRESTAPIURL_META_FIELD = createMetaField(fullMetaName,
				"SCCRestApiURL",
				generateFieldName(fieldNamePrefix, "SoCoCare REST API URL"));

		// The internal variant differs only by the lower-case "int" suffix, which matches
		// getSCCRestApiURLint exactly.
		SCCRESTAPIURLINT_META_FIELD = createMetaField(fullMetaName,
				"SCCRestApiURLint",
				generateFieldName(fieldNamePrefix, "SoCoCare REST API URL internal"));

		SCCDASHBOARDURL_META_FIELD = createMetaField(fullMetaName,
				"SCCDashboardURL",
				generateFieldName(fieldNamePrefix, "SoCoCare Dashboard URL"));

		VCCDASHBOARDURL_META_FIELD = createMetaField(fullMetaName,
				"VCCDashboardURL",
				generateFieldName(fieldNamePrefix, "VCC Dashboard URL"));

		WEBREPORTINGURL_META_FIELD = createMetaField(fullMetaName,
				"webReportingURL",
				generateFieldName(fieldNamePrefix, "Web Reporting URL"));

		ACTIVESTANDBYSTORAGEHOSTS_META_FIELD = createMetaField(fullMetaName,
				"activeStandbyStorageHosts",
				generateFieldName(fieldNamePrefix, "Active/Standby Storage Aerospike Cluster"));

		DIDLOOPBACKNUMBERS_META_FIELD = createMetaField(fullMetaName,
				"didLoopbackNumbers",
				generateFieldName(fieldNamePrefix, "Loopback DID number prefixes"));

		MESSAGINGHOSTS_META_FIELD = createMetaField(fullMetaName, "messagingHosts",
				generateFieldName(fieldNamePrefix, "Messaging Hosts"));

		MINREGEXPIRATIONTIMEOUT_META_FIELD = createMetaField(fullMetaName, "minRegExpirationTimeout",
				generateFieldName(fieldNamePrefix, "Min Registration Expiration Timeout"));

		MAXREGEXPIRATIONTIMEOUT_META_FIELD = createMetaField(fullMetaName, "maxRegExpirationTimeout",
				generateFieldName(fieldNamePrefix, "Max Registration Expiration Timeout"));

		MAXTTSLICENSES_META_FIELD = createMetaField(fullMetaName, "maxTtsLicenses",
				generateFieldName(fieldNamePrefix, "Max TTS Licenses"));

		// "maxTTSFileLicenses" is cased after getMaxTTSFileLicenses, unlike "maxTtsLicenses" two
		// calls above, so the casing of one name cannot be used to predict another.
		MAXTTSFILELICENSES_META_FIELD = createMetaField(fullMetaName, "maxTTSFileLicenses",
				generateFieldName(fieldNamePrefix, "Max TTS File Licenses"));
		
		MAXRECGLICENSES_META_FIELD = createMetaField(fullMetaName, "maxRecgLicenses",
				generateFieldName(fieldNamePrefix, "Max Recognizer Licenses"));
		
		TTSDATABASENAMESPACE_META_FIELD = createMetaField(fullMetaName, "ttsDatabaseNamespace",
				generateFieldName(fieldNamePrefix, "TTS Database Namespace"));
		
		TTSSERVICE_META_FIELD = createMetaField(fullMetaName, "ttsService",
				generateFieldName(fieldNamePrefix, "TTS Service"));

		TTSSERVICEBACKUP_META_FIELD = createMetaField(fullMetaName, "ttsServiceBackup",
				generateFieldName(fieldNamePrefix, "TTS Service Backup"));

		// ttsLoadBalancingMode is a boolean on ProviderLocal (getTtsLoadBalancingMode), not a mode
		// string.
		TTSLOADBALANCINGMODE_META_FIELD = createMetaField(fullMetaName, "ttsLoadBalancingMode",
				generateFieldName(fieldNamePrefix, "TTS Load Balancing Mode"));

		VERINTWFMPATH_META_FIELD = createMetaField(fullMetaName, "verintWfmPath",
				generateFieldName(fieldNamePrefix, "Verint WFM Path"));
		
		GEODATASET_META_FIELD = createMetaField(fullMetaName, "geoDataset",
				generateFieldName(fieldNamePrefix, "Geo Dataset"));

		CODECPROFILE_META_FIELD = createMetaField(fullMetaName, "codecProfile",
				generateFieldName(fieldNamePrefix, "codec profile"));
		
		// softphoneTypeId is a plain Long id on ProviderLocal with no related local object behind
		// it, unlike the geo dataset and codec profile attributes around it.
		SOFTPHONETYPEID_META_FIELD = createMetaField(fullMetaName, "softphoneTypeId",
				generateFieldName(fieldNamePrefix, "type of used softphone"));
		
		LOGGINGPROJECT_META_FIELD = createMetaField(fullMetaName, "loggingProject",
				generateFieldName(fieldNamePrefix, "Logging Project"));
		
		DATACENTER_META_FIELD = createMetaField(fullMetaName, "dataCenter",
				generateFieldName(fieldNamePrefix, "Data Center"));

		
		// vccMessagingCluster maps to a ClusterLocal, while the namespace on the next call is a
		// separate string attribute.
		VCCMESSAGINGCLUSTER_META_FIELD = createMetaField(fullMetaName, "vccMessagingCluster",
				generateFieldName(fieldNamePrefix, "VCC messaging cluster"));

		
		VCCMESSAGINGNAMESPACE_META_FIELD = createMetaField(fullMetaName, "vccMessagingNamespace",
				generateFieldName(fieldNamePrefix, "Vcc Messaging Namespace"));
		
		
		SBCROUTEENDPOINTS_META_FIELD = createMetaField(fullMetaName, "SBCRouteEndpoints",
				generateFieldName(fieldNamePrefix, "SBCRoute Endpoints"));
		
		SIPRECOTGNAME_META_FIELD = createMetaField(fullMetaName, "sipRecOtgName",
				generateFieldName(fieldNamePrefix, "Sip Rec Otg Name"));
		
		NICECTIHOST_META_FIELD = createMetaField(fullMetaName, "niceCtiHost",
				generateFieldName(fieldNamePrefix, "NICE CTI Recorder Host"));
		
		VERINTURL_META_FIELD = createMetaField(fullMetaName, "verintURL",
				generateFieldName(fieldNamePrefix, "Verint URL"));
		
		RECORDINGSSERVICEURL_META_FIELD = createMetaField(fullMetaName, "recordingsServiceURL",
				generateFieldName(fieldNamePrefix, "Recordings Service URL"));
		
		RTCPXRCONFIG_META_FIELD = createMetaField(fullMetaName, "RTCPXRConfig",
				generateFieldName(fieldNamePrefix, "RTCP-XR Config"));
		
		// RTCPXRPeriod is an Integer and RTCPXRConfig is a Long on ProviderLocal, so either value
		// can be null.
		RTCPXRPERIOD_META_FIELD = createMetaField(fullMetaName, "RTCPXRPeriod",
				generateFieldName(fieldNamePrefix, "RTCP-XR Period"));
		
	}
}
