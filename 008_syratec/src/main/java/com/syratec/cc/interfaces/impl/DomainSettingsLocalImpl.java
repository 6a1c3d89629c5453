/*
 * Exposes a domain's stored settings through the DomainSettingsLocal interface by handing each
 * read and write to the DomainSettings entity returned by getEntity(). Most members copy one value
 * straight through. Three methods treat the settings text as XML: getDomainConfig parses it, and
 * the recording path pattern pair parses it, changes it and saves it back. The locale is held on
 * the entity as a Locale reference but crosses this interface only as its id, using the current
 * session to turn an id back into a reference.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.DomainColdTransferSettings;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.SalesforceGatewaySettings;
import com.syratec.cc.interfaces.UnifiedCommunicationSettings;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.entities.customer.DomainSettings;
import com.syratec.datamodel.entities.customer.Locale;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.util.XMLConfig;

/**
 * Has no fields of its own, so all state lives in the wrapped entity. Two calls made through this
 * object in the same session act on whatever getEntity() returns at that moment.
 */
public class DomainSettingsLocalImpl extends EntityLocalObject< DomainSettings, DomainSettingsLocal, Long > implements DomainSettingsLocal
{
    @Override
    public String getAni()
    {
        return getEntity().getAni();
    }

    @Override
    public void setAni( String ani )
    {
        getEntity().setAni( ani );
    }

    @Override
    public String getDidAni()
    {
        return getEntity().getDidAni();
    }

    @Override
    public void setDidAni( String didAni )
    {
        getEntity().setDidAni( didAni );
    }

    @Override
    public String getSettings()
    {
        // Returns the raw settings text. getDomainConfig, getRecordingPathPatten and
        // setRecordingPathPatten all parse this same text.
        return getEntity().getSettings();
    }

    @Override
    public void setSettings( String settings )
    {
        // Replaces the whole settings document at once. A pattern written earlier through
        // setRecordingPathPatten is kept only if the new text still contains it.
        getEntity().setSettings( settings );
    }

    @Override
    public String getVm2EmailReplyToAddr()
    {
        return getEntity().getVm2EmailReplyToAddr();
    }

    @Override
    public void setVm2EmailReplyToAddr( String vm2EmailReplyToAddr )
    {
        getEntity().setVm2EmailReplyToAddr( vm2EmailReplyToAddr );
    }

    @Override
    public int getVm2EmailMaxVmSize()
    {
        // Primitive int, so there is no "unset" value here. Whatever the entity holds is returned
        // as-is.
        return getEntity().getVm2EmailMaxVmSize();
    }

    @Override
    public void setVm2EmailMaxVmSize( int vm2EmailMaxVmSize )
    {
        getEntity().setVm2EmailMaxVmSize( vm2EmailMaxVmSize );
    }

	@Override
	public Integer getMinPasswordLength() {
		// The password rules use Integer rather than int, so they may be null. A caller that
		// unboxes a null into an int gets a NullPointerException.
		return getEntity().getMinPasswordLength();
	}

	@Override
	public void setMinPasswordLength(Integer minPasswordLength) {
		getEntity().setMinPasswordLength(minPasswordLength);
	}

	@Override
	public Integer getMinCapitalCharsCount() {
		return getEntity().getMinCapitalCharsCount();
	}

	@Override
	public void setMinCapitalCharsCount(Integer minCapitalCharsCount) {
		getEntity().setMinCapitalCharsCount(minCapitalCharsCount);
	}

	@Override
	public Integer getMinDigitalCharsCount() {
		return getEntity().getMinDigitalCharsCount();
	}

	@Override
	public void setMinDigitalCharsCount(Integer minDigitalCharsCount) {
		getEntity().setMinDigitalCharsCount(minDigitalCharsCount);
	}

	@Override
	public Integer getMinSpecialCharsCount() {
		return getEntity().getMinSpecialCharsCount();
	}

	@Override
	public void setMinSpecialCharsCount(Integer minSpecialCharsCount) {
		getEntity().setMinSpecialCharsCount(minSpecialCharsCount);
	}

	@Override
	public Integer getAdminLockoutLimit() {
		return getEntity().getAdminLockoutLimit();
	}
	
	@Override
	public void setAdminLockoutLimit(Integer adminLockoutLimit) {
		getEntity().setAdminLockoutLimit(adminLockoutLimit);
	}
	
	@Override
	public Integer getUserLockoutLimit() {
		return getEntity().getUserLockoutLimit();
	}
	
	/**
	 * The argument is stored as the user lockout limit, whatever its name suggests.
	 */
	@Override
	public void setUserLockoutLimit(Integer agentLockoutLimit) {
		getEntity().setUserLockoutLimit(agentLockoutLimit);
	}
	
