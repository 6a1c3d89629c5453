/*
 * JPA entity for one row of the domain_settings table, holding per-domain telephony, security and
 * integration options on top of the columns it inherits. Columns are mapped through annotated
 * getters, so Hibernate reads and writes state through these accessors, private ones included.
 * Several groups of columns are also offered as single value objects, marked transient: each is
 * built from its columns on every read and unpacked into them on write. The id constructor seeds
 * password settings from a freshly built policy object. The password-policy getter adds lockout
 * duration to the inherited policy. The access-settings setter formats and checks its input before
 * it changes any column.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.ActionOnTransferTimeoutType;
import com.syratec.cc.interfaces.DomainColdTransferSettings;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.Five9AccessSettingsUtils;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.SalesforceGatewaySettings;
import com.syratec.cc.interfaces.UnifiedCommunicationSettings;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

/**
 * With dynamicUpdate on, Hibernate writes an UPDATE that lists only the columns whose values
 * changed since load, not every mapped column.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "domain_settings")
@NamedQueries({
	// Lookup by primary key; callers refer to it through the FIND_BY_ID constant so the query name
	// is spelled in one place.
	@NamedQuery(
			name  = DomainSettings.FIND_BY_ID,
            query = "SELECT o FROM DomainSettings o WHERE o.id = :id"
    )
})
public class DomainSettings
    extends BackwardCompatibleDomainSettings
{
	   // Must match the name given in the NamedQuery annotation above, or looking the query up by
	   // this constant fails at runtime.
	   public static final String FIND_BY_ID = "DomainSettings.findById";
	
	/////// Constructors ////////////////////
	public DomainSettings() {}
	
	// Instance field initializers run after super() and before the rest of this body, so the
	// policy values set here replace initializer defaults such as questionCannotContainPassword =
	// true. The no-argument constructor keeps those initializer defaults instead.
	public DomainSettings(long id)
	{
		super();
		
		setId(id);

		// A new policy object supplies the values that seed every password and lockout setting
		// below.
		PwdPolicy pwdPolicy = new PwdPolicy();

		setMinPasswordLength(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.MIN_LENGTH));
		setMinSpecialCharsCount(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.SPECIAL_SMBL));
		setMinCapitalCharsCount(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.CAPITAL_SMBL));
		setMinDigitalCharsCount(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.DIGIT));
		setAdminLockoutLimit(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.ADMINLOCKOUT));
		setUserLockoutLimit(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.LOCKOUT));
		setPasswordExpiration(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.TIMELIFE));
		setPasswordHistorySize(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.REUSELIFE));
		// These two flags are on whenever the policy has any entry for them, whatever its value,
		// and off when the entry is null.
		setQuestionCannotContainPassword(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.QUESTCANTCONTAINPWD)!=null);
		setCanResetPassword(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.CANRESETPASSWORD)!=null);
		setAllowedSpecialSymbols(pwdPolicy.getPolicyEntryValue(PwdPolicyEntry.ALLOWEDSPECIALSMBLS));
	}
	
	/////// Fields ////////////////////
	
	private String ani;
	
	private String didAni;
	
	private String vm2EmailReplyToAddr;
	
	// 5 * 1024 * 1024 = 5242880, the same number the column definition uses as its database
	// default.
	private int vm2EmailMaxVmSize = 5 * 1024 * 1024;
	
	// Both length bounds default to 4, and minGenExt's default "0000" has four characters, so the
	// defaults agree with each other.
	private int minExtLen = 4;
	
	private int maxExtLen = 4;

	private String minGenExt = "0000";
	
	// Kept equal to the column default of 1 so that a new row and a freshly created object start
	// the same way.
	private boolean questionCannotContainPassword = true;
	
	private boolean sslAcceptAllCertificates = false;

	private boolean deleteRecordingOnFTPUpload = false;
	
	// 0x03 is 3, with the two lowest bits set; the column default is built from the same literal.
	private long softphoneFlags = 0x03;
	
	private boolean gracefulAgentStateTransition = false;
	private int gracefulAgentStateTransitionTime = 30;
	
	// Holds the raw number behind ACDTaskSelectionMode; the typed getter and setter convert
	// between them.
	private int acdTaskSelectionMode = 0; 
	
	private boolean campaignDialingPriority = false;
	private boolean campaignDialingRatio = false;
	
	// The inverse side of a mappedBy relation; only the child's domainSettings reference decides
	// the stored foreign key, so adding to this set alone does not link a child in the database.
	private Set<UnifiedCommunicationFieldValueEntity> unifiedCommunicationFieldValues = new HashSet<>(); 
	private Set<UnifiedCommunicationConfig> unifiedCommunicationConfigs = new HashSet<>();
	// Not initialized, so it starts at 0, which is also the column default for unified_comm_id.
	private int ucsType;
	private String ucsDomainName;
	private boolean ucsUseForInternalMessaging;
	
	// Starts at 1, matching the SMALLINT default of cj_application_type_id.
	private int waApplicationTypeId = 1;
	private String waAuthenticationClientId;
	private String waAuthenticationClientSecret;
	
	private String visualizationUrl;
	
	// Lazily loaded one-to-one link; the gateway settings object exposes only this profile's id.
	private AuthProfile sfGwAuthProfile;
	private boolean salesforceGatewayEnabled;
	
	// 10 * 60 * 1000 = 600000, the same expression used as the column default.
	private int cdtTimeout = 10 * 60 * 1000;
	// Stored as the enum's ordinal, so reordering ActionOnTransferTimeoutType constants would
	// change what stored numbers mean.
	private int cdtActionOnTimeout = ActionOnTransferTimeoutType.RETURN_CALL_TO_AGENT.ordinal();
	private boolean cdtAgentCanSetSettings=true;
	
	// Boxed so that a missing value stays null in the nullable column; the password-policy getter
	// maps null to 0.
	private Integer lockoutDuration;
	private Long pwdPolicyUpdateTime;
	/////// Methods ////////////////////
	
	@Column(name = "ani")
	public String getAni() {
		return ani;
	}
	
	public void setAni(String ani) {
		this.ani = ani;
	}
	
	@Column(name = "did_ani")
	public String getDidAni() {
		return didAni;
	}
	
	public void setDidAni(String didAni) {
		this.didAni = didAni;
	}
	
	@Column(name = "vm2email_reply_to_addr")
	public String getVm2EmailReplyToAddr() {
		return vm2EmailReplyToAddr;
	}
	
	public void setVm2EmailReplyToAddr(String vm2EmailReplyToAddr) {
		this.vm2EmailReplyToAddr = vm2EmailReplyToAddr;
	}
	
	@Column(name = "vm2email_max_vm_size", nullable = false, columnDefinition = "INT NOT NULL DEFAULT " + (5 * 1024 * 1024))
	public int getVm2EmailMaxVmSize() {
		return vm2EmailMaxVmSize;
	}
	
	public void setVm2EmailMaxVmSize(int vm2EmailMaxVmSize) {
		this.vm2EmailMaxVmSize = vm2EmailMaxVmSize;
	}
	
	@Column(name = "quest_cant_contain_pwd", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 1")
	public boolean getQuestionCannotContainPassword() {
		return questionCannotContainPassword;
	}

	public void setQuestionCannotContainPassword(boolean questionCannotContainPassword) {
		this.questionCannotContainPassword = questionCannotContainPassword;
	}

	@Column(name = "ssl_accept_all_certs", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
	public boolean getSslAcceptAllCertificates() {
		return sslAcceptAllCertificates;
	}

	public void setSslAcceptAllCertificates(boolean sslAcceptAllCertificates) {
		this.sslAcceptAllCertificates = sslAcceptAllCertificates;
	}

	@Column(name = "del_rec_on_ftp_upload", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
	public boolean getDeleteRecordingOnFTPUpload() {
		return deleteRecordingOnFTPUpload;
	}

	public void setDeleteRecordingOnFTPUpload(boolean deleteRecordingOnFTPUpload) {
		this.deleteRecordingOnFTPUpload = deleteRecordingOnFTPUpload;
	}
	@Column(name = "softphone_default_flags", nullable = false, columnDefinition = "INT NOT NULL DEFAULT " + 0x03)
	public long getSoftphoneDefaultFlags() {
		return softphoneFlags;
	}
	
	public void setSoftphoneDefaultFlags(long flags) {
		this.softphoneFlags = flags;
	}
	@Column(name = "graceful_agent_state", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
	public boolean getGracefulAgentStateTransition() {
		return gracefulAgentStateTransition;
	}

	public void setGracefulAgentStateTransition(boolean gracefulAgentStateTransition) {
		this.gracefulAgentStateTransition = gracefulAgentStateTransition;
	}

	@Column(name = "graceful_agent_state_time", nullable = false, columnDefinition = "INT NOT NULL DEFAULT 30")
	public int getGracefulAgentStateTransitionTime() {
		return gracefulAgentStateTransitionTime;
	}

	public void setGracefulAgentStateTransitionTime(int gracefulAgentStateTransitionTime) {
		this.gracefulAgentStateTransitionTime = gracefulAgentStateTransitionTime;
	}
	
	@Transient
	public GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings()
	{
		// Builds a new value object on every call, so changing the returned object does not change
		// this entity until it is passed to the setter.
		return new GracefulAgentStateTransitionSettings(getGracefulAgentStateTransition(), getGracefulAgentStateTransitionTime());
	}
	
	@Transient
	public void setGracefulAgentStateTransitionSettings(GracefulAgentStateTransitionSettings settings)
	{
		// Both columns are written from one object, so they can only be changed as a pair through
		// this path.
		setGracefulAgentStateTransition(settings.isEnabled());
		setGracefulAgentStateTransitionTime(settings.getTransitionTime());
	}

	@Column(name = "acd_task_selection_mode", nullable = false, columnDefinition = "SMALLINT NOT NULL DEFAULT 0")
	public int getACDTaskSelectionModeValue() 
	{
		return acdTaskSelectionMode;
	}

	public void setACDTaskSelectionModeValue(int value) {
		this.acdTaskSelectionMode = value;
	}
	
	@Transient
	public ACDTaskSelectionMode getACDTaskSelectionMode()
	{
		// Converts the stored number on each read; the number is whatever the last setter stored
		// or what was loaded.
		return ACDTaskSelectionMode.fromInt(getACDTaskSelectionModeValue());
	}

	@Transient
	public void setACDTaskSelectionMode(ACDTaskSelectionMode value)
	{
		// Stores the enum's own value field, not its ordinal, which keeps the number that the
		// getter passes to fromInt.
		setACDTaskSelectionModeValue(value.value);
	}
	
	@Column(name = "campaign_dialing_priority", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
	public boolean getCampaignDialingPriority() {
		return campaignDialingPriority;
	}

	public void setCampaignDialingPriority(boolean campaignDialingPriority) {
		this.campaignDialingPriority = campaignDialingPriority;
	}
	
	@Column(name = "campaign_dialing_ratio", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
	public boolean getCampaignDialingRatio() {
		return campaignDialingRatio;
	}

	public void setCampaignDialingRatio(boolean campaignDialingRatio) {
		this.campaignDialingRatio = campaignDialingRatio;
	}

	@Transient
	public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritization()
	{
		// Two independent boolean columns are combined into one settings object; neither depends
		// on the other.
		return new OutboundCampaignPrioritizationSettings(getCampaignDialingPriority(), getCampaignDialingRatio());		
	}

	@Transient
	public void setOutboundCampaignPrioritization(OutboundCampaignPrioritizationSettings settings)
	{
		setCampaignDialingPriority(settings.getPriorityEnabled());
		setCampaignDialingRatio(settings.getRatioEnabled());				
	}
	
	// PERSIST and REMOVE cascade: persisting or removing this settings row does the same to every
	// value in the set, while other operations such as merge do not cascade.
	@OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "domainSettings")
	public Set<UnifiedCommunicationFieldValueEntity> getUnifiedCommunicationFieldValues() {
		return unifiedCommunicationFieldValues;
	}

	public void setUnifiedCommunicationFieldValues(
			Set<UnifiedCommunicationFieldValueEntity> unifiedCommunicationFieldValues) {
		this.unifiedCommunicationFieldValues = unifiedCommunicationFieldValues;
	}
	
	@OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "domainSettings")
	public Set<UnifiedCommunicationConfig> getUnifiedCommunicationConfigs() {
		return unifiedCommunicationConfigs;
	}

	public void setUnifiedCommunicationConfigs(Set<UnifiedCommunicationConfig> unifiedCommunicationConfigs) {
		this.unifiedCommunicationConfigs = unifiedCommunicationConfigs;
	}

	// Private but mapped: Hibernate reaches the column through this getter, while callers use only
	// the combined UnifiedCommunicationSettings accessors.
	@Column(name = "unified_comm_id", nullable = false, columnDefinition = "SMALLINT NOT NULL DEFAULT 0")
	private UnifiedCommunicationSettings.Type getUCSType()
	{
		// The stored int is turned into a type on each read through Type.valueOf; the setter
		// stores type.getValue(), so the two conversions must stay inverse.
		return UnifiedCommunicationSettings.Type.valueOf(ucsType);
	}
	
	private void setUCSType(UnifiedCommunicationSettings.Type type)
	{
		ucsType = type.getValue();
	}
	
	@Column(name = "unified_comm_domain_name", nullable = true, columnDefinition = "VARCHAR(255) NULL DEFAULT NULL")
	private String getUCSDomainName()
	{
		return ucsDomainName;
	}
	
	private void setUCSDomainName(String domainName)
	{
		ucsDomainName = domainName;
	}
	
	@Column(name = "unified_comm_intrnl_msgng", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
	private boolean getUCSUseForInternalMessaging()
	{
		return ucsUseForInternalMessaging;
	}

	private void setUCSUseForInternalMessaging(boolean useForInternalMessaging)
	{
		ucsUseForInternalMessaging = useForInternalMessaging;
	}
	
	@Transient
	public UnifiedCommunicationSettings getUnifiedCommunicationSettings()
	{
		// The three unified-communication columns are read together into one new settings object.
		return new UnifiedCommunicationSettings(getUCSType(),getUCSDomainName(),getUCSUseForInternalMessaging());
	}
	
	@Transient 
	public void setUnifiedCommunicationSettings(UnifiedCommunicationSettings settings)
	{
		// Each part is copied into its own column; the type is reduced to its int value by
		// setUCSType.
		setUCSType(settings.getType());
		setUCSDomainName(settings.getDomainName());
		setUCSUseForInternalMessaging(settings.isUseForInternalMessaging());
	}
	
	// The cj_ column names are mapped by the WA accessors; these private getters and setters are
	// reached only by Hibernate and the WebAnalyticsSettings accessors.
	@Column(name = "cj_application_type_id", nullable = false, columnDefinition = "SMALLINT NOT NULL DEFAULT " + 1 )
	private int getWAApplicationTypeId()
	{
		return waApplicationTypeId;	
	}
	
	
	@Column(name = "cj_authentication_client_id", nullable = true, columnDefinition = "VARCHAR(64) NULL DEFAULT NULL")
	private String getWAAuthenticationClientId()
	{
		return waAuthenticationClientId;
	}
	
	@Column(name = "cj_authentication_client_secret", nullable = true, columnDefinition = "VARCHAR(255) NULL DEFAULT NULL")
	private String getWAAuthenticationClientSecret()
	{
		return waAuthenticationClientSecret;
	}
	
	private void setWAApplicationTypeId(int appTypeId)
	{
		waApplicationTypeId = appTypeId;	
	}
	
	private void setWAAuthenticationClientId(String clientId)
	{
		waAuthenticationClientId = clientId;
	}
	
	private void setWAAuthenticationClientSecret(String clientSecret)
	{
		waAuthenticationClientSecret = clientSecret;
	}
	
	@Transient
	public WebAnalyticsSettings getWebAnalyticsSettings()
	{
		// Passes the raw application type id to the settings object; the setter below reads it
		// back through getAppType().getId().
		return new WebAnalyticsSettings(getWAApplicationTypeId(),getWAAuthenticationClientId(),getWAAuthenticationClientSecret());
	}
	
	@Transient
	public void setWebAnalyticsSettings(WebAnalyticsSettings settings)
	{
		// Only the type's id is stored, so the settings object must carry an application type with
		// an id.
		setWAApplicationTypeId(settings.getAppType().getId());
		setWAAuthenticationClientId(settings.getClientId());
		setWAAuthenticationClientSecret(settings.getClientSecret());
	}
	
	@Column(name = "min_ext_len", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 4")
	public int getMinExtLen() 
	{
		return minExtLen;
	}

	public void setMinExtLen(int minExtLen) 
	{
		this.minExtLen = minExtLen;
	}

	@Column(name = "max_ext_len", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 4")
	public int getMaxExtLen() 
	{
		return maxExtLen;
	}

	public void setMaxExtLen(int maxExtLen) 
	{
		this.maxExtLen = maxExtLen;
	}

	@Column(name = "min_gen_ext", nullable = false, columnDefinition = "VARCHAR(255) NOT NULL DEFAULT \"0000\"")
	public String getMinGenExt() 
	{
		return minGenExt;
	}

	public void setMinGenExt(String minGenExt) 
	{
		this.minGenExt = minGenExt;
	}

	@Transient
	public DomainExtensionsSettings getExtensionsRange()
	{
		// Extension length bounds and the lowest generated extension travel together; no check
		// here ties minGenExt to the length bounds.
		return new DomainExtensionsSettings(getMinExtLen(), getMaxExtLen(), getMinGenExt());
	}
	
	@Transient
	public void setExtensionsRange(DomainExtensionsSettings settings)
	{
		setMinExtLen(settings.getMinExtLen());
		setMaxExtLen(settings.getMaxExtLen());
		setMinGenExt(settings.getMinGenExt());
	}
	
	public void setColdTransferTimeout(int timeout)
	{
		cdtTimeout = timeout;
	}
	
	@Column(name = "cold_transfer_timeout", nullable = false, columnDefinition = "INT NOT NULL DEFAULT " + (10 * 60 * 1000))
	public int getColdTransferTimeout()
	{
		return cdtTimeout;
	}
	
	@Column(name = "cold_transfer_action_on_timeout", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT " + 0)
	public ActionOnTransferTimeoutType getColdTransferActionOnTimeout()
	{
		// The stored number is looked up through getByIntValue, while the setter stores ordinal();
		// the two stay in step only while each constant's int value equals its ordinal.
		return ActionOnTransferTimeoutType.getByIntValue(cdtActionOnTimeout);
	}
	
	public void setColdTransferActionOnTimeout(ActionOnTransferTimeoutType action)
	{
		cdtActionOnTimeout = action.ordinal();
	}

	@Column(name = "cold_transfer_agent_can_set_settings", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 1")
	public boolean getColdTransferAgentCanSetSettings()
	{
		return cdtAgentCanSetSettings;
	}

	public void setColdTransferAgentCanSetSettings(boolean value)
	{
		cdtAgentCanSetSettings = value;
	}

	@Transient
	public DomainColdTransferSettings getColdTransferSettings()
	{
		// Combines timeout, action and the agent permission flag into one object for callers.
		return new DomainColdTransferSettings(getColdTransferTimeout(), getColdTransferActionOnTimeout(),
											  getColdTransferAgentCanSetSettings());
	}

	@Transient
	public void setColdTransferSettings(DomainColdTransferSettings settings)
	{
		setColdTransferTimeout(settings.getTransferTimeout());
		setColdTransferActionOnTimeout(settings.getActionOnTimeout());
		setColdTransferAgentCanSetSettings(settings.getAgentCanSetTimeoutSettings());
	}	

	@Column(name = "visualization_url", nullable = true, columnDefinition = "VARCHAR(255) NULL DEFAULT NULL")
	public String getVisualizationUrl()
	{
		return visualizationUrl;
	}
	
	public void setVisualizationUrl(String visualizationUrl)
	{
		this.visualizationUrl = visualizationUrl;
	}

	// Foreign key column sf_gw_auth_profile_fk is nullable, so a domain may have no gateway
	// profile.
	@OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "sf_gw_auth_profile_fk", nullable = true)
    @ForeignKey(name  =  "fk_sf_gw_auth_profile")
	public AuthProfile getAuthProfileSFGW()
	{
		return this.sfGwAuthProfile;
	}
	
	public void setAuthProfileSFGW(AuthProfile profile)
	{
		this.sfGwAuthProfile = profile;
	}
	
	@Column(name = "salesforce_gateway_enabled", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
	public boolean getSalesforceGatewayEnabled()
	{
		return salesforceGatewayEnabled;
	}
	
	public void setSalesforceGatewayEnabled(boolean enabled)
	{
		salesforceGatewayEnabled = enabled;
	}
	
	@Transient
	public SalesforceGatewaySettings getSalesforceGatewaySettings()
	{
		AuthProfile authProfile = getAuthProfileSFGW();
		// A missing profile gives a null id, not an error.
		return new SalesforceGatewaySettings(getSalesforceGatewayEnabled(), authProfile == null ? null : authProfile.getId());
	}
	
	@Transient
	public void setSalesforceGatewaySettings(SalesforceGatewaySettings settings)
	{
		setSalesforceGatewayEnabled(settings.isEnabled());
		
		// A null id clears the link, which writes NULL into the foreign key column on flush.
		if (settings.getAuthProfileId() == null) {
			setAuthProfileSFGW(null);
		}
		else {
			// A new, unloaded AuthProfile carrying only the id is set as the link; it is used for
			// its id as the foreign key, and its other fields stay unset here.
			AuthProfile profile = new AuthProfile();
			profile.setId(settings.getAuthProfileId());
			setAuthProfileSFGW(profile);
		}
	}
	
	@Transient
	public void setFive9AccessSettings(Five9AccessSettings settings) throws Five9AccessIncorrectSettingsException
	{
		// The e-mail address is formatted once, and that formatted text is both checked and
		// stored.
		String formattedEmail = Five9AccessSettingsUtils.formatEmail(settings.getEmail());

		// A copy with the formatted address is validated, so the check sees exactly what will be
		// saved; the caller's object is not changed.
		Five9AccessSettings toCheck = new Five9AccessSettings(settings.getAccessMode(), settings.getFromMillis(), settings.getToMillis(), settings.isNotifyByEmail(), formattedEmail);
		Five9AccessSettingsUtils.checkFive9AccessSettings(toCheck);

		// Columns are written only after the check returns, so settings that fail the check with
		// the declared exception leave this entity unchanged.
		setFive9AccessModeValue(settings.getAccessMode().value);
		setFive9AccessGrantedFromTime(settings.getFromMillis());
		setFive9AccessGrantedToTime(settings.getToMillis());
		setFive9AccessEmailNotificationsEnabled(settings.isNotifyByEmail());
		setFive9AccessNotificationsEmail(formattedEmail);
	}
	
	// SMALLINT and nullable; a null here is treated as 0 by getPasswordPolicy.
	@Column(name = "lockout_duration", nullable = true, columnDefinition = "SMALLINT")
	public Integer getLockoutDuration()
	{
		return lockoutDuration;
	}

	public void setLockoutDuration(Integer duration)
	{
		this.lockoutDuration = duration;
	}
	
	@Column(name = "pwd_policy_update_time")
	public Long getPasswordPolicyUpdateTime() {
		return pwdPolicyUpdateTime;
	}

	public void setPasswordPolicyUpdateTime(Long pwdPolicyUpdateTime) {
		this.pwdPolicyUpdateTime = pwdPolicyUpdateTime;
	}
	
	@Transient
	@Override
	public PwdPolicy getPasswordPolicy()
	{		
		// Starts from the inherited policy and adds the one entry stored only in this class.
		PwdPolicy policy = super.getPasswordPolicy();
		
		Integer duration = getLockoutDuration();
		// A null duration is passed as 0, so the policy always gets a number for LOCKOUT_DURATION;
		// for example, an unset column yields 0 and a stored 15 yields 15.
		safeSetPolicyEntryValue(policy, PwdPolicyEntry.LOCKOUT_DURATION, (duration == null ? 0 : duration));
		return policy;
	}
}
