/*
 * Stores and serves per-domain JS and CSS URL customizations for web applications, filtered by
 * which applications the account's extents currently count. init() builds the DAO and a cached set
 * of allowed application ids, and must run before any other method, since both fields stay null
 * until then. getRecordsForDomain reads stored rows, converts them to values and drops those whose
 * app is not in the cached set. updateRecords validates every incoming value first, then matches
 * each value to a stored row by application id, so existing rows keep their database id.
 */
package com.syratec.toolkit;

import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.WebCustomizationValue;
import com.syratec.datamodel.dao.impl.customer.WebCustomizationDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.WebCustomizationDao;
import com.syratec.datamodel.entities.customer.WebCustomization;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.interfaces.WebApplication;
import com.syratec.toolkit.interfaces.WebCustomizationManager;
import com.syratec.util.StrUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class WebCustomizationManagerImpl implements WebCustomizationManager {
    private final long partitionId;
    private final ExtentsLocal extents;

    private WebCustomizationDao dao;

    /**
     * Five minutes, given to CachedValue as the timeout for the allowed-application set.
     */
    private static final long CACHE_EXPIRATION_TIMEOUT_MSEC = TimeUnit.MINUTES.toMillis(5);
    /**
     * Inclusive limit in validateUrl: a 255-character URL passes and a 256-character one fails.
     */
    private static final int MAX_URL_LEN = 255;

    private CachedValue<Set<Integer>> allowedWebApplicationsIds;

    public WebCustomizationManagerImpl(long partitionId, ExtentsLocal extents) {
        this.partitionId = partitionId;
        this.extents = extents;
    }

    @Override
    public void init() {
        dao = createDao(partitionId);
        // Each extents count above zero adds one application id. For example, 3 Salesforce agents
        // and zero of every other kind give a set holding only the SALESFORCE id. The Oracle count
        // maps to RIGHTNOW, and the supervisor count maps to PLUS_SUPERVISOR.
        allowedWebApplicationsIds = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> {
            Set<Integer> result = new HashSet<>();
            if (extents.getNumADTPlusAgents() > 0) {
                result.add(WebApplication.ADT.getId());
            }
            if (extents.getNumSFAgents() > 0) {
                result.add(WebApplication.SALESFORCE.getId());
            }
            if (extents.getNumNetsuitePlusAgents() > 0) {
                result.add(WebApplication.NETSUITE.getId());
            }
            if (extents.getNumMsDynamicsPlusAgents() > 0) {
                result.add(WebApplication.MSDYNAMICS.getId());
            }
            if (extents.getNumZendeskPlusAgents() > 0) {
                result.add(WebApplication.ZENDESK.getId());
            }
            if (extents.getNumServiceNowPlusAgents() > 0) {
                result.add(WebApplication.SERVICENOW.getId());
            }
            if (extents.getNumOraclePlusAgents() > 0) {
                result.add(WebApplication.RIGHTNOW.getId());
            }
            if (extents.getNumSupervisorsPlus() > 0) {
                result.add(WebApplication.PLUS_SUPERVISOR.getId());
            }
            return result;
        });
    }

    /**
     * Package-private, so code in the same package, such as a subclass, can return a different
     * DAO.
     */
    WebCustomizationDao createDao(long partitionId) {
        return WebCustomizationDaoImpl.create(partitionId);
    }

    private WebCustomizationValue entityToValue(WebCustomization entity) {
        return new WebCustomizationValue(entity.getApplicationId(), entity.getEnabled(), entity.getJsUrl(), entity.getCssUrl());
    }

    /**
     * A null dbId marks the row as new, while a non-null id ties it to the stored row for the same
     * application.
     */
    private WebCustomization valueToEntity(WebCustomizationValue value, Long dbId, long domainId) {
        WebCustomization result = new WebCustomization();
        result.setId(dbId);
        result.setApplicationId(value.getAppId());
        result.setEnabled(value.isEnabled());
        result.setDomainId(domainId);
        result.setJsUrl(value.getJsUrl());
        result.setCssUrl(value.getCssUrl());

        return result;
    }

    @Override
    public Set<WebCustomizationValue> getRecordsForDomain(long domainId) {
        // Records are converted before filtering, and the filter fetches the allowed set from the
        // cache once for each record.
        Set<WebCustomizationValue> allRecords = dao
                .getAll(domainId)
                .stream()
                .map(this::entityToValue)
                .collect(Collectors.collectingAndThen(
                        Collectors.toSet(),
                        Collections::unmodifiableSet));

        return allRecords.stream()
                .filter(value -> allowedWebApplicationsIds.get().contains(value.getAppId()))
                .collect(Collectors.toSet());
    }

    @Override
    public void updateRecords(long domainId, Set<WebCustomizationValue> records) throws ValidateException {
        // Every record is validated before the DAO is touched, so one bad value throws
        // ValidateException and nothing is read or written.
        for (WebCustomizationValue record : records) {
            validateValue(record);
        }

        // Collectors.toMap throws IllegalStateException if two stored rows share an application
        // id.
        Map<Integer, Long> appIdToDbIdMap = dao.getAll(domainId)
                .stream()
                .collect(Collectors.toMap(WebCustomization::getApplicationId, WebCustomization::getId));


        // A record whose app has no stored row gets a null id from the map and is saved as a new
        // row.
        dao.update(records.stream().map(value ->
                valueToEntity(value, appIdToDbIdMap.get(value.getAppId()), domainId)).collect(Collectors.toList()));
    }

    @Override
    public boolean isApplicationAllowed(WebApplication app) {
        // Reads the same cached set that getRecordsForDomain filters with.
        return allowedWebApplicationsIds.get().contains(app.getId());
    }

    /**
     * Blank URLs pass, so either field may be left empty. Otherwise the length is checked before
     * parsing.
     */
    private void validateUrl(String url, String urlName, WebCustomizationValue value) throws ValidateException {
        if (StrUtils.isBlank(url)) {
            return;
        }

        if (url.length() > MAX_URL_LEN) {
            throw new ValidateException(urlName + " exceed " + MAX_URL_LEN + " characters", value);
        }

        try {
            // java.net.URL rejects text without a known scheme, so "cdn/app.js" fails here while
            // the same path with an http scheme passes.
            new URL(url);
        } catch (MalformedURLException e) {
            throw new ValidateException("Wrong url provided in field " + urlName, value);
        }
    }

    private void validateValue(WebCustomizationValue value) throws ValidateException {
        // A disabled record may omit both URLs, but an enabled one needs at least one.
        if (value.isEnabled()
                && StrUtils.isBlank(value.getJsUrl())
                && StrUtils.isBlank(value.getCssUrl())) {
            throw new ValidateException("At least one url should be specified", value);
        }

        // Checked against the customizable list, not the extents-based allowed set. A record for
        // an app that is not currently allowed passes here and is then hidden by
        // getRecordsForDomain.
        List<Integer> appIds = WebApplication.getCustomizibleItems()
                .stream()
                .map(WebApplication::getId)
                .collect(Collectors.toList());

        if (!appIds.contains(value.getAppId())) {
            throw new ValidateException("Wrong app id: " + value.getAppId(), value);
        }

        validateUrl(value.getJsUrl(), "jsUrl", value);
        validateUrl(value.getCssUrl(), "cssUrl", value);
    }
}