	/**
	 * Passed through unchanged. Units and the meaning of null are decided by the entity and its
	 * callers, not here.
	 */
	@Override
	public Integer getPasswordExpiration() {
		return getEntity().getPasswordExpiration();
	}

	@Override
	public void setPasswordExpiration(Integer passwordExpiration) {
		getEntity().setPasswordExpiration(passwordExpiration);
	}

	@Override
	public Integer getPasswordHistorySize() {
		return getEntity().getPasswordHistorySize();
	}

	@Override
	public void setPasswordHistorySize(Integer passwordHistorySize) {
		getEntity().setPasswordHistorySize(passwordHistorySize);
	}
	
	@Override
	public boolean getCanResetPassword() {
		// Primitive boolean, so callers always get true or false and never null.
		return getEntity().getCanResetPassword();
	}

	@Override
	public void setCanResetPassword(boolean canResetPassword) {
		getEntity().setCanResetPassword(canResetPassword);
	}

	@Override
	public boolean getQuestionCannotContainPassword() {
		return getEntity().getQuestionCannotContainPassword();
	}

	@Override
	public void setQuestionCannotContainPassword(boolean questionCannotContainPassword) {
		getEntity().setQuestionCannotContainPassword(questionCannotContainPassword);
	}
	
	@Override
	public boolean getSslAcceptAllCertificates()
	{
		return getEntity().getSslAcceptAllCertificates();
	}
	
	@Override
	public void setSslAcceptAllCertificates( boolean value )
	{
		getEntity().setSslAcceptAllCertificates( value );
	}
	


	@Override
	public DomainConfig getDomainConfig() throws XMLConfig.XMLConfigException
    {
		// Builds a new DomainConfig from the current settings text on every call. Settings text
		// that cannot be read as a config is reported as XMLConfigException.
		return new DomainConfig( getEntity().getSettings() );
    }
	
    @Override
    public RecordingPathPattern getRecordingPathPatten() throws XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException
    {
        // Parses a fresh copy of the settings text. The pattern is then looked up under the fixed
        // key on the next line.
        CustomizablePathXMLConfig xmlConfig = new CustomizablePathXMLConfig( getEntity().getSettings() );
        // An unreadable pattern element surfaces as UnknownXMLElementException, not as a null
        // result.
        return xmlConfig.getPattern( "domain_customizable_path_pattern" );
    }

    @Override
    public void setRecordingPathPatten( RecordingPathPattern pattern ) throws XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException
    {
        // The entity is fetched once, so the settings are read from and written back to the same
        // instance.
        DomainSettings entity = getEntity();
        CustomizablePathXMLConfig xmlConfig = new CustomizablePathXMLConfig( entity.getSettings() );
        // This changes only the parsed copy held in xmlConfig. Nothing reaches the entity until
        // the next line runs.
        xmlConfig.setPattern( "domain_customizable_path_pattern", pattern );
        // Serializes the edited XML and stores it as the new settings text. Without this step the
        // new pattern would be dropped when xmlConfig goes out of scope.
        entity.setSettings( xmlConfig.getXML() );
    }
    
    @Override
	public boolean getDeleteRecordingOnFTPUpload()
	{
		return getEntity().getDeleteRecordingOnFTPUpload();
	}

	@Override
	public void setDeleteRecordingOnFTPUpload( boolean value )
	{
		getEntity().setDeleteRecordingOnFTPUpload( value );
	}

	@Override
	public long getSoftphoneDefaultFlags()
	{
		return getEntity().getSoftphoneDefaultFlags();
	}
	
	@Override
	public void setSoftphoneDefaultFlags( long softphoneFlags )
	{
		getEntity().setSoftphoneDefaultFlags( softphoneFlags );
	}

	@Override
	public GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings()
	{
		return getEntity().getGracefulAgentStateTransitionSettings();
	}

	@Override
	public void setGracefulAgentStateTransitionSettings( GracefulAgentStateTransitionSettings settings )
	{
		getEntity().setGracefulAgentStateTransitionSettings( settings );
	}

    @Override
    public ACDTaskSelectionMode getACDTaskSelectionMode()
    {
        return getEntity().getACDTaskSelectionMode();
    }

    @Override
    public void setACDTaskSelectionMode( ACDTaskSelectionMode acdTaskSelectionMode )
    {
        getEntity().setACDTaskSelectionMode( acdTaskSelectionMode );
    }
    
	@Override
	public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritization()
	{
		return getEntity().getOutboundCampaignPrioritization();
	}

	@Override
	public void setOutboundCampaignPrioritization( OutboundCampaignPrioritizationSettings settings )
	{
		getEntity().setOutboundCampaignPrioritization( settings );
	}

	@Override
	public Long getLocaleId()
	{
		// Some domains have no locale.
		Locale locale = getEntity().getLocale();
		// A missing locale is reported as a null id instead of failing on locale.getId().
		return locale == null ? null : locale.getId();
	}

