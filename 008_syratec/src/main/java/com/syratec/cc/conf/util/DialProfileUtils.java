/*
 * Turns XML text from a dial profile into DispositionCriteria or CrmCriteriaImpl objects through a
 * shared stateless instance; each overload taking a DialProfileFullValue reads the matching XML
 * field and delegates to the String overload.
 */
package com.syratec.cc.conf.util;

import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DispositionCriteria;
import com.syratec.util.StrUtils;

import org.jboss.logging.Logger;

public class DialProfileUtils {

	private static final DialProfileUtils INSTANCE = new DialProfileUtils();
	
	public static DialProfileUtils get() {
		return INSTANCE;
	}
	
	public DispositionCriteria unmarshallDispositionCriteria(DialProfileFullValue dialProfile, Logger log) throws CampaignException {
		return unmarshallDispositionCriteria(dialProfile.getDispositionCriteria(), log);
	}
	
	/**
	 * Returns null when StrUtils.isEmpty reports the XML empty, so callers must treat null as no
	 * criteria; otherwise a new object is filled by its own unmarshall.
	 */
	public DispositionCriteria unmarshallDispositionCriteria(String dispositionCriteriaXml, Logger log) throws CampaignException {
		DispositionCriteria tmpDispositionCriteria = null;
		try{
			if (! StrUtils.isEmpty(dispositionCriteriaXml)) {
				tmpDispositionCriteria = new DispositionCriteria();
				tmpDispositionCriteria.unmarshall(dispositionCriteriaXml);
			}
		}catch (Exception e) {
			if(log != null) {
				log.error("Failed to unmarshall dial profile. Dispo criteria:" + dispositionCriteriaXml, e);
				throw new CampaignException("Failed to unmarshall dial profile");
			}
		}
		
		return tmpDispositionCriteria;
	}
	
	public CrmCriteriaImpl unmarshallCrmCriteria(DialProfileFullValue dialProfile, Logger log) throws CampaignException {
		return unmarshallCrmCriteria(dialProfile.getCRMCriteria(), log);
	}
	
	/**
	 * Empty XML yields null; any failure while unmarshalling becomes a CampaignException, logged
	 * only when a logger is passed, so callers without a logger still get the exception.
	 */
	public CrmCriteriaImpl unmarshallCrmCriteria(String crmCriteriaXml, Logger log) throws CampaignException {
		CrmCriteriaImpl tmpCrmCriteria = null;
		if (! StrUtils.isEmpty(crmCriteriaXml)) {
			try {
				tmpCrmCriteria = new CrmCriteriaImpl();
				tmpCrmCriteria.unmarshall(crmCriteriaXml);
			} catch(Exception e) {
				if(log != null) {
					log.error("Failed to unmarshall dial profile. CRM criteria" + crmCriteriaXml, e);
				}
				throw new CampaignException("Failed to unmarshall dial profile");
			} 
		}
		return tmpCrmCriteria;
	}

}
