/*
 * Checks campaign dial settings against the rest of the configuration. One check finds the
 * campaigns that depend on a skill; the other checks the call wrap-up range. It is reached through
 * a single shared instance that holds no state.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.dialer.DialerOptions;
import com.syratec.cc.campaign.dialer.DialerOptionsBasedOnAgentAvailability;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.util.CustomerLocalHomes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CampaignDialSettingsValidationUtils {	

	private static final CampaignDialSettingsValidationUtils INSTANCE = new CampaignDialSettingsValidationUtils();

	private static final Logger LOG = LoggerFactory.getLogger(CampaignDialSettingsValidationUtils.class);     

	public static CampaignDialSettingsValidationUtils get() {
		return INSTANCE;
	}

	/**
	 * Joins two sources: campaigns whose user group id matches the skill, and autodial campaigns
	 * whose agent-availability dialer options name the skill. Options that fail to parse are
	 * logged and skipped, so that campaign is left out. The result is read-only.
	 */
	public Set<Long> checkIsSkillInUse(Long partitionId, Long domainId, Long skillId)
	{
		final PDCampaignLocalHome campaignLH = CustomerLocalHomes.getPDCampaignHome(partitionId);
		final Set<Long> campaignIds = new HashSet<Long>(campaignLH.findCampaignIdsByDomainIdAndUserGroupId(domainId, skillId));

		final Map<Long, String> campaignIdsAndDialerOpts = campaignLH.findIdsAndDialerOptsOfAutodialCampaignsWithNonNullDialerOptsByDomainId(domainId);
		for (Map.Entry<Long, String> entry : campaignIdsAndDialerOpts.entrySet()) {
			try 
			{
				final Object obj = DialerOptions.unmarshall( entry.getValue() );
				if ( obj instanceof DialerOptionsBasedOnAgentAvailability ) {
					final DialerOptionsBasedOnAgentAvailability dialerOpts = (DialerOptionsBasedOnAgentAvailability)obj;
					if ( dialerOpts.getSkillId() == skillId ) {
						campaignIds.add(entry.getKey());
					}
				}
			} catch (Exception e) {
				LOG.error("Can not parse Dialer Options for campaign {}", entry.getKey(), e );
			}
		}
		return Collections.unmodifiableSet(campaignIds);
	}

	/**
	 * The range is enforced only when a wrap-up disposition is set. Accepted timeouts run from 0
	 * to 35,999,000 ms inclusive, which is 9 h 59 m 59 s.
	 */
	public void checkCallWrapupSettings( PDCampaignValue value ) throws CampaignException {
		if ( value.getCallWrapupDisposition() != null ) {
			if ( value.getCallWrapupTimeout() < 0 || value.getCallWrapupTimeout() > 35999000 ) {
				throw new CampaignException("Call wrap-up timeout is in invalid range (should be > 0 and <= 9:59:59");
			}
		}
	}
}
