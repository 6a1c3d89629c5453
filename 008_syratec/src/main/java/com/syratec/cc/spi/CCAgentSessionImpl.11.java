package com.syratec.cc.spi;

import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.inf.interfaces.UserValue;
import java.util.Collection;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Agent-facing session: adds campaign-attribute and connector lookups on top of the user session,
 * each gated by the session access check.
 */
public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

	/**
	 * Turns a user into an agent user value carrying the user's resolved time zone.
	 */
	private final class AgentUserValueTransformer implements UserTransformer<AgentUserValue> {
        @Override
        public AgentUserValue transform(UserValue user, TimeZone domainTimeZone) {
            AgentUserValue agent = new AgentUserValue(user);
            agent.setTimeZoneID(getUserTimeZone(user, domainTimeZone));
            return agent;
        }
    }

	public Collection getCAVs() {
		log.debug("getCAVs started");

		// Runs before the cache is read, so a session that fails the check gets no data.
		checkAccessSession();

		// Each cached CAV is converted to its agent-side value; the result is a new list, so
		// callers never hold the cache's own collection.
		Collection cavValues = getCache().getCavs().getValues().stream()
					.map(AgentObjectsConvertor::convert)
					.collect(Collectors.toList());

		log.debug("getCAVs finished");

		return cavValues;
	}

	public Collection<ConnectorValue> getConnectorsForCampaign(Long campaignId) {
		checkAccessSession();

		// Passes this session's ID along with the campaign so the config manager can scope the
		// lookup.
		return ccs.getConfigManager().getClassicConnectorsForCampaign(sessionID, campaignId);
	}
}
