/*
 * Assembles the parameter map for one campaign's templated query. The map holds the positional
 * arguments named by the QueryType, fixed keys for templates folder, campaign, partition, domain
 * and restrictions, current-time values, and helper objects.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class PassiveQueryParamsBuilder {

		private final long campaignId;
		private final CurrentTimeProvider currentTimeProvider;
		private final DomainInfoProvider domainInfoProvider;

		public Map<String, Object> buildWholeQueryParams(QueryType queryType, RestrictionsImpl restrictions, Object... params) {
				queryType.checkParams(params);

				Map<String, Object> fullQueryParams = new HashMap<>();
				int idx = 0;

				// Arguments are matched to names by position after checkParams; if the type has no
				// names, the arguments are ignored.
				if (queryType.getParamsNames() != null) {
						for (String paramName : queryType.getParamsNames()) {
								fullQueryParams.put(paramName, params[idx++]);
						}
				}

				// These puts come after the positional ones, so they overwrite any argument with
				// the same name.
				fullQueryParams.put("templatesFolder", TemplatesQueryBuilder.TEMPLATES_FOLDER);
				fullQueryParams.put("campaignId", this.campaignId);

				fullQueryParams.put("partitionId", this.domainInfoProvider.getPartitionId());
				fullQueryParams.put("domainId", this.domainInfoProvider.getDomainId());
				fullQueryParams.put("restrictions", restrictions);

				// QueryFullContext wraps this same map rather than a snapshot, so it sees the time
				// keys added below. It also reads stepToFutureMinutes, geoMeta and geoVersion,
				// which this method does not set.
				QueryFullContext fullContext = new QueryFullContext(fullQueryParams);
				fullQueryParams.put("fullContext", fullContext);

				long currentTimeMillis = currentTimeProvider.currentTimeMillis();
				// Integer division truncates, e.g. 12345 ms gives 12 seconds.
				Long epochSecondsNow = currentTimeMillis / 1000;
				fullQueryParams.put("epochSecondsNow", epochSecondsNow);
				fullQueryParams.put("epochMillisecondsNow", currentTimeMillis);

				QueryFunctionsBuilder queryFunctions = new QueryFunctionsBuilder(restrictions, fullContext);
				fullQueryParams.put("queryFunctions", queryFunctions);

				return fullQueryParams;
		}

		public PassiveQueryParamsBuilder(long campaignId, CurrentTimeProvider currentTimeProvider, DomainInfoProvider domainInfoProvider) {
				this.campaignId = campaignId;
				this.currentTimeProvider = currentTimeProvider;
				this.domainInfoProvider = domainInfoProvider;
		}

}
