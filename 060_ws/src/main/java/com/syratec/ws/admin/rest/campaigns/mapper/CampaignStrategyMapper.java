/*
 * toRest turns one server strategy into its REST form, turning millisecond times into RTimer
 * values, while setStrategies rebuilds a campaign's whole strategy list from a request.
 * setStrategies reads the stored XML through readStrategies to find each old strategy by name,
 * builds the new strategies in request order, and only then marshals them back into the campaign,
 * which is changed in place.
 */
package com.syratec.ws.admin.rest.campaigns.mapper;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CampaignStrategies;
import com.syratec.cc.interfaces.CampaignStrategy;
import com.syratec.cc.interfaces.CampaignStrategyFilter;
import com.syratec.cc.interfaces.CampaignStrategyPeriod;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignStrategy;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignStrategyPeriod;
import com.syratec.ws.admin.rest.common.api.mapper.MergeMode;
import com.syratec.ws.admin.rest.common.api.model.RTimer;
import com.syratec.ws.admin.rest.common.exception.ApiErrorTemplate;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;

/**
 * Maps the extended dialing strategies of a campaign (kept by the server as XML). A strategy's
 * record filter is kept on the server: the REST form shows its expression, and a strategy sent
 * back keeps the filter of the stored strategy of the same name (a new one starts without
 * conditions).
 */
final class CampaignStrategyMapper {

    private CampaignStrategyMapper() {
    }

    /**
     * strategy.getSchedule() is streamed directly, so it must not be null; a null filter gives a
     * null filterExpression.
     */
    static RCampaignStrategy toRest(CampaignStrategy strategy, CCExtendedAdminSession adminSession) {
        return RCampaignStrategy.builder()
                .name(strategy.getName())
                .description(strategy.getDescription())
                .enabled(strategy.isEnabled())
                .startAfterTime(RTimer.fromMillis(strategy.getStartAfterTime()))
                .schedule(strategy.getSchedule().stream()
                        .map(period -> RCampaignStrategyPeriod.builder()
                                .startTime(RTimer.fromMillis(period.getStartTime()))
                                .timeout(RTimer.fromMillis(period.getTimeout()))
                                .build())
                        .collect(Collectors.toList()))
                .filterExpression(strategy.getFilter() == null ? null : strategy.getFilter().getFilterExpression())
                .build();
    }

    /**
     * Replaces the campaign's strategies by those of the request, in the request's order; nothing
     * changes when the request has none.
     */
    static void setStrategies(PDCampaignValue domainCampaign, MergeMode mergeMode, List<RCampaignStrategy> restStrategies,
                              CCExtendedAdminSession adminSession) {
        // Reading and rewriting happen only inside this callback, so when mergeMode yields no list
        // the stored XML is neither parsed nor replaced.
        mergeMode.getFrom(() -> restStrategies)
                .set(list -> {
                    // Stored strategies by name; if two share a name, the later one's filter is
                    // the one kept.
                    Map<String, CampaignStrategy> stored = new HashMap<>();
                    for (CampaignStrategy strategy : readStrategies(domainCampaign)) {
                        stored.put(strategy.getName(), strategy);
                    }

                    // Built from scratch: a stored strategy left out of the request is dropped.
                    List<CampaignStrategy> strategies = new ArrayList<>();
                    for (RCampaignStrategy restStrategy : list) {
                        // Nothing is written until every strategy has been built, so one blank
                        // name rejects the whole request and leaves the campaign as it was.
                        if (StringUtils.isBlank(restStrategy.getName())) {
                            throw RestAdminException.incorrectArgument("A campaign strategy must have a name");
                        }
                        CampaignStrategy strategy = new CampaignStrategy();
                        strategy.setName(restStrategy.getName());
                        strategy.setDescription(restStrategy.getDescription());
                        // A missing enabled flag counts as disabled.
                        strategy.setEnabled(Boolean.TRUE.equals(restStrategy.getEnabled()));
                        // An omitted startAfterTime becomes 0 ms.
                        strategy.setStartAfterTime(RTimer.toMillis(restStrategy.getStartAfterTime()) == null ? 0L
                                : RTimer.toMillis(restStrategy.getStartAfterTime()));
                        if (restStrategy.getSchedule() != null) {
                            for (RCampaignStrategyPeriod restPeriod : restStrategy.getSchedule()) {
                                CampaignStrategyPeriod period = new CampaignStrategyPeriod();
                                // A period's missing start time or timeout becomes 0 ms.
                                period.setStartTime(restPeriod.getStartTime() == null ? 0L : restPeriod.getStartTime().toMillis());
                                period.setTimeout(restPeriod.getTimeout() == null ? 0L : restPeriod.getTimeout().toMillis());
                                strategy.getSchedule().add(period);
                            }
                        }
                        // Matched by exact name: renaming a strategy from "Morning" to "AM" drops
                        // its stored filter, and "AM" starts with an empty CampaignStrategyFilter.
                        CampaignStrategy previous = stored.get(restStrategy.getName());
                        strategy.setFilter(previous != null && previous.getFilter() != null ? previous.getFilter()
                                : new CampaignStrategyFilter());
                        strategies.add(strategy);
                    }

                    CampaignStrategies domainStrategies = new CampaignStrategies();
                    domainStrategies.setCampaignStrategies(strategies);
                    try {
                        // The marshalled XML replaces the campaign's whole strategies text; a
                        // marshalling failure is a server error, whereas unreadable stored XML is
                        // a bad request.
                        domainCampaign.setStrategies(domainStrategies.marshall());
                    } catch (JAXBException e) {
                        throw RestAdminException.serverError(e, "Failed to serialize campaign strategies");
                    }
                });
    }

    /**
     * Blank stored text, or XML holding no strategy list, gives an empty list instead of null.
     */
    private static List<CampaignStrategy> readStrategies(PDCampaignValue domainCampaign) {
        if (StringUtils.isBlank(domainCampaign.getStrategies())) {
            return new ArrayList<>();
        }
        CampaignStrategies strategies = new CampaignStrategies();
        try {
            strategies.unmarshall(domainCampaign.getStrategies());
        } catch (JAXBException e) {
            // Thrown before anything is written, so the campaign keeps its stored strategies.
            throw RestAdminException.fromErrorTemplate(ApiErrorTemplate.badRequest()
                    .errorDetails(e, "Cannot read CampaignStrategies"));
        }
        return strategies.getCampaignStrategies() == null ? new ArrayList<>() : strategies.getCampaignStrategies();
    }
}
