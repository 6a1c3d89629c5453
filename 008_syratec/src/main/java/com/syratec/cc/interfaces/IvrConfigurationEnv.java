package com.syratec.cc.interfaces;

import com.syratec.inf.acct.interfaces.TenantFeature;

import java.util.Set;

import javax.ejb.FinderException;

public interface IvrConfigurationEnv {
	/**
	 * Tenant-level settings an IVR configuration reads; implementations supply the current
	 * domain's values.
	 */
	boolean isIvrRecognitionEnabled();
	int getMaxExtensionLen();
	
	boolean isWebAnalytics();
	WebAnalyticsSettings getWebAnalyticsSettings();

	String getF9NlpServiceUrl();
	String getF9RuleEngineServiceUrl();

	Long getLocaleId();

	Set<LocaleValue> getDomainLocales();

	PhoneUtils.NumberFormat getNumberFormat();

	/**
	 * Throws FinderException when the disposition id does not resolve.
	 */
	boolean hasDispositionMissedData( Long dispId ) throws FinderException;

	void addNumberToDnc(String val) throws Exception;

	boolean hasTenantFeature(TenantFeature tf);
}
