/*
 * Data centre entity bean with name, comments, type, settings strings and RTCP-XR options, plus
 * relations to a region, providers, a coordinator provider, NAS entries and TTS servers. Creation
 * requires a non-blank name and turns RTCP-XR on with a period of 60. Ad-hoc queries go through
 * ejbHomeExecuteQL, which logs them at trace level and runs the container's select. The key value
 * object is supplied by DataCenterCMP.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DataCenterKeyValue;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.TtsServerLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.StrUtils;

import java.util.Arrays;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class DataCenterBean implements EntityBean {
	private static final String RCSID = "$Id$";

	private static final Logger log = Logger
			.getLogger(DataCenterBean.class);

	public abstract java.lang.Long getId();
	public abstract void setId(java.lang.Long id);
	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String uid);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract String getComments();
	public abstract void setComments(String comments);

	public abstract String getSccAdminServerUrl();
	public abstract void setSccAdminServerUrl(String baseUrl);
	
	public abstract String getSccAuthorizationToken();
	public abstract void setSccAuthorizationToken(String authToken);

	public abstract int getType();
	public abstract void setType(int type);

	// Foreign key fields
	public abstract RegionLocal getRegion();
	public abstract void setRegion(RegionLocal r);

	public abstract java.util.Collection<ProviderLocal> getProviders();
	public abstract void setProviders(java.util.Collection<ProviderLocal> c);

	public abstract ProviderLocal getCoordinatorProvider();
	public abstract void setCoordinatorProvider(ProviderLocal pl);

	public abstract java.util.Collection<NASLocal> getNases();
	public abstract void setNases(java.util.Collection<NASLocal> naslist);

	public abstract java.util.Collection<TtsServerLocal> getTtsServers();
	public abstract void setTtsServers(java.util.Collection<TtsServerLocal> ttsServerlist);

	public abstract String getReplicatorSettings();
	public abstract void setReplicatorSettings(String replicatorSettings);

	/**
	 * Read-only here; DataCenterCMP builds it from id and name.
	 */
	public abstract DataCenterKeyValue getDataCenterKeyValue();
	
	@AdvancedSearch.Name("RTCP-XR Config")
	public abstract Boolean getRTCPXRConfig();
	public abstract void setRTCPXRConfig(Boolean config);
	
	@AdvancedSearch.Name("RTCP-XR Period")
	public abstract Integer getRTCPXRPeriod();
	public abstract void setRTCPXRPeriod(Integer period);
	

	/**
	 * The id is drawn before the name check, so a blank name ends in CreateException after an id
	 * has been taken.
	 */
	public java.lang.Long ejbCreate(String name) throws CreateException {
		log.info("ejbCreate(): name = " + name);

		setId(com.syratec.inf.interfaces.IdFactory.getIdFor("DataCenter"));

		if (StrUtils.isBlank(name) == true) {
			throw new CreateException("Data Center name can't be empty!");
		}
		setName(name);

		// Defaults applied on every create: RTCP-XR on and period 60.
		setRTCPXRConfig(true);
		setRTCPXRPeriod(60);

		return getId();
	}

	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args)
			throws FinderException;

	/**
	 * Arrays.toString prints "null" for a null args array, so trace logging does not fail on it.
	 */
	public java.util.Collection<?> ejbHomeExecuteQL(String query, Object[] args)
			throws javax.ejb.FinderException {
	    log.trace("ejbHomeExecuteQL(): query = " + query + "; args = " + Arrays.toString(args));
		return ejbSelectSATSearch(query, args);
	}
}
