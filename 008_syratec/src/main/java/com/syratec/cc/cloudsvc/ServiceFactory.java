/*
 * Builds a bearer-authenticated client stub of a given interface type for a cloud service.
 * createServiceClient first gets a token provider from the config's client id, secret and auth
 * host. It then joins the API host and prefix into a base URL and configures a
 * ServiceClientBuilder with the OKHTTP client type and the CLOUD destination. A missing credential
 * or any thrown error is logged and yields an empty Optional instead of an exception, so callers
 * see failure only as absence.
 */
package com.syratec.cc.cloudsvc;

import com.syratec.cc.cloudsvc.conf.CloudAccessConfig;
import com.syratec.service.client.HttpClientType;
import com.syratec.service.client.ServiceClientBuilder;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthType;
import com.syratec.service.client.auth.ser2cloudser.ServiceToCloudServiceAuthTokenProviderFactory;
import com.syratec.service.client.config.RequestDestination;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceFactory {
    private final static Logger log = LoggerFactory.getLogger(ServiceFactory.class);

    /**
     * Private constructor on an abstract class: the class is used only through its static methods.
     */
    private ServiceFactory() {
    }


    public static <T> Optional<T> createServiceClient(Class<T> clazz, String serviceApiPrefix, CloudAccessConfig cfg, String userId) {
        try {
            AuthTokenProvider authTokenProvider = getAuthTokenProvider(userId, cfg);
            // Null here means the client id or the client secret in cfg is null.
            if (authTokenProvider == null) {
                log.error("Unable to get auth token for {} using {}", userId, cfg);
                return Optional.empty();
            }

            T webService = new ServiceClientBuilder<T>(buildUrl(cfg.getServiceApiHost(), serviceApiPrefix), clazz)
                    .setHttpClientType(HttpClientType.OKHTTP)
                    .setRequestDestination(RequestDestination.CLOUD)
                    .setAuthType(AuthType.BEARER)
                    .setAuthTokenProvider(authTokenProvider)
                    .build();
            return Optional.of(webService);
        }
        catch (Throwable e) {
            log.error("Cannot create serviceClient stub for 'VCC->Cloud service' interaction {}", e);
        }

        return Optional.empty();
    }

    /**
     * Trims one slash at each end of both parts and joins them with a trailing slash. Example:
     * host "h/" and path "/api/v1" give "h/api/v1/". An empty path gives "h/".
     */
    private final static String buildUrl(String host, String path) {
        final String clearPath = removeSurroundingSlashes(path);
        if (clearPath.isEmpty()) {
            return removeSurroundingSlashes(host) + "/";
        }
        return removeSurroundingSlashes(host) + "/" +
                clearPath + "/";
    }

    /**
     * Strips at most one slash per end: "//a//" becomes "/a/", and "/" becomes "" because endIndx
     * 0 is not above begIndx 1. Null or whitespace-only input also returns "".
     */
    private final static String removeSurroundingSlashes(String value) {
        if(StringUtils.isBlank(value)) {
            return "";
        }
        int begIndx = value.startsWith("/") ? 1 : 0;
        int endIndx = value.endsWith("/") ? value.length() - 1 : value.length();
        if (endIndx <= begIndx) {
            return "";
        }
        return value.substring(begIndx, endIndx);
    }

    /**
     * Returns null when the client id or secret is null. Otherwise it passes the id, secret, auth
     * host and client type to a provider factory built for serviceName.
     */
    private static AuthTokenProvider getAuthTokenProvider(String serviceName, CloudAccessConfig cfg) {
        if (Objects.isNull(cfg.getClientId())) {
            log.error("ClinetId is not specified");
            return null;
        }

        if (Objects.isNull(cfg.getClientSecret())) {
            log.error("ClinetSecret is not specified");
            return null;
        }
        Map<String, String> authTokenProviderParams = new HashMap<>();
        authTokenProviderParams.put("clientId", cfg.getClientId());
        authTokenProviderParams.put("clientSecret", cfg.getClientSecret());
        authTokenProviderParams.put("cloudAuthHostname", cfg.getAuthHost());
        authTokenProviderParams.put("cloudAuthHttpClient", HttpClientType.OKHTTP.toString());

        return new ServiceToCloudServiceAuthTokenProviderFactory(serviceName).create(authTokenProviderParams);
    }
}