	@Override
	public void setLocaleId( Long localeId )
	{
		// A null id clears the locale. Otherwise Hibernate's Session.load returns a reference,
		// possibly an uninitialized proxy, so an id with no matching row may only fail when that
		// proxy is first used.
		Locale locale = localeId == null ? null : (Locale)getCurrentSession().load( Locale.class, localeId );
		// Only the association is replaced; the Locale row itself is not modified.
		getEntity().setLocale( locale );
	}

	@Override
	public UnifiedCommunicationSettings getUnifiedCommunicationSettings()
	{
		return getEntity().getUnifiedCommunicationSettings();
	}

	@Override
	public void setUnifiedCommunicationSettings( UnifiedCommunicationSettings settings )
	{
		getEntity().setUnifiedCommunicationSettings( settings );
	}

	@Override
	public WebAnalyticsSettings getWebAnalyticsSettings()
	{
		return getEntity().getWebAnalyticsSettings();
	}

	@Override
	public void setWebAnalyticsSettings( WebAnalyticsSettings settings )
	{
		getEntity().setWebAnalyticsSettings( settings );
	}

	@Override
	public int getMinExtLen()
	{
		return getEntity().getMinExtLen();
	}

	@Override
	public void setMinExtLen( int minExtLen )
	{
		getEntity().setMinExtLen( minExtLen );
	}

	@Override
	public int getMaxExtLen()
	{
		return getEntity().getMaxExtLen();
	}

	@Override
	public void setMaxExtLen( int maxExtLen )
	{
		getEntity().setMaxExtLen( maxExtLen );
	}

	@Override
	public String getMinGenExt()
	{
		return getEntity().getMinGenExt();
	}

	@Override
	public void setMinGenExt( String minGenExt )
	{
		getEntity().setMinGenExt( minGenExt );
	}

	@Override
	public DomainExtensionsSettings getExtensionsRange()
	{
		return getEntity().getExtensionsRange();
	}

	@Override
	public void setExtensionsRange( DomainExtensionsSettings settings )
	{
		getEntity().setExtensionsRange( settings );
	}

	@Override
	public DomainColdTransferSettings getColdTransferSettings()
	{
		return getEntity().getColdTransferSettings();
	}

	@Override
	public void setColdTransferSettings( DomainColdTransferSettings settings )
	{
		getEntity().setColdTransferSettings( settings );
	}
	
	@Override
	public Integer getAllowedSpecialSymbols()
	{
	    // The parameter name differs from the property name; the value goes to
	    // setAllowedSpecialSymbols unchanged.
	    return getEntity().getAllowedSpecialSymbols();
	}
	
	@Override
	public void setAllowedSpecialSymbols(Integer allowedSpecialCharsType)
	{
	    getEntity().setAllowedSpecialSymbols(allowedSpecialCharsType);
	}

	@Override
	public String getVisualizationUrl() {
		return getEntity().getVisualizationUrl();
	}

	@Override
	public void setVisualizationUrl( String url ) {
		getEntity().setVisualizationUrl( url );
	}

	@Override
	public SalesforceGatewaySettings getSalesforceGatewaySettings()
	{
		return getEntity().getSalesforceGatewaySettings();
	}

	@Override
	public void setSalesforceGatewaySettings( SalesforceGatewaySettings settings )
	{
		getEntity().setSalesforceGatewaySettings( settings );
	}

	@Override
	public Five9AccessSettings getFive9AccessSettings()
	{
		return getEntity().getFive9AccessSettings();
	}

	@Override
	public void setFive9AccessSettings( Five9AccessSettings settings ) throws Five9AccessIncorrectSettingsException
	{
		// Declares a checked exception but does no checking itself. Anything thrown comes from the
		// entity's setter.
		getEntity().setFive9AccessSettings( settings );
	}

	@Override
	public Integer getLockoutDuration()
	{
		return getEntity().getLockoutDuration();
	}

	@Override
	public void setLockoutDuration( Integer duration )
	{
		getEntity().setLockoutDuration( duration );
	}

	@Override
	public Long getPasswordPolicyUpdateTime()
	{
		// A Long, so null is possible when the entity has no update time recorded.
		return getEntity().getPasswordPolicyUpdateTime();
	}

	@Override
	public void setPasswordPolicyUpdateTime( Long pwdPolicyUpdateTime )
	{
		getEntity().setPasswordPolicyUpdateTime( pwdPolicyUpdateTime );
	}

	@Override
	public PwdPolicy getPasswordPolicy()
	{
		// Read-only here: this class has no setter for the policy object. Changes must go through
		// the separate password fields or the entity.
		return getEntity().getPasswordPolicy();
	}
}
