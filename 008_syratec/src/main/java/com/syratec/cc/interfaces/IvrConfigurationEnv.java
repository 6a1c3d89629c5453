package com.syratec.cc.interfaces;

import com.syratec.cc.CCSessionId;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.variables.Variable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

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

	/**
	 * The domain's IVR scripts, one of them with its attributes, and the variables of a script.
	 */
	Collection<IvrScriptValue> getIvrScripts(CCSessionId sessionID);

	IvrScriptValue getIvrScriptAttributes(CCSessionId sessionID, Long id) throws FinderException;

	Collection<Variable> getIvrScriptVariables(Long scriptId, int attribute) throws FinderException, ScriptException;

	/**
	 * Throws when the object may not be removed because configuration objects still use it;
	 * returns what has to run once it is removed.
	 */
	List<Runnable> checkIsObjectInUse(NamedValue object) throws RemoveException, RemovingObjectIsInUseException,
			RemovingObjectIsInUseByCampaignDispositionException;
}
