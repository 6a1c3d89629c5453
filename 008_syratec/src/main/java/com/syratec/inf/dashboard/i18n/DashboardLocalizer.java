/*
 * Resolves localized dashboard strings by prefixing a caller's key with a fixed category prefix
 * and passing it to a DomainLocalizer. The no-argument constructor uses the default dashboard
 * localizer, while the other selects one by domain id and locale. Each typed getter only prepends
 * its prefix and delegates to getValue.
 */
package com.syratec.inf.dashboard.i18n;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.i18n.DomainLocalizer;

import java.io.Serializable;
import java.util.Locale;

public class DashboardLocalizer implements Serializable {
	/**
	 * Set once by either constructor; getLocale and every lookup go through it.
	 */
	private DomainLocalizer localizer;

	static final String SUBAPP_DELIMITER = ".";
	/**
	 * Each prefix ends in a dot, so the key is appended without a separator.
	 */
	static final String METADATA_NAME_PREFIX = "metadata.name." ;
	static final String METADATA_DESC_PREFIX = "metadata.desc." ;
	static final String WIDGET_NAME_PREFIX = "widget.name.";
	static final String WIDGET_DESC_PREFIX = "widget.desc.";
	static final String DASHBOARD_NAME_PREFIX = "dashboard.name.";
	static final String LABEL_NAME_PREFIX = "label.name.";
	

	public DashboardLocalizer() {
		localizer = DomainLocalizer.getDefaultLocalizer(I18nAppName.DASHBOARD);
	}

	public DashboardLocalizer(long domainId, Locale locale) {
		localizer = DomainLocalizer.getLocalizer(domainId, locale, I18nAppName.DASHBOARD);
	}

	public Locale getLocale() {
		return localizer.getLocale();
	}
	
	/**
	 * Example: key "calls" is looked up as "metadata.name.calls".
	 */
	public String getMetadataName(String key) {
		return getValue(METADATA_NAME_PREFIX + key);
	}
	
	public String getMetadataDescription(String key) {
		return getValue(METADATA_DESC_PREFIX + key);
	}
	
	public String getWidgetName(String key){
		return getValue(WIDGET_NAME_PREFIX + key);
	}
	
	public String getWidgetDescription(String key){
		return getValue(WIDGET_DESC_PREFIX + key);
	}
	
	public String getDashboardName(String key){
		return getValue(DASHBOARD_NAME_PREFIX + key);
	}
	
	public String getLabelName(String key){
		return getValue(LABEL_NAME_PREFIX + key);
	}
	
	/**
	 * Takes the full key as given, with no prefix added.
	 */
	public String getValue(String key) {
		return localizer.getValue(key);
	}
}
